/*
 * An immutable value for one point of a driver's past track; all fields are set once in the
 * constructor and only read through the getters.
 */
package com.amap.sctx.trace;

/**
 * 司机历史轨迹点：经纬度、速度、方向与时间
 */
public class SCTXTraceLocation {
    private final double latitude;
    private final double longitude;
    private final float speed;
    private final float bearing;
    private final long time;

    /**
     * Values are stored as given, with no range check on the coordinates, speed or bearing.
     */
    public SCTXTraceLocation(double latitude, double longitude, float speed, float bearing, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.bearing = bearing;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public long getTime() {
        return time;
    }
}
