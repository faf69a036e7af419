// Stand-in for the navigation engine's calculated path: straight legs through the given points, each leg one step.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final long pathid;
    private final String labelId;
    private final int strategy;
    private final List<NaviLatLng> coordList;
    private final List<NaviLatLng> wayPoint;
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(long pathid, String labelId, int strategy, List<NaviLatLng> coordList,
                        List<NaviLatLng> wayPoint, int allLength, int allTime) {
        this.pathid = pathid;
        this.labelId = labelId;
        this.strategy = strategy;
        this.coordList = coordList;
        this.wayPoint = wayPoint;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public long getPathid() {
        return pathid;
    }

    /** The label set on the engine when the path was calculated. */
    public String getLabelId() {
        return labelId;
    }

    public int getStrategy() {
        return strategy;
    }

    /** Start, waypoints and end, in order. */
    public List<NaviLatLng> getCoordList() {
        // Returns the very list given to the constructor; in the SDK this list holds the path's
        // shape points along the roads, not only its stops.
        return coordList;
    }

    public List<NaviLatLng> getWayPoint() {
        return wayPoint;
    }

    /** Metres. */
    public int getAllLength() {
        return allLength;
    }

    /** Seconds. */
    public int getAllTime() {
        return allTime;
    }
}
