/*
 * Plain holder for one speed sample of an overspeed event; fields start at zero or null, and each
 * setter overwrites one value.
 */
package com.amap.sctx.driver;

import com.amap.api.maps.model.LatLng;

/**
 * 超速事件中的一次采样：速度（km/h）、位置与采样时间
 */
public class SpeedSample {
    private float speed;
    private LatLng position;
    private long time;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
