/*
 * Callback with one method that receives the RoutePathInfo of the route focused on the map.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.sctx.core.routeinfo.RoutePathInfo;

/**
 * 路线覆盖物监听：地图上选中（聚焦）某条路线
 */
public interface RoutePolylineListener {
    void onFocusRoute(RoutePathInfo info);
}
