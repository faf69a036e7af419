/*
 * Holds the driver side's order, route and navigation settings and runtime flags as public mutable
 * fields, which other code reads and writes directly with no accessors or checks. The constructor
 * fills in the defaults. The volatile fields make each single write visible to other threads at
 * once. A read-then-write such as sequence++ is still not atomic.
 */
package com.amap.sctx.driver.params;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.core.tsapielement.TsapiElement;
import com.amap.sctx.core.waypoint.Waypoint;
import com.amap.sctx.core.waypoint.WaypointItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机侧参数管理
 */
public class DriverParams {
    public int orderState;
    public int orderType;
    public String orderId;
    public Poi startPoi;
    public Poi endPoi;
    public long startTime;
    public long updateTime;
    public LatLng lastPosition;
    public boolean arrived;
    public boolean navigating;
    public long lastUpdateMillis;
    public boolean restoreServerRoute;
    public OrderProperty orderProperty;
    public boolean overlayInitialized;
    public int positionUploadInterval;
    public long lastRequestTime;
    public long lastRouteTime;
    public Waypoint startWaypoint;
    public Waypoint endWaypoint;
    public long routeStartTime;
    public long lastReportTime;
    public int errorCount;
    public volatile boolean reachedEnd;
    public boolean onNaviView;
    public boolean paused;
    public boolean autoReroute;
    public int maxRetry;
    public int priority;

    public int waitPassengerMode;
    public boolean speakEnabled;
    public LatLng driverPosition;
    public boolean allowPassengerSelectRoute;
    public boolean restorePassengerRoute;
    public boolean finished;
    public boolean rerouting;
    public boolean followCar;
    /**
     * The constructor starts this as an empty ArrayList rather than null, so callers can add items
     * without creating the list first.
     */
    public List<WaypointItem> waypoints;

    public TsapiElement tsapiElement;

    public boolean active;

    public volatile boolean connected;

    public volatile boolean locked;

    public volatile boolean ready;

    public volatile boolean stopped;

    public volatile boolean dirty;

    public volatile boolean suspended;

    public volatile String pendingMessage;

    public volatile int sequence;

    public volatile boolean syncing;

    public volatile int driverRole;

    public boolean fromAMap;
    public boolean gpsWeak;
    public long lastVdcUploadTime;
    public boolean multipleRouteMode;
    // 1 GPS导航，2 模拟导航
    public int naviType = 1;
    public boolean orderInitialized;
    public String pushMessageId;
    public boolean relayOrderSet;
    public boolean restoreBeforeTrip;
    public boolean restoreChangePoint;
    public boolean selectRouteFlag;
    public boolean shareInfoQueried;
    public int strategyLevel;
    public boolean waitShowRoute;

    // 初始化默认参数
    public DriverParams() {
        // Fields this constructor never sets, such as orderId, startPoi, endPoi, the start and end
        // waypoints and every volatile flag except reachedEnd, keep Java's defaults of null, 0 or
        // false. naviType is the exception and starts at 1 from its field initializer.
        orderState = 0;
        orderType = 0;
        lastPosition = null;
        arrived = false;
        navigating = false;
        lastUpdateMillis = 0;
        restoreServerRoute = false;
        overlayInitialized = false;
        // The position upload interval defaults to 10000 ms.
        positionUploadInterval = 10000;
        lastRequestTime = 0;
        lastRouteTime = 0;
        routeStartTime = 0;
        lastReportTime = 0;
        errorCount = 0;
        reachedEnd = false;
        paused = false;
        // autoReroute, followCar and active are the only booleans the constructor sets to true.
        // maxRetry starts at 10 and priority at 1.
        autoReroute = true;
        maxRetry = 10;
        priority = 1;
        waitPassengerMode = 0;
        speakEnabled = false;
        allowPassengerSelectRoute = false;
        restorePassengerRoute = false;
        finished = false;
        rerouting = false;
        followCar = true;
        onNaviView = false;
        waypoints = new ArrayList<>();
        tsapiElement = null;
        // A new instance is active and has not reached its route end.
        active = true;
    }

}
