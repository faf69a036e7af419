/*
 * Draws a straight two-point line from the driver's latest fix to the pick-up POI while the guide
 * applies, and removes it otherwise. Every setter and the location callback store their input and
 * then call refresh. refresh decides visibility again from the options, order state, arrival flag,
 * map, POI and position. All of these run synchronized, so the shared line and state change under
 * one lock. The line is created once and afterwards only has its points replaced, until it is
 * removed; the next refresh after that adds a new line.
 */
package com.amap.sctx.driver.waitpsgguide;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.WaitPassengerGuideRenderOptions;
import com.amap.sctx.driver.DriverLog;
import com.amap.sctx.driver.DriverRouteController;

import java.util.Arrays;

/**
 * 等客引导：到达上车点后（接驾中到达或等客中），在地图上画出司机位置到上车点的引导线，随定位更新
 */
public class WaitPassengerGuide {
    private static final int GUIDE_COLOR = 0xFF2A9CFF;
    private static final float GUIDE_WIDTH = 8.0F;

    private final WaitPassengerGuideRenderOptions options;
    private final DriverRouteController controller;
    private DriverRouteManager.DriverOnPickUpPointCallback callback;
    private Poi pickUpPoi;
    private LatLng driverPosition;
    private int orderState;
    private boolean arrived;
    private Polyline guideLine;

    public WaitPassengerGuide(Context context, WaitPassengerGuideRenderOptions options,
                              DriverRouteController controller) {
        this.options = options;
        this.controller = controller;
    }

    public void setCallback(DriverRouteManager.DriverOnPickUpPointCallback callback) {
        this.callback = callback;
    }

    public synchronized void setPickUpPoi(Poi poi) {
        this.pickUpPoi = poi;
        refresh();
    }

    /**
     * A new state ends the arrival of state 1; the guide shows in state 2 and after arrival in
     * state 1.
     */
    public synchronized void setOrderState(int state) {
        // Comparing before assigning means that repeating the same state keeps an earlier arrival,
        // so a duplicate state 1 does not hide a guide already shown.
        if (state != orderState) {
            arrived = false;
        }
        orderState = state;
        refresh();
    }

    public synchronized void onArrivePickUpPoint() {
        arrived = true;
        DriverLog.log(1, true, false, "WaitPassengerGuide", null, orderState, "onArrivePickUpPoint",
                "到达上车点，显示等客引导");
        refresh();
    }

    public synchronized void onLocationChange(AMapNaviLocation location) {
        if (location == null || location.getCoord() == null) {
            return;
        }
        driverPosition = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
        refresh();
    }

    public synchronized void destroy() {
        removeGuideLine();
        callback = null;
    }

    private void refresh() {
        // For example, state 1 before onArrivePickUpPoint gives false, so any drawn line is
        // removed. State 1 after arrival gives true. State 2 shows whether or not the driver has
        // arrived, and disabled or null options always hide the line.
        boolean showing = options != null && options.isEnable() && (orderState == 2 || (orderState == 1 && arrived));
        AMap map = getMap();
        if (!showing || map == null || pickUpPoi == null || pickUpPoi.getCoordinate() == null
                || driverPosition == null) {
            removeGuideLine();
            return;
        }
        // Reusing the polyline avoids adding a new map object on every location fix; guideLine
        // becomes null again only through removeGuideLine.
        if (guideLine == null) {
            guideLine = map.addPolyline(new PolylineOptions().add(driverPosition, pickUpPoi.getCoordinate())
                    .color(GUIDE_COLOR).width(GUIDE_WIDTH));
        } else {
            guideLine.setPoints(Arrays.asList(driverPosition, pickUpPoi.getCoordinate()));
        }
    }

    // 控制器的地图
    private AMap getMap() {
        return controller.getAMapInstance();
    }

    private void removeGuideLine() {
        if (guideLine != null) {
            guideLine.remove();
            guideLine = null;
        }
    }
}
