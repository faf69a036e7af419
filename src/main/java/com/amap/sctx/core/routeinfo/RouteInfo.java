/*
 * Mutable holder of the driver's current route state: order type and state, the route line with
 * its sections, traffic and backup routes, remaining distance, time and traffic lights, the relay
 * order, and car and driver positions. Two setters keep derived fields in step: setRoutePoints
 * resets the car's point index to -1, and setCarPosition stamps positionUpdateTime. clear drops
 * only the route-shape fields. No method is synchronized, so the shared instance from
 * RouteInfoManager is read and written without locks.
 */
package com.amap.sctx.core.routeinfo;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机端路线信息：订单状态、路线点串与分段、路况、备选路线、剩余距离时间、小车与司机位置
 */
public class RouteInfo {
    private int orderType;
    private int orderState;
    private long startTime; // 当前状态的路线开始时间
    private String routeNetId;
    private long naviPathId;
    /**
     * Starts as an empty list and clear puts back an empty list, but setRoutePoints stores
     * whatever it is given, null included, so readers cannot count on a non-null list.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    /**
     * Null, not empty, until set and after clear, unlike routePoints and backupRoutes;
     * trafficStatuses behaves the same way.
     */
    private List<RouteSection> sections;
    private List<TrafficStatus> trafficStatuses;
    private List<RoutePathInfo> backupRoutes = new ArrayList<>();
    private int remainDistance; // 米
    private int remainTime; // 秒
    private int trafficLightCount;
    private SCTXRelayOrderInfo relayOrderInfo;
    // 地图上的小车
    private LatLng carPosition;
    /**
     * clear does not reset it; only setRoutePoints and setCarPointIndex change it.
     */
    private int carPointIndex = -1; // 小车在路线点串中的下标，-1 为未知
    private boolean matchNaviPath;
    /**
     * Written only by setCarPosition with a non-null position, so it stays 0 until the first move.
     */
    private long positionUpdateTime; // 小车最近一次移动的时间
    // 定位回调的司机位置，用于上报
    private LatLng position;
    private float bearing;
    private float speed;

    /**
     * Drops the route line, its sections, traffic and backup routes; the order, the car and the
     * remaining distance and time stay.
     */
    public void clear() {
        // The path ID belongs to the dropped line, so it is zeroed too, while routeNetId is kept.
        naviPathId = 0L;
        // New empty lists rather than clearing the old ones, so a caller still holding a previous
        // list keeps its contents.
        routePoints = new ArrayList<>();
        sections = null;
        trafficStatuses = null;
        backupRoutes = new ArrayList<>();
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getRouteNetId() {
        return routeNetId;
    }

    public void setRouteNetId(String routeNetId) {
        this.routeNetId = routeNetId;
    }

    public long getNaviPathId() {
        return naviPathId;
    }

    public void setNaviPathId(long naviPathId) {
        this.naviPathId = naviPathId;
    }

    public List<LatLng> getRouteLatLngs() {
        return routePoints;
    }

    // 新路线的点串：小车在旧点串中的下标不再有效
    public void setRoutePoints(List<LatLng> routePoints) {
        this.routePoints = routePoints;
        // Example: the car is at index 120 of the old line and a new line is set; getCarPointIndex
        // returns -1 until setCarPointIndex is called again.
        carPointIndex = -1;
    }

    public List<RouteSection> getSections() {
        return sections;
    }

    public void setSections(List<RouteSection> sections) {
        this.sections = sections;
    }

    public List<TrafficStatus> getTrafficStatuses() {
        return trafficStatuses;
    }

    public void setTrafficStatuses(List<TrafficStatus> trafficStatuses) {
        this.trafficStatuses = trafficStatuses;
    }

    public List<RoutePathInfo> getBackupRoutes() {
        return backupRoutes;
    }

    public void setBackupRoutes(List<RoutePathInfo> backupRoutes) {
        this.backupRoutes = backupRoutes;
    }

    public int getRemainDistance() {
        return remainDistance;
    }

    public void setRemainDistance(int remainDistance) {
        this.remainDistance = remainDistance;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public int getTrafficLightCount() {
        return trafficLightCount;
    }

    public void setTrafficLightCount(int trafficLightCount) {
        this.trafficLightCount = trafficLightCount;
    }

    public SCTXRelayOrderInfo getRelayOrderInfo() {
        return relayOrderInfo;
    }

    public void setRelayOrderInfo(SCTXRelayOrderInfo relayOrderInfo) {
        this.relayOrderInfo = relayOrderInfo;
    }

    public LatLng getCarPosition() {
        return carPosition;
    }

    /**
     * A null position only removes the car; a real one also stamps the move time that
     * getPositionUpdateTime returns.
     */
    public void setCarPosition(LatLng carPosition) {
        this.carPosition = carPosition;
        // The null guard keeps positionUpdateTime at the last real move, so removing the car does
        // not look like movement.
        if (carPosition != null) {
            positionUpdateTime = System.currentTimeMillis();
        }
    }

    public long getPositionUpdateTime() {
        return positionUpdateTime;
    }

    public int getCarPointIndex() {
        return carPointIndex;
    }

    public void setCarPointIndex(int carPointIndex) {
        this.carPointIndex = carPointIndex;
    }

    public boolean isMatchNaviPath() {
        return matchNaviPath;
    }

    public void setMatchNaviPath(boolean matchNaviPath) {
        this.matchNaviPath = matchNaviPath;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Written by RouteInfoManager.onLocationChanged; unlike setCarPosition, it records no time.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
