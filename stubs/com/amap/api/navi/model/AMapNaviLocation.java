// Stand-in for the navigation engine's location: a fix, matched onto the current path when it lies near it.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float bearing;
    private final float speed;
    private final long time;
    private final int curPointIndex;
    private final boolean matchNaviPath;

    public AMapNaviLocation(NaviLatLng coord, float bearing, float speed, long time, int curPointIndex,
                            boolean matchNaviPath) {
        this.coord = coord;
        this.bearing = bearing;
        this.speed = speed;
        this.time = time;
        this.curPointIndex = curPointIndex;
        this.matchNaviPath = matchNaviPath;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getBearing() {
        return bearing;
    }

    /** km/h. */
    public float getSpeed() {
        return speed;
    }

    public Long getTime() {
        return time;
    }

    /** Index of the point in the current step where the matched segment starts (-1 unmatched). */
    public int getCurPointIndex() {
        return curPointIndex;
    }

    public boolean isMatchNaviPath() {
        return matchNaviPath;
    }
}
