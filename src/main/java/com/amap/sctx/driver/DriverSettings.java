/*
 * Mutable driver-side settings bean: every field has a getter and setter, and setters store values
 * without range checks. Unset fields keep the defaults below, and margin is null until a
 * DriverMargin is set. Nothing here reacts to a change; readers see whatever value is current when
 * they read it.
 */
package com.amap.sctx.driver;

/**
 * 司机端设置：上报、缩放与显示、就近模式与算路策略、等客模式、多路线、途经点与驶过终点的距离
 */
public class DriverSettings {
    /**
     * Default 10000 ms, so one upload every 10 seconds unless changed.
     */
    private int intervalUploadDriverPosition = 10000; // 司机位置上报间隔（毫秒）
    private boolean uploadPositionByVDC;
    /**
     * Null by default; readers must handle the absent margin.
     */
    private DriverMargin margin;
    /**
     * This flag, auto zoom and the navigation route start true, while forced zoom on route update
     * starts false.
     */
    private boolean userLocationVisible = true;
    private boolean autoZoomToSpanEnable = true;
    private boolean forceZoomToSpanWhenRouteUpdate;
    private boolean naviRouteVisible = true;
    private boolean drawPassedTrace;
    private boolean orderShareAble;
    /**
     * Starts true, unlike the other mode flags.
     */
    private boolean nearbyMode = true; // 就近模式，开启时算路策略固定为10
    private boolean nearbyInside;
    /**
     * Starts at 0; the setter stores whatever it is given, including while nearby mode is on.
     */
    private int strategyLevel;
    private boolean allowPassengerSelectRoute;
    private int waitPassengerMode; // 等客模式：0 保持路线，1 服务端还原路线，2 停止导航并隐藏路线
    /**
     * Starts false; DriverParams carries its own multipleRouteMode, which is the value
     * NaviUtils.applyNaviOptions passes to the engine.
     */
    private boolean multipleRouteNaviMode;
    /**
     * Default 100 meters, held as a float, unlike passDestinationDistance, so fractional meters
     * are kept.
     */
    private float wayPointDistanceThreshold = 100.0F; // 米
    private int passDestinationDistance = 200; // 米

    public int getIntervalUploadDriverPosition() {
        return intervalUploadDriverPosition;
    }

    /**
     * Stored as given; a zero or negative interval is not rejected here.
     */
    public void setIntervalUploadDriverPosition(int interval) {
        this.intervalUploadDriverPosition = interval;
    }

    public boolean isUploadPositionByVDC() {
        return uploadPositionByVDC;
    }

    public void setUploadPositionByVDC(boolean uploadPositionByVDC) {
        this.uploadPositionByVDC = uploadPositionByVDC;
    }

    public DriverMargin getMargin() {
        return margin;
    }

    public void setMargin(DriverMargin margin) {
        this.margin = margin;
    }

    public boolean isUserLocationVisible() {
        return userLocationVisible;
    }

    public void setUserLocationVisible(boolean visible) {
        this.userLocationVisible = visible;
    }

    public boolean isAutoZoomToSpanEnable() {
        return autoZoomToSpanEnable;
    }

    public void setAutoZoomToSpanEnable(boolean enable) {
        this.autoZoomToSpanEnable = enable;
    }

    public boolean isForceZoomToSpanWhenRouteUpdate() {
        return forceZoomToSpanWhenRouteUpdate;
    }

    public void setForceZoomToSpanWhenRouteUpdate(boolean force) {
        this.forceZoomToSpanWhenRouteUpdate = force;
    }

    public boolean isNaviRouteVisible() {
        return naviRouteVisible;
    }

    public void setNaviRouteVisible(boolean visible) {
        this.naviRouteVisible = visible;
    }

    public boolean isDrawPassedTrace() {
        return drawPassedTrace;
    }

    public void setDrawPassedTrace(boolean draw) {
        this.drawPassedTrace = draw;
    }

    public boolean isOrderShareAble() {
        return orderShareAble;
    }

    public void setOrderShareAble(boolean shareAble) {
        this.orderShareAble = shareAble;
    }

    public boolean isNearbyMode() {
        return nearbyMode;
    }

    public void setNearbyMode(boolean nearbyMode) {
        this.nearbyMode = nearbyMode;
    }

    public boolean isNearbyInside() {
        return nearbyInside;
    }

    public void setNearbyInside(boolean inside) {
        this.nearbyInside = inside;
    }

    public int getStrategyLevel() {
        return strategyLevel;
    }

    public void setStrategyLevel(int strategyLevel) {
        this.strategyLevel = strategyLevel;
    }

    public boolean isAllowPassengerSelectRoute() {
        return allowPassengerSelectRoute;
    }

    public void setAllowPassengerSelectRoute(boolean allow) {
        this.allowPassengerSelectRoute = allow;
    }

    public int getWaitPassengerMode() {
        return waitPassengerMode;
    }

    public void setWaitPassengerMode(int mode) {
        this.waitPassengerMode = mode;
    }

    public boolean isMultipleRouteNaviMode() {
        return multipleRouteNaviMode;
    }

    public void setMultipleRouteNaviMode(boolean multiple) {
        this.multipleRouteNaviMode = multiple;
    }

    public float getWayPointDistanceThreshold() {
        return wayPointDistanceThreshold;
    }

    public void setWayPointDistanceThreshold(float meters) {
        this.wayPointDistanceThreshold = meters;
    }

    public int getPassDestinationDistance() {
        return passDestinationDistance;
    }

    /**
     * Meters as an int, the same unit as the distance NaviUtils.isPassedDestination compares
     * against.
     */
    public void setPassDestinationDistance(int meters) {
        this.passDestinationDistance = meters;
    }
}
