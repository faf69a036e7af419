/*
 * Collects route overlay settings in one mutable object. Most setters return this so that calls
 * can be chained, while setAutoZoomToSpanEnable and setUserLocationVisible return void. Nothing is
 * validated: intervals, margins and modes are stored as given and returned unchanged. The field
 * initialisers set the defaults: auto zoom on, a 5000 ms VDC upload interval, and everything else
 * zero, false or null.
 */
package com.amap.sctx;

import com.amap.api.maps.AMap;

/**
 * 路线覆盖物配置：上报间隔、缩放、乘客位置显示、边距、信息窗与等客引导
 */
public class RouteOverlayOptions {
    private int intervalUploadDriverPosition; // 司机位置上报间隔（毫秒），0 为使用默认值
    private int intervalUploadDriverPositionByVDC = 5000; // 通过VDC上报司机位置的间隔（毫秒）
    private boolean autoZoomToSpanEnable = true;
    private boolean forceZoomToSpanWhenRouteUpdate;
    private boolean userLocationVisible;
    private boolean drawPassedTrace;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    private int carSharingPassengerPositionViewMode; // 1 显示全部拼车乘客，其他只显示第一个
    private AMap.InfoWindowAdapter infoWindowAdapter;
    private WaitPassengerGuideRenderOptions waitPassengerGuideRenderOptions;

    /**
     * Negative values are stored as they come.
     */
    public RouteOverlayOptions intervalUploadDriverPosition(int interval) {
        this.intervalUploadDriverPosition = interval;
        return this;
    }

    public int getIntervalUploadDriverPosition() {
        return intervalUploadDriverPosition;
    }

    public RouteOverlayOptions intervalUploadDriverPositionByVDC(int interval) {
        this.intervalUploadDriverPositionByVDC = interval;
        return this;
    }

    public int getIntervalUploadDriverPositionByVDC() {
        return intervalUploadDriverPositionByVDC;
    }

    public void setAutoZoomToSpanEnable(boolean enable) {
        this.autoZoomToSpanEnable = enable;
    }

    public boolean isAutoZoomToSpanEnable() {
        return autoZoomToSpanEnable;
    }

    public RouteOverlayOptions forceZoomToSpanWhenRouteUpdate(boolean force) {
        this.forceZoomToSpanWhenRouteUpdate = force;
        return this;
    }

    public boolean isForceZoomToSpanWhenRouteUpdate() {
        return forceZoomToSpanWhenRouteUpdate;
    }

    public void setUserLocationVisible(boolean visible) {
        this.userLocationVisible = visible;
    }

    public boolean isUserLocationVisible() {
        return userLocationVisible;
    }

    /**
     * Off by default.
     */
    public RouteOverlayOptions drawPassedTrace(boolean draw) {
        this.drawPassedTrace = draw;
        return this;
    }

    public boolean isDrawPassedTrace() {
        return drawPassedTrace;
    }

    /**
     * The order is left, right, top, bottom, not the left, top, right, bottom order of Android's
     * padding calls.
     */
    public RouteOverlayOptions margin(int left, int right, int top, int bottom) {
        this.marginLeft = left;
        this.marginRight = right;
        this.marginTop = top;
        this.marginBottom = bottom;
        return this;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    /**
     * The default 0 is not 1, so unless changed only the first passenger is shown.
     */
    public RouteOverlayOptions carSharingPassengerPositionViewMode(int mode) {
        this.carSharingPassengerPositionViewMode = mode;
        return this;
    }

    public int getCarSharingPassengerPositionViewMode() {
        return carSharingPassengerPositionViewMode;
    }

    /**
     * Left null unless set.
     */
    public RouteOverlayOptions infoWindowAdapter(AMap.InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
        return this;
    }

    public AMap.InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /**
     * Left null unless set, so readers of the getter must allow for null.
     */
    public RouteOverlayOptions waitPassengerGuideRenderOptions(WaitPassengerGuideRenderOptions options) {
        this.waitPassengerGuideRenderOptions = options;
        return this;
    }

    public WaitPassengerGuideRenderOptions getWaitPassengerGuideRenderOptions() {
        return waitPassengerGuideRenderOptions;
    }
}
