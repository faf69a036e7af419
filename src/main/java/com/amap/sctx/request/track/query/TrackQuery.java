/*
 * Filled by DeviceUtils.toTrackQuery, which never returns one with an empty point list; time is 0
 * when "tm" is absent.
 */
package com.amap.sctx.request.track.query;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 推送的轨迹：对方的轨迹点与选中路线
 */
public class TrackQuery {
    public int orderType;
    public String userId;
    public List<LatLng> points;
    public String selectRouteId;
    public long time;
}
