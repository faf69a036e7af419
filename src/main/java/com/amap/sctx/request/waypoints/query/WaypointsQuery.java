/*
 * From DeviceUtils.toWaypointsQuery, which returns one only when at least one waypoint is valid.
 */
package com.amap.sctx.request.waypoints.query;

import com.amap.api.maps.model.LatLng;

/**
 * 推送的途经点：第一、第二途经点及其ID
 */
public class WaypointsQuery {
    public LatLng firstWaypoint;
    public String firstWaypointId;
    public LatLng secondWaypoint;
    public String secondWaypointId;
}
