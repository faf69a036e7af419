/*
 * Turns one AMapLocation into the body of a log entry of type location. LogContent.toJson adds the
 * message, then fill copies the fix's fields under short keys. The location is read only when
 * toJson runs, so a null location passes the constructor and then throws there.
 */
package com.amap.sctx.log;

import com.amap.api.location.AMapLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log content of a location fix: its position, accuracy, motion, type, error code and time.
 */
public class LocationLog extends LogContent {
    private final AMapLocation location;

    public LocationLog(AMapLocation location) {
        this.location = location;
    }

    @Override
    public String type() {
        return "location";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.put("lat", location.getLatitude());
        json.put("lng", location.getLongitude());
        json.put("accuracy", location.getAccuracy());
        json.put("bearing", location.getBearing());
        json.put("speed", location.getSpeed());
        json.put("locType", location.getLocationType());
        json.put("errorCode", location.getErrorCode());
        json.put("time", location.getTime());
    }
}
