/*
 * Public, unvalidated fields; start and end may be null, and scene defaults to 0.
 */
package com.amap.sctx.request.selectroute.query;

import com.amap.api.maps.model.LatLng;

/**
 * 选路数据请求参数：路线数据、起终点与场景
 */
public class SelectRouteQueryParam {
    public String routeData;
    public LatLng start;
    public LatLng end;
    public int scene;
}
