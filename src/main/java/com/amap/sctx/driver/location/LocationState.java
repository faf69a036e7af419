/*
 * Holds the mutable driver-location state that DriverLocationManager reads and writes: the last
 * raw fix, three flags and the upload throttle. minInterval and lastUploadTime are public fields
 * used directly by uploadPosition. Upload and location handling start enabled, and active starts
 * false.
 */
package com.amap.sctx.driver.location;

import com.amap.sctx.location.LocationRecord;

/**
 * 管理 司机位置的各种状态
 */
public class LocationState {
    /**
     * Stays null until the first callback, and goes back to null after a null fix.
     */
    private LocationRecord lastLocation = null;
    private boolean active;
    public int minInterval = 5000; // 位置上报最小时间间隔，单位ms
    public long lastUploadTime = 0; // 上次上报位置时间
    private boolean uploadEnabled = true; // 是否允许上报司机位置
    private boolean locationEnabled = true; // 是否处理定位回调点位的上报

    public LocationRecord getLastLocation() {
        return lastLocation;
    }

    public boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    public void setUploadEnabled(boolean enabled) {
        this.uploadEnabled = enabled;
    }

    public boolean isUploadEnabled() {
        return this.uploadEnabled;
    }

    public void setLastLocation(LocationRecord lastLocation) {
        this.lastLocation = lastLocation;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
