/*
 * Plain mutable record of one backup route, held in RouteInfo's backupRoutes list. Every field is
 * zero or null until set, and setTrafficStatuses stores the given list itself, not a copy.
 */
package com.amap.sctx.core.routeinfo;

import java.util.List;

/**
 * 备选路线信息：路线ID、预计时间（秒）、距离（米）、红绿灯数与路况
 */
public class RoutePathInfo {
    private String routeId;
    private int estimatedTime;
    private int distance;
    private int trafficLightCount;
    /**
     * Null until set, so a route without traffic data has no list rather than an empty one.
     */
    private List<TrafficStatus> trafficStatuses;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTrafficLightCount() {
        return trafficLightCount;
    }

    public void setTrafficLightCount(int trafficLightCount) {
        this.trafficLightCount = trafficLightCount;
    }

    public List<TrafficStatus> getTrafficStatuses() {
        return trafficStatuses;
    }

    public void setTrafficStatuses(List<TrafficStatus> trafficStatuses) {
        this.trafficStatuses = trafficStatuses;
    }
}
