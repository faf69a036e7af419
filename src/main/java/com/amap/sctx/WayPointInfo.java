/*
 * Immutable way point record; StatisticHelper.recordWayPoints writes its type, user ID and
 * position (as longitude,latitude text) into a statistics detail and skips null entries.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * 拼车单途经点信息：类型（0 上车点，1 下车点）、乘客userId与坐标
 */
public class WayPointInfo {
    private final int type;
    private final String userId;
    private final LatLng position;

    public WayPointInfo(int type, String userId, LatLng position) {
        this.type = type;
        this.userId = userId;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public LatLng getPosition() {
        return position;
    }
}
