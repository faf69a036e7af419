/*
 * Adds progress along the route to the waypoint info: whether it has been arrived at, and the
 * distance and time left to reach it, which NaviUtils recomputes as guidance moves. A map marker
 * carries the waypoint object itself.
 */
package com.amap.sctx.core.waypoint;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.WayPointInfo;

/**
 * 路线上的途经点：途经点信息加到达状态与剩余距离、时间
 */
public class Waypoint extends WayPointInfo {
    /**
     * Read by NaviUtils.calculateRoute, which leaves arrived waypoints out of the route request.
     */
    private boolean arrived;
    private int remainDistance; // 米
    private int remainTime; // 秒

    public Waypoint(int type, String userId, LatLng position) {
        super(type, userId, position);
    }

    public boolean isArrived() {
        return arrived;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }

    public int getRemainDistance() {
        return remainDistance;
    }

    public void setRemainDistance(int remainDistance) {
        this.remainDistance = remainDistance;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    // 挂在地图标记上的对象：途经点自身，信息窗据此显示
    public Object getMarkerObject() {
        return this;
    }
}
