/*
 * A process-wide holder of one shared RouteInfo, created lazily under the class lock. getRouteInfo
 * and reset also create it on first use. newRouteInfo swaps in a fresh one, and onLocationChanged
 * copies navigation fixes into its driver position.
 */
package com.amap.sctx.core.routeinfo;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

/**
 * 路线信息管理：持有控制器、定位与上报共用的当前路线信息
 */
public class RouteInfoManager {
    private static final RouteInfoManager INSTANCE = new RouteInfoManager();

    /**
     * A caller holding the instance returned before newRouteInfo keeps reading and writing the
     * replaced object, not the new one.
     */
    private volatile RouteInfo routeInfo;

    private RouteInfoManager() {
    }

    public static RouteInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The shared route info, created on first use.
     */
    public static synchronized RouteInfo createRouteInfo() {
        if (INSTANCE.routeInfo == null) {
            INSTANCE.routeInfo = new RouteInfo();
        }
        return INSTANCE.routeInfo;
    }

    public static RouteInfo getRouteInfo() {
        return createRouteInfo();
    }

    /**
     * A fresh route info replaces the shared one.
     */
    public static synchronized RouteInfo newRouteInfo() {
        INSTANCE.routeInfo = new RouteInfo();
        return INSTANCE.routeInfo;
    }

    /**
     * Drops the route data of the shared route info.
     */
    public static void reset() {
        createRouteInfo().clear();
    }

    // 导航位置回调：记录司机位置
    public void onLocationChanged(AMapNaviLocation location) {
        // Fixes without coordinates are dropped, leaving the previous driver position in place.
        if (location == null || location.getCoord() == null) {
            return;
        }
        NaviLatLng coord = location.getCoord();
        createRouteInfo().setPosition(new LatLng(coord.getLatitude(), coord.getLongitude()));
    }
}
