/*
 * Coordinates the driver side of a ride order. It takes the order, state changes and waypoints
 * from the caller, drives AMapNavi route calculation and navigation, draws the route and car on an
 * SCTXRouteOverlay, and reports order info, position and route through NetManager. Work runs on
 * three background HandlerThreads: an action queue for calculation, route queries and location
 * idling, an upload queue for network sends, and a task queue for the once-per-second over-speed
 * check. A main-looper handler delivers over-speed events. The short forms of sendActionMessage,
 * sendUploadMessage and sendTaskMessage first remove any pending message with the same code, so
 * bursts collapse into one run. Navigation callbacks arrive through the inner
 * RouteManagerListener, which updates the shared routeInfo and orderParams; an order must be set
 * with a setOrderProperty overload before setOrderState moves it through states 1 to 4.
 */
package com.amap.sctx.driver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.CarInfo;
import com.amap.sctx.CarSharingUserInfo;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OnceOverSpeedInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteConfig;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXNaviView;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.proxy.ProxyConfig;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RouteInfoManager;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.routeinfo.TrafficStatus;
import com.amap.sctx.core.statistic.StatisticHelper;
import com.amap.sctx.core.tsapielement.TsapiElement;
import com.amap.sctx.core.waypoint.Waypoint;
import com.amap.sctx.core.waypoint.WaypointItem;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingAreaListener;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingAreaOptions;
import com.amap.sctx.driver.forbidparkingarea.core.ForbidParkingAreaCore;
import com.amap.sctx.driver.historyaccident.HistoryAccidentListener;
import com.amap.sctx.driver.historyaccident.core.HistoryAccidentCore;
import com.amap.sctx.driver.location.DriverLocationManager;
import com.amap.sctx.driver.navi.NaviCallback;
import com.amap.sctx.driver.navi.NaviEventRelay;
import com.amap.sctx.driver.navi.NaviUtils;
import com.amap.sctx.driver.net.NetManager;
import com.amap.sctx.driver.net.NetRequester;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.routeintersection.RouteIntersectionInfo;
import com.amap.sctx.driver.routeintersection.util.RouteIntersectionUtil;
import com.amap.sctx.driver.status.DriverStateMachine;
import com.amap.sctx.driver.waitpsgguide.WaitPassengerGuide;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.location.LocationSource;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.UploadParams;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.log.LogUploadCallback;
import com.amap.sctx.overlay.SCTXRouteOverlay;
import com.amap.sctx.overlay.routepolyline.RoutePolylineListener;
import com.amap.sctx.request.AbstractBasicNetManager;
import com.amap.sctx.request.RequestConstants;
import com.amap.sctx.request.orderinfo.SelectRouteActionParams;
import com.amap.sctx.request.push.exchange.PushMessageBuilder;
import com.amap.sctx.request.renders.RenderData;
import com.amap.sctx.request.renders.correlation.CommonOverlayDataBuilder;
import com.amap.sctx.request.renders.correlation.CommonOverlayTypes;
import com.amap.sctx.request.renders.image.ImageResourceProxy;
import com.amap.sctx.request.selectroute.query.SelectRouteQuery;
import com.amap.sctx.request.selectroute.query.SelectRouteQueryParam;
import com.amap.sctx.request.userinfo.query.SubOrderUserInfo;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.amap.sctx.utils.AppInfoUtils;
import com.amap.sctx.utils.DeviceUtils;
import com.amap.sctx.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.CoreInitializer;

/**
 * 驾乘一体化sdk-司机端控制类
 */
public class DriverRouteController {

    /**
     * Set from every navigation location while the order state is not 0. A newly attached navi
     * view's overlay receives it, and canChangeToNaviMode records it with a refused switch.
     */
    private LatLng driverPosition; // 司机位置点坐标。
    /**
     * Relays navigation events into routeListener. It holds the orderParams it was built with, so
     * initOrderProperty hands it the replacement params whenever a new order id swaps them;
     * releaseNavi destroys it.
     */
    private NaviEventRelay naviHelper;
    /**
     * Link indexes for the current step and link, recomputed on each onNaviInfoUpdate and passed
     * as they are to the caller's onCalculateRouteSuccess, so they come from the latest guidance
     * update.
     */
    private int routeIndexes[];
    /**
     * The one listener for navigation, info window and polyline events. initController hands it to
     * NaviEventRelay, every overlay this controller creates receives it, and it becomes the map's
     * info window adapter when the options supply none.
     */
    private RouteManagerListener routeListener;
    // 途经点用户指定的到达点
    private Waypoint arrivedWayPoint;

    // 超速判断
    private int speedLimit; // 限速
    /**
     * Time of the navigation location seen on the previous over-speed tick. A tick whose location
     * carries the same time counts as not speeding, so a location feed that stops updating cannot
     * extend an over-speed run.
     */
    private long lastLocationTime; // 最近一次的位置时间。
    /**
     * Written by setForeground on the caller's thread and read by the over-speed tick on the task
     * thread; the check runs only while both this and navigating are true.
     */
    private volatile boolean foreground;
    /**
     * Whether the 1000 ms over-speed tick should be running. toggleOverSpeedTask compares it with
     * the foreground and navigating flags and posts a start (20001) or a reset (20002) only when
     * they disagree.
     */
    private volatile boolean overSpeedChecking; // 是否启动超速判断
    /**
     * Latest location from the navigation callback, also read on the task thread by the over-speed
     * tick and by recordSpeedSample.
     */
    private AMapNaviLocation naviLocation; // 位置数据
    /**
     * Set true by onStartNavi for navigation types 1 and 2 and false by onStopNavi; both then call
     * toggleOverSpeedTask.
     */
    private boolean navigating;
    /**
     * Consecutive ticks above the speed threshold. A tick at or below it resets the count and the
     * samples; reaching 5 opens an over-speed event.
     */
    private int overSpeedCount; // 超速次数计数器
    /**
     * After an event opens, counts consecutive ticks not above the threshold. Any speeding tick
     * sets it back to 0, and once it reaches 5 the next tick closes the event.
     */
    private int speedSampleCount;

    /**
     * String of the first route id in the last accepted calculation result, exposed through
     * getEhRouteId.
     */
    private String routeId;
    /**
     * Backup paths from the latest updateBackupPath call. onUpdateNaviPath checks whether the new
     * current path id is among them to set fromBackupPath.
     */
    private NaviPath naviPaths[];

    /**
     * Looper thread behind actionHandler, which runs route calculation (106, 107, 109), route
     * queries (102, 110 to 113), location idle toggling (1013, 1014) and the render-state upload
     * (114). Its looper setup also initializes AppInfoUtils and LogManager.
     */
    private HandlerThread actionThread;
    /**
     * Built in initController with the navigation instance; it receives each order property and
     * order state and is destroyed in destroy.
     */
    private ForbidParkingAreaCore forbidParkingCore;
    /**
     * Looper thread behind uploadHandler, which serializes uploads of order info, position, route
     * and route selection as well as passenger-position queries.
     */
    private HandlerThread uploadThread;
    /**
     * Same lifecycle as forbidParkingCore: built in initController, told each order property and
     * state, destroyed in destroy.
     */
    private HistoryAccidentCore historyAccidentCore;
    /**
     * Null after destroy; sendActionMessage and removeActionMessages then do nothing.
     */
    private Handler actionHandler;
    /**
     * Created only when the overlay options carry enabled wait-passenger guide render options. It
     * receives the pickup POI, navigation locations, order states and arrival at the pickup point.
     */
    private WaitPassengerGuide waitPassengerGuide;
    /**
     * Null after destroy; sendUploadMessage then drops the message.
     */
    private Handler uploadHandler;
    /**
     * Preference key made of the order id plus a suffix. doCalculateRoute uses it to tell the
     * first calculation in state 3 from later ones, and handleNaviStop removes it when the order
     * ends.
     */
    private String firstOnBoardKey;
    /**
     * Created by the first addRouteRefreshCallback and notified after each successful calculation
     * of type 200; destroy clears it and sets it to null.
     */
    private List<RouteRefreshCallback> routeRefreshCallbacks;
    /**
     * Looper thread behind taskHandler, which runs the over-speed tick (20001), the over-speed
     * reset (20002) and pending log uploads (20003).
     */
    private HandlerThread taskThread;
    /**
     * Null after destroy; sendTaskMessage then returns without posting.
     */
    private Handler taskHandler;
    // 主线程上回调超速信息
    private Handler overSpeedHandler;

    /**
     * The application context of whatever context was passed in, used for preferences, statistics
     * and views; destroy sets it to null.
     */
    private Context context;
    /**
     * AMapNavi instance from initController. releaseNavi sets it to null, after which the null
     * checks throughout skip every navigation call.
     */
    private AMapNavi naviInstance;
    /**
     * Not null once initController has run, because a null argument is replaced with default
     * options; setNaviView applies the same rule to the view's options.
     */
    private RouteOverlayOptions routeOptions;
    /**
     * Caller's callback for route status, arrival, errors, calculation results and over-speed
     * events. destroy sets it to null, after which onError and the arrival handlers skip it.
     */
    private DriverRouteManager.DriverRouteCallback routeCallback;
    private DriverRouteManager.OnSelectRouteListener selectRouteListener;
    private DriverRouteManager.OnRestoreRouteListener restoreRouteListener;
    private DriverRouteManager.PassengerInfoCallback passengerInfoCallback;
    private DriverRouteManager.RelayOrderInfoCallback relayOrderInfoCallback;
    private DriverRouteManager.DriverOnPickUpPointCallback pickUpPointCallback;
    /**
     * Created lazily by initRouteOverlay, drawRoutes, setMap or setNaviView when a map exists;
     * destroyed and set to null when the map or view is replaced or removed and in destroy.
     */
    private SCTXRouteOverlay routeOverlay;
    /**
     * Shared route state: path points, remaining distance and time, car position, traffic, backups
     * and relay order. It is replaced with a fresh instance when the order ends in state 4, and
     * drawRoutes and uploadPosition create one if it is null.
     */
    private RouteInfo routeInfo;
    /**
     * Created empty in initController. The setOrderProperty overloads and setWayPoints fill it,
     * and removeWayPoint and changeUserStatus take waypoints out before a recalculation.
     */
    private WayPointManager waypointManager;
    /**
     * Single info window view built on the first getInfoWindow call and reused for every marker;
     * onNaviInfoUpdate refreshes its distance and time.
     */
    private SCTXInfoWindow infoWindow;

    /**
     * The shared NetManager instance, linked back to this controller in initController. Order
     * info, position, route, route queries and push messages all go through it.
     */
    private NetManager netManager = null;
    /**
     * Supplies the callback that netManager reports to and carries the 10001 messages that move
     * the car on the overlay; released and set to null in destroy.
     */
    private NetRequester netRequester = null;
    /**
     * Set by setDriverSettings, which substitutes default settings for null. doCalculateRoute,
     * setOrderState and startNavi treat a missing value as nearby mode on.
     */
    private DriverSettings driverConfig = null;
    /**
     * Starts as defaults, and setRouteConfig replaces a null argument with defaults, so it is
     * never null.
     */
    private RouteConfig routeConfig = new RouteConfig();
    /**
     * Per-order state shared with NaviEventRelay, NaviUtils and the handlers. initOrderProperty
     * replaces it with a fresh instance when a different order id arrives, carrying over only
     * controller-wide settings.
     */
    private DriverParams orderParams = new DriverParams();
    private AMap.InfoWindowAdapter infoWindowAdapter = null;
    /**
     * Route id from the last onFocusRoute, which also selects that route on the navigation
     * instance.
     */
    private String selectedRouteId = null;
    /**
     * Rebuilt by checkBaseOrderProperty on every setOrderProperty call. It stays null when the
     * vehicle type is 1 or the plate is empty, and startNavi passes it on.
     */
    private AMapCarInfo carInfo = null; // 路线规划时的车辆信息
    /**
     * The driver navigation view, when one is used. It supplies the map, receives the overlay
     * options and custom overlay data, and its route overlay is hidden when the order ends, waits
     * in mode 2 or the view is detached.
     */
    private SCTXNaviView naviView = null;
    /**
     * True once a calculation result has been accepted; cleared by setOrderState and
     * reCalculateRoute. It gates the passed-destination check in locationListener and the
     * recalculation in setPickupPointType, and startNavi receives it.
     */
    private volatile boolean routeCalculated = false;
    /**
     * The order id and state joined by an underscore, such as "A1_3" for order A1 in state 3.
     * setOrderState sets it on navigation, and in state 3 a calculation whose path carries a
     * different label is dropped.
     */
    private volatile String labelId = null;
    /**
     * With a limit of 60 and the default tolerance, a speed counts as over only above 60 × 1.2 =
     * 72.
     */
    private float speedTolerance = 0.2F; // 超速的偏差值。默认为0.2，即超过限速20%为超速
    /**
     * Samples of the current over-speed run, one per tick from the first speeding tick. Cleared
     * when a run breaks before 5 ticks and after computeOverSpeedInfo summarizes it.
     */
    private ArrayList<SpeedSample> speedSamples = new ArrayList<>();
    /**
     * User ids of every type 0 waypoint from the last non-empty setWayPoints; getPassengerIds
     * returns this list itself.
     */
    private List<String> waypointUserIds = null;
    /**
     * Ids whose passenger markers the overlay shows, chosen by updatePassengerIds according to the
     * passenger position view mode; passed again to any overlay created later.
     */
    private List<String> carSharingUserIds = null;
    /**
     * Set by onUpdateNaviPath when the new path is one of naviPaths; drawRoutes then keeps the
     * existing remaining distance and time.
     */
    private boolean fromBackupPath = false;
    /**
     * Makes the passenger-position query on entering pickup or enabling car sharing happen once:
     * handleStatePickUp and setCarSharingCallback both check and set it, and nothing in this class
     * sets it back.
     */
    private boolean passengerPositionSent = false;
    /**
     * Set by setCarSharingCallback. Passenger callbacks are delivered only while it is true, and
     * it also triggers passenger-position queries in pickup and after setWayPoints when the user
     * marker is hidden.
     */
    private boolean carSharingEnabled = false;
    /**
     * Keeps a pass beyond the destination from triggering more than one recalculation; cleared by
     * setOrderState and by both calculation callbacks.
     */
    private volatile boolean passedDestinationLatch = false;

    /**
     * Added to DriverLocationManager in initOrderProperty and removed in handleNaviStop and
     * destroy. It moves the car marker outside navigation, detects driving past the end after
     * arrival, throttles VDC position uploads and clears stale intersection choices.
     */
    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Stored before the state check, so statistics and error records have a position even
            // before the order starts.
            orderParams.lastPosition = latLng;
            if (orderParams.orderState == 0) {
                return;
            }
            // Locations with accuracy of 50 or worse skip drawing and the passed-destination
            // check, but still reach the VDC upload and the intersection check below.
            if (location.getAccuracy() < 50.0F) {
                // In states 1 and 3 the navigation callback moves the car. This feed moves it
                // there only after arrival has set reachedEnd, and in every other state.
                if (DriverLocationManager.getInstance().isEnabled()
                        && ((orderParams.orderState != 1 && orderParams.orderState != 3) || orderParams.reachedEnd)) {
                    // Index -1 and no path match, so updateOverlayPosition moves the car only if
                    // 3000 ms have passed since its last position update.
                    updateOverlayPosition(location.getBearing(), latLng, -1, false, false, -1.0F);
                }
                // The passed-destination check applies only after arrival in pickup or trip, with
                // an accepted route and a navigation instance.
                if (orderParams.reachedEnd && routeCalculated
                        && (orderParams.orderState == 1 || orderParams.orderState == 3)
                        && naviInstance != null) {
                    AMapNaviPath naviPath = naviInstance.getNaviPath();
                    if (naviPath != null) {
                        List<NaviLatLng> coordList = naviPath.getCoordList();
                        if (!DeviceUtils.isEmpty(coordList)) {
                            // The last coordinate of the navigation path is the reference, not
                            // endPoi, so the check follows whatever point the current route ends
                            // at.
                            NaviLatLng end = coordList.get(coordList.size() - 1);
                            // NaviUtils.isPassedDestination decides from the location, its
                            // location type and the configured distance; the latch lets only the
                            // first such location through.
                            if (NaviUtils.isPassedDestination(latLng, location.getLocationType(),
                                    new LatLng(end.getLatitude(), end.getLongitude()),
                                    driverConfig.getPassDestinationDistance())
                                    && !passedDestinationLatch) {
                                LogEntry log = LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState),
                                        new LogConfig(false, "DriverRouteController$locationListener",
                                                "onLocationChanged"));
                                LogManager.logInfo(true,
                                        "\u9a76\u8fc7\u7ec8\u70b9\u8d85\u8fc7" + driverConfig.getPassDestinationDistance()
                                                + "\u7c73\uff0c\u89e6\u53d1\u91cd\u65b0\u7b97\u8def\uff01\uff01", log);
                                // The latch is set before the recalculation is posted, so the next
                                // locations, which arrive before any result, do not post again.
                                passedDestinationLatch = true;
                                // Posted on the action queue after 100 ms, replacing any pending
                                // 106.
                                sendActionMessage(106, 100L);
                            }
                        }
                    }
                }
            }
            // At most one upload per interval. With the default 5000 ms and a last upload at
            // 10000, a location at 14000 is skipped and one at 15000 is sent and becomes the new
            // reference.
            if (driverConfig.isUploadPositionByVDC() && netManager != null) {
                long interval = routeOptions != null ? routeOptions.getIntervalUploadDriverPositionByVDC() : 5000L;
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - orderParams.lastVdcUploadTime >= interval) {
                    netManager.uploadLocationByVDC(location);
                    orderParams.lastVdcUploadTime = currentTimeMillis;
                }
            }
            // Runs for every location once the order has started, whatever its accuracy.
            checkDeviateCurrentRouteSection(location);
        }
    };
    /**
     * initOverlayDisplay reads it, so an overlay created later starts in the mode last chosen by
     * switchToNaviMode or switchToSctxMode.
     */
    private volatile boolean naviMode = false; // 同显到导航模式的切换状态，默认同显模式。
    /**
     * Map the overlay draws on; taken from the constructor, the view or setMap, and null after the
     * view is detached.
     */
    private AMap aMap;

    /**
     * Builds the controller on a caller-owned map; orderParams.onNaviView stays false, unlike with
     * the view constructor.
     */
    public DriverRouteController(Context context, AMap map, RouteOverlayOptions options) {
        initController(context, map, options);
    }

    /**
     * Marks the overlay initialized. The overlay is created on first use; later calls only move the
     * start and end markers.
     */
    private void initRouteOverlay() {
        // Set even without a map, so doUpdateRoute repositions the start and end markers once an
        // overlay appears later.
        orderParams.overlayInitialized = true;

        LatLng startPoint = null;
        if (orderParams.startPoi != null) {
            startPoint = orderParams.startPoi.getCoordinate();
        }
        LatLng endPoint = null;
        if (orderParams.endPoi != null) {
            endPoint = orderParams.endPoi.getCoordinate();
        }

        if (aMap != null) {
            // A new overlay gets the full driver settings through initOverlayDisplay; an existing
            // one keeps its state and only has its markers moved.
            if (routeOverlay == null) {
                routeOverlay = new SCTXRouteOverlay(context, aMap, routeOptions, startPoint, endPoint, routeListener,
                        true, orderParams.onNaviView, orderParams.active);
                initOverlayDisplay();
            } else {
                routeOverlay.setStartPosition(startPoint);
                routeOverlay.setEndPosition(endPoint);
            }
        }
    }

    // 订单结束：停止导航并清理路线相关的状态
    private void handleNaviStop() {
        // Removed first so no later location moves the car or posts a recalculation after the
        // order has ended.
        DriverLocationManager.getInstance().removeLocationListener(locationListener);
        DriverStateMachine.getInstance().stop();

        // Business scene 0 is written to the element but not pushed to navigation here; navigation
        // is stopped just below.
        orderParams.tsapiElement.setBizScene(0);
        routeInfo.setOrderState(orderParams.orderState);
        if (naviInstance != null) {
            naviInstance.stopNavi();
        }
        // Position-only upload sent at once, replacing any pending one.
        sendUploadMessage(103, 0L);

        // Location updates pause and the action queue marks the location manager idle (1014).
        DriverLocationManager.getInstance().setLocationPaused(true);
        actionHandler.sendEmptyMessage(1014);
        if (naviView != null) {
            naviView.setRouteOverlayVisible(false);
        }
        if (routeOverlay != null) {
            routeOverlay.updateOrderState(orderParams.orderState);
            // The car marker is removed and the camera zooms to the whole route; auto zoom is
            // turned off first so it does not move the camera again.
            routeOverlay.clearDriverMarker();
            routeOverlay.setAutoZoomToSpanEnable(false);
            routeOverlay.zoomToSpan();
        }
        arrivedWayPoint = null;

        // Drops this order's first-on-board flag.
        SpUtils.remove(context, "amap_sctx_config", firstOnBoardKey);

        // routeInfo is replaced rather than cleared and the shared route info manager is reset, so
        // the next order starts from empty route state.
        routeInfo = RouteInfoManager.newRouteInfo();
        RouteInfoManager.reset();
    }

    // 行程中：切换标签位并发起路线还原
    private void handleNaviStateNavigating() {
        // Type 1 orders return at once; setOrderState has already stored the state and queued the
        // order info upload.
        if (orderParams.orderType == 1) {
            return;
        }

        // paused is set by yaw recalculation; entering the trip clears it.
        orderParams.paused = false;
        // In nearby mode the element records isNearbyInside as 1 or 0.
        if (driverConfig.isNearbyMode()) {
            orderParams.tsapiElement.setNearbyMode(driverConfig.isNearbyInside() ? 1 : 0);
        }
        // Business scene 2 is the trip scene, written only when RouteConfig enables business
        // scenes.
        if (routeConfig.isEnableBizScene()) {
            orderParams.tsapiElement.setBizScene(2);
        }
        if (naviInstance != null) {
            // Pushed before the route query below so that request carries the updated element.
            naviInstance.setOnlineCarHailingXML(orderParams.tsapiElement.toString());
        }

        // The pickup route and its totals are cleared, so nothing from pickup stays on screen
        // until the trip route arrives.
        if (routeInfo != null) {
            routeInfo.clear();
            routeInfo.setRemainDistance(0);
            routeInfo.setRemainTime(0);
        }
        if (uploadHandler != null) {
            // Any pending passenger-position query is cancelled, and the passenger and user
            // markers are removed for the trip.
            uploadHandler.removeMessages(101);
        }
        if (routeOverlay != null) {
            routeOverlay.hideUserLocation();
            routeOverlay.removePassengerMarkers();
            routeOverlay.hideRoute();// 隐藏
        }

        // Must run before routeInfo's state is updated below, because recordRouteTime only records
        // when routeInfo still holds a different state.
        recordRouteTime(orderParams.orderState);
        routeInfo.setOrderState(orderParams.orderState);

        // setOrderState clears reachedEnd before calling this, so on that path location updates
        // always resume.
        if (!orderParams.reachedEnd) {
            DriverLocationManager.getInstance().setLocationPaused(false);
        }
        // The trip starts with a route query (102) instead of a local calculation; a failed
        // calculation of type 200 falls back to a normal one (106) in onCalculateRouteFailure.
        if (netManager != null) {
            sendActionMessage(
                    102,
                    0L);
        }
    }

    // 接驾中：切换标签位并发起算路
    private void handleStatePickUp() {
        // Pickup clears the yaw pause and, with business scenes on, tags the navigation request
        // with scene 1.
        orderParams.paused = false;
        if (routeConfig.isEnableBizScene() && naviInstance != null) {
            orderParams.tsapiElement.setBizScene(1);
            naviInstance.setOnlineCarHailingXML(orderParams.tsapiElement.toString());
        }

        // reachedEnd was just cleared by setOrderState, so location updates resume here.
        routeInfo.setOrderState(orderParams.orderState);
        if (!orderParams.reachedEnd) {
            DriverLocationManager.getInstance().setLocationPaused(false);
        }
        // driverRole is the role set by setDriverRole. Role 1 calculates through
        // calcRouteAfterSelect (109), and every other role does a normal calculation (106). The
        // 100 ms delay lets repeated calls collapse into one.
        if (orderParams.driverRole == 0) {
            sendActionMessage(106,
                    100L);
        } else if (orderParams.driverRole == 1) {
            sendActionMessage(109,
                    100L);

        } else {
            sendActionMessage(
                    106, 100L);
        }

        // Passenger positions are needed when the user marker shows or car sharing is on; the
        // request goes out after 100 ms and only once per controller.
        if ((routeOptions != null && routeOptions.isUserLocationVisible()) || carSharingEnabled) {
            if (!passengerPositionSent) {
                passengerPositionSent = true;
                sendUploadMessage(101, 100L);
            }
        }
    }

    // 等客中：按等客模式还原路线或停止导航
    private void handleStateStopped() {
        // Type 1 orders skip all waiting behaviour.
        if (orderParams.orderType == 1) {
            return;
        }

        // Mode 1 keeps showing a route by querying it through netManager; mode 2 stops navigation
        // and hides the route; any other mode leaves navigation as it is.
        int waitPassengerMode = orderParams.waitPassengerMode;
        if (waitPassengerMode == 1) {
            if (this.netManager != null) {
                sendActionMessage(
                        102,
                        0L);
            }
        } else if (waitPassengerMode == 2) {
            // A pending calculation is dropped so it cannot restart navigation after the stop.
            removeActionMessages(106);

            if (naviInstance != null) {
                naviInstance.stopNavi();
            }
            if (routeInfo != null) {
                routeInfo.clear();
            }
            if (routeOverlay != null) {
                routeOverlay.hideRoute();
            }
            if (naviView != null) {
                naviView.setRouteOverlayVisible(false);
            }
        }
        // Business scene 0 and paused location updates apply to every waiting mode.
        orderParams.tsapiElement.setBizScene(0);
        routeInfo.setOrderState(orderParams.orderState);
        DriverLocationManager.getInstance().setLocationPaused(true);
        // The overlay gets the new state here only when no route points exist; a displayed route
        // keeps its drawing.
        List<LatLng> routLatlng = routeInfo.getRouteLatLngs();
        if (routLatlng == null || routLatlng.size() == 0) {
            if (routeOverlay != null) {
                routeOverlay.updateOrderState(orderParams.orderState);
            }
        }
        // Position-only upload sent at once, replacing any pending one.
        sendUploadMessage(103, 0L);
    }

    public int getOrderState() {
        return orderParams.orderState;
    }

    public int getOrderType() {
        return orderParams.orderType;
    }

    /**
     * 返回拼车单途经点中的乘客userId
     *
     * @return userId列表
     */
    public List<String> getPassengerIds() {
        // Returns the list itself, which setWayPoints replaces and destroy clears.
        return waypointUserIds;
    }

    public Poi getStartPoi() {
        return orderParams.startPoi;
    }

    //途经点经纬度坐标
    public List<LatLng> getWayPointLatLngs() {
        // Null when the manager is missing.
        WayPointManager wayPointManager = this.waypointManager;
        if (wayPointManager != null) {
            return wayPointManager.getWayPointLatLngs();
        }

        return null;
    }

    public RouteConfig getRouteConfig() {
        return routeConfig;
    }


    public SCTXRouteOverlay getRouteOverlay() {
        return routeOverlay;
    }

    public RouteOverlayOptions getRouteOptions() {
        return routeOptions;
    }

    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    /**
     * The route start time. The first source is the value from setRouteStartTime,
     * then the one stored under the order id by recordRouteTime, then the start time in routeInfo.
     * A zero or negative value falls through to the next source.
     */
    public long getRouteStartTime() {
        long time = orderParams.routeStartTime;
        if (time > 0L) {
            return time;
        }
        // The stored value comes back as an Object, so it goes through String.valueOf and
        // parseLong. The default is routeInfo's start time, so a missing entry yields that value.
        long last = Long.parseLong(String.valueOf(SpUtils.get(
                this.context, "amap_sctx_config", orderParams.orderId,
                Long.valueOf(routeInfo.getStartTime()))));
        if (last > 0L) {
            return last;
        }
        return routeInfo.getStartTime();
    }

    /**
     * The overlay's start marker, or null without an overlay.
     */
    public Marker getUserMarker() {
        if (routeOverlay != null) {
            return routeOverlay.getStartMarker();
        }
        return null;
    }

    public List<WaypointItem> getWaypointItems() {
        return orderParams.waypoints;
    }

    public WayPointManager getWayPointManager() {
        return waypointManager;
    }

    // 是否为司机界面
    public boolean hasNaviView() {
        return naviView != null;
    }

    public boolean isOrderShareAble() {
        if (driverConfig != null) {
            return driverConfig.isOrderShareAble();
        }
        return false;
    }

    /**
     * Forwards to the caller's onCalculateRouteFailure when a callback is set.
     */
    public void notifyRouteFailure() {
        if (routeCallback != null) {
            routeCallback.onCalculateRouteFailure();
        }
    }

    /**
     * Posts 108; the upload thread then calls netManager.queryShareInfo. initOrderProperty uses it
     * for fromAMap orders that have not been queried yet.
     */
    public void requestAutoRefresh() {
        sendUploadMessage(108,
                0L);
    }

    public void clearHistoryAccidentResult() {
        if (historyAccidentCore != null) {
            historyAccidentCore.clearResult();
        }
    }

    public void reCalculateRoute() {
        // autoReroute is set as in setOrderState. routeCalculated is cleared, so
        // setPickupPointType and startNavi see no accepted route until a new result arrives.
        orderParams.autoReroute = true;
        StringBuilder logInfo = new StringBuilder();
        LogEntry log = LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState),
                new LogConfig(true, "DriverRouteController", "reCalculateRoute"));
        logInfo.append("主动发起重新算路");

        routeCalculated = false;
        // In a trip with passenger route selection allowed and the order not finished, the route
        // is queried (102) instead of calculated locally.
        if (orderParams.allowPassengerSelectRoute && orderParams.orderState == 3
                && !orderParams.finished) {
            logInfo.append("，需要根据指定路线进行重算");
            LogManager
                    .logInfo(true, logInfo.toString(), log);
            sendActionMessage(
                    102,
                    0L);
        } else {
            LogManager
                    .logInfo(true, logInfo.toString(), log);
            // Otherwise a normal calculation is posted with no delay.
            sendActionMessage(106, 0L);
        }
    }

    public void requestRouteDisplay() {
        // Type 1 orders never query a display route.
        if (orderParams.orderType == 1) {
            return;
        }

        if (this.netManager != null) {
            // 113 runs handleRestoreChangeMessage, which queries only in state 3 and answers with
            // error 3032 in other states.
            sendActionMessage(113,
                    0L);
        }
    }

    public void zoomToSpan() {
        LogEntry log = LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState),
                new LogConfig(true, "DriverRouteController", "zoomToSpan"));
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("调用缩放接口");
        LogManager.logInfo(true, logInfo.toString(), log);
        if (routeOverlay != null) {
            routeOverlay.zoomToSpan();
        } else {
            logInfo.append(", mSCTXRouteOverlay为null, 无法执行缩放操作！！！！");
            LogManager.logWarn(true, logInfo.toString(), log);
        }
    }

    /**
     * Applies DriverSettings and the car-sharing passengers to the overlay (also to one created
     * after setWayPoints) and requests the passenger position when the user
     * marker is visible. The mode follows naviMode, so a rebuilt overlay keeps the current mode.
     */
    private void initOverlayDisplay() {
        DriverMargin margin = driverConfig
                .getMargin();
        boolean showUserMarker = driverConfig.isUserLocationVisible();

        if (routeOverlay != null) {
            if (margin != null) {
                routeOverlay.setMargin(margin.getLeft(), margin.getRight(), margin.getTop(),
                        margin.getBottom());
            }

            routeOverlay.setAutoZoomToSpanEnable(driverConfig.isAutoZoomToSpanEnable());
            routeOverlay.setForceZoomToSpanWhenRouteUpdate(driverConfig.isForceZoomToSpanWhenRouteUpdate());
            routeOverlay.setNaviRouteVisible(driverConfig.isNaviRouteVisible());

            // Hiding the user marker also removes the passenger markers.
            if (!showUserMarker) {
                routeOverlay.hideUserLocation();
                routeOverlay.removePassengerMarkers();
            }

            routeOverlay.setDrawPassedTrace(driverConfig.isDrawPassedTrace());
            routeOverlay.setPassengerIds(carSharingUserIds);

            // naviMode decides which mode the overlay starts in.
            if (naviMode) {
                routeOverlay.change2NaviMode();
            } else {
                routeOverlay.change2SctxMode();
            }
        }

        // The passenger query is posted even without an overlay, replacing any pending one.
        if (showUserMarker) {
            sendUploadMessage(101,
                    0L);
        }
    }

    /**
     * Runs every 1000 ms on the task thread. Phase one counts consecutive ticks above limit × (1 +
     * tolerance); after 5 of them, phase two samples every tick and counts consecutive ticks not
     * above it, and the tick after 5 such ticks closes the event. With limit 60 and tolerance 0.2,
     * five ticks at 80 then five at 70 give 10 samples, and the eleventh tick calls
     * computeOverSpeedInfo.
     */
    private void checkOverSpeedTick() {
        try {
            AMapNaviLocation location = naviLocation;
            if (location != null) {
                if (overSpeedCount < 5) {
                    // A limit of 0 or less, or a repeated location time, counts as not speeding.
                    if (speedLimit > 0 && lastLocationTime != location.getTime().longValue()
                            && naviLocation.getSpeed() > speedLimit * (speedTolerance + 1.0F)) {
                        overSpeedCount++;
                        recordSpeedSample();
                    } else {
                        // A break before the event opens discards the run entirely.
                        overSpeedCount = 0;
                        speedSamples.clear();
                    }
                } else if (speedSampleCount < 5) {
                    if (speedLimit > 0 && lastLocationTime != location.getTime().longValue()
                            && naviLocation.getSpeed() > speedLimit * (speedTolerance + 1.0F)) {
                        // A speeding tick during the tail restarts the count of quiet ticks, so
                        // the event stays open while speeding continues.
                        speedSampleCount = 0;
                    } else {
                        speedSampleCount++;
                    }
                    // Every tail tick is sampled, speeding or not, so the average includes the
                    // slowdown.
                    recordSpeedSample();
                } else {
                    // 可以结束超速统计了，本次超速事件计算完成。
                    computeOverSpeedInfo();
                }
                lastLocationTime = naviLocation.getTime();
            }
        } catch (Throwable e) {
        }
        // The tick reposts itself only while both flags hold; otherwise it stops, and
        // toggleOverSpeedTask restarts it later.
        if (foreground && navigating) {
            sendTaskMessage(20001, 1000L);
        }
    }

    /**
     * For each overlay type registered in CommonOverlayTypes, sends the data
     * CommonOverlayDataBuilder builds for that type to the navi view and logs any result other
     * than 1. The registry is cleared even without a view. setOrderState runs this on every state
     * change.
     */
    private void clearCustomOverlayData() {
        for (Integer type : CommonOverlayTypes.getTypes()) {
            String data = CommonOverlayDataBuilder.build(type.intValue());
            if (naviView != null) {
                int code = naviView.setCommonOverlayData(data);

                if (code != 1) {
                    LogManager.logWarn(true, "清除自定义纹理失败：" + code,
                            buildLogInfo("clearCommonOverlayData", null));
                }
            }

        }

        CommonOverlayTypes.clear();
    }

    /**
     * Destroys the relay, releases the element, clears the navigation's order XML and stops
     * navigation, then drops the instance. Errors are swallowed so destroy continues.
     */
    private void releaseNavi() {

        try {
            if (naviHelper != null) {
                naviHelper.destroy();
                naviHelper = null;
            }

            if (orderParams.tsapiElement != null) {
                orderParams.tsapiElement.release();
            }

            if (naviInstance != null) {
                naviInstance.setOnlineCarHailingXML(null);
                naviInstance.stopNavi();
                naviInstance = null;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Runs on the upload thread for message 101.
     */
    private void queryPassengerPosition() {
        if (this.netManager != null) {
            this.netManager.requestPassengerPosition();
        }
    }

    /**
     * Runs on the upload thread for 1004. It skips while the caller is still choosing among routes
     * and when the navigation path id matches the one already in routeInfo; otherwise it redraws,
     * moves the markers, restarts the 60 s fast-upload window and sends a route-only upload (104)
     * in place of any pending position upload.
     */
    private void doUpdateRoute() {
        if (orderParams.selectRouteFlag) {
            LogManager.logInfo(true, "正在选路中，不上传路线",
                    buildLogInfo("doUpdateRoute", null));
            return;
        }

        // 检查路径id是否一致
        if (routeInfo != null && naviInstance != null) {
            AMapNaviPath naviPath = naviInstance.getNaviPath();
            // A repeated path update for the same path id neither redraws nor uploads.
            if (naviPath != null && routeInfo.getNaviPathId() == naviPath.getPathid()) {
                LogManager.logInfo(true, "当前路线id和新路线id一致，不需要更新路线",
                        buildLogInfo("doUpdateRoute", "currentNaviPathId: " + naviPath.getPathid()));
                return;
            }
        }

        drawRoutes();
        if (orderParams.overlayInitialized && routeOverlay != null) {
            LatLng startLatLng = null;
            if (orderParams.startPoi != null) {
                startLatLng = orderParams.startPoi.getCoordinate();
            }
            LatLng endLatLng = null;
            if (orderParams.endPoi != null) {
                endLatLng = orderParams.endPoi.getCoordinate();
            }
            routeOverlay.setStartPosition(startLatLng);
            routeOverlay.setEndPosition(endLatLng);
        }
        // Resetting startTime makes uploadPosition send every 3000 ms for the next 60 s.
        orderParams.startTime = System.currentTimeMillis();
        if (actionHandler != null) {
            uploadHandler.removeMessages(103);
            sendUploadMessage(104, 0L);
        }
    }

    // 绘制路线和标记点
    private void drawRoutes() {
        // Fills routeInfo from the navigation's current path, reports the totals and draws the
        // route. Exceptions are logged and stop the drawing wherever they occur.
        try {
            if (routeInfo == null) {
                routeInfo = RouteInfoManager.createRouteInfo();
            }
            if (routeOverlay != null) {
                // The overlay's route is reset before the path is read, so a missing path leaves
                // no route on screen.
                routeOverlay.resetRoute();
            }
            AMapNaviPath path = naviInstance.getNaviPath();
            if (path == null) {
                LogManager.logWarn(true, "路线为空，直接返回，不进行处理！！",
                        buildLogInfo("drawRoutes", null));
                return;
            }
            // The route net id is stamped before fillRouteInfo copies the path in.
            setRouteNetId();
            NaviUtils.fillRouteInfo(path, routeInfo);

            List<Waypoint> wayPoints = (waypointManager != null ? waypointManager.getWayPoints() : null);
            // Any waypoint empties the backup routes.
            if (wayPoints.size() > 0) {
                LogManager.logInfo(true, "当前路线有途经点，清除备选路线。",
                        buildLogInfo("drawRoutes", null));
                routeInfo.setBackupRoutes(new ArrayList<>());
            }
            // Waypoint segments are computed for type 1 orders or whenever waypoints exist, after
            // the route points have been filled.
            if (orderParams.orderType == 1 || wayPoints.size() > 0) {
                NaviUtils.updateWayPointSegments(naviInstance, path,
                        routeInfo.getRouteLatLngs(), orderParams,
                        waypointManager, routeInfo);
            }

            // In state 2 with waitShowRoute set, distance and time are not reported. For order
            // type 0, the path totals replace the values in routeInfo. The exception is a path
            // that came from the last backup set (fromBackupPath), where the existing values are
            // kept.
            if (orderParams.orderState != 2 ||
                    !orderParams.waitShowRoute) {
                if (orderParams.orderType == 0 && !fromBackupPath) {
                    routeInfo.setRemainDistance(path.getAllLength());
                    routeInfo.setRemainTime(path.getAllTime());
                }

                // Progress is reported as 0 together with the current remaining distance and time.
                if (routeCallback != null) {
                    routeCallback.onRouteStatusChange(0.0F, 0L, routeInfo.getRemainDistance(), routeInfo.getRemainTime());
                }
            }

            // 渲染路线
            if (aMap != null) {
                // An overlay missing here is created with the current start and end and then given
                // the driver settings.
                if (routeOverlay == null) {
                    LatLng startLatLng = null;
                    if (orderParams.startPoi != null) {
                        startLatLng = orderParams.startPoi.getCoordinate();
                    }
                    LatLng endLaLng = null;
                    if (orderParams.endPoi != null) {
                        endLaLng = orderParams.endPoi.getCoordinate();
                    }
                    routeOverlay = new SCTXRouteOverlay(context, aMap, routeOptions,
                            startLatLng, endLaLng, routeListener, true, orderParams.onNaviView, orderParams.active);

                    initOverlayDisplay();
                }
                // Drawn with the wait mode and arrival flag; the waypoints are refreshed and the
                // car's info window reopened afterwards.
                routeOverlay.drawRoute(routeInfo, true, orderParams.waitPassengerMode, orderParams.reachedEnd);
                refreshOverlayWayPoints();
                BasePointOverlay carOverlay = routeOverlay.getCarOverlay();
                if (carOverlay != null) {
                    carOverlay.showInfoWindow();
                }
            }
        } catch (Throwable e) {
            LogManager.logError(true, "drawRoutes 异常！", buildLogInfo("drawRoutes", e.getMessage()), e);
        }
    }

    /**
     * Posted after 500 ms, replacing any pending 114, so several state changes in quick succession
     * upload once; uploadRenderState reads the state at the moment it runs.
     */
    private void scheduleRenderStateUpload() {
        sendActionMessage(114, 500L);
    }

    public DriverParams getOrderParamsInstance() {
        return orderParams;
    }

    public Marker getMarker() {
        if (routeOverlay != null) {
            return routeOverlay.getEndMarker();
        }
        return null;
    }

    /**
     * 获取用户设置给SDK的目的地的Poi实例
     *
     * @return 目的地Poi
     */
    public Poi getEndPoiInstance() {
        return orderParams.endPoi;
    }

    public AMap getAMapInstance() {
        return aMap;
    }

    public DriverRouteManager.OnRestoreRouteListener getRestoreRouteListener() {
        return restoreRouteListener;
    }

    public DriverRouteManager.OnSelectRouteListener getSelectRouteListener() {
        return selectRouteListener;
    }

    public void clearForbidParkingArea() {
        if (forbidParkingCore != null) {
            forbidParkingCore.clear();
        }
    }

    /**
     * Reports 0 to the relay callback when a relay order was set and is now removed, 2101 when
     * none was set, and 2100 if anything throws. The removed relay order id goes to statistics, or
     * "UNKNOWN" when there was none.
     */
    public void clearRelayOrderInfo() {
        try {
            LogManager.logInfo(true, "取消订单，设置接力单信息",
                    LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState),
                            new LogConfig(true, "DriverRouteController", "clearRelayOrderInfo")));

            String orderId = "UNKNOWN";
            if (routeInfo != null && routeInfo.getRelayOrderInfo() != null) {
                orderId = routeInfo.getRelayOrderInfo().getOrderId();

                routeInfo.setRelayOrderInfo(null);
                orderParams.relayOrderSet = false;

                notifyRelayOrderClearState(0, SCTXConfig.getErrorDetail(0));
            } else {
                notifyRelayOrderClearState(2101, SCTXConfig.getErrorDetail(2101));
            }

            StatisticHelper.recordClearRelayOrder(context,
                    orderParams.orderId, orderParams.orderState,
                    orderParams.lastPosition, orderId);
        } catch (Throwable e) {
            e.printStackTrace();
            notifyRelayOrderClearState(2100, SCTXConfig.getErrorDetail(2100));
        }
    }

    /**
     * Tears down in order: location listener and state machine, overlay, requester, waypoints, the
     * three queues and their threads, the view's overlay, the parking, accident and guide helpers,
     * navigation, the stored start time, callback and context, and the id lists. An exception
     * stops the teardown at that point and is logged; logging itself stops last.
     */
    public void destroy() {
        LogEntry log = buildLogInfo("destroy", null);
        StringBuilder builder = new StringBuilder();

        builder.append("销毁DriverRouteManager");
        try {
            LogManager.logInfo(true, builder.toString(), log);

            // An order destroyed before state 4 (a cancelled one) still holds the location
            // listener and the state machine that initOrderProperty started.
            DriverLocationManager.getInstance().removeLocationListener(locationListener);
            if (orderParams.orderInitialized && orderParams.orderState != 4) {
                DriverStateMachine.getInstance().stop();
            }

            if (aMap != null) {
                if (routeOverlay != null) {
                    routeOverlay.destroy();
                    routeOverlay = null;
                }
            }
            if (netRequester != null) {
                netRequester.release();
                netRequester = null;
            }
            List<WaypointItem> waypoints = orderParams.waypoints;
            if (waypoints != null) {
                waypoints.clear();
            }
            // Each queue is emptied before its thread quits, so no queued calculation or upload
            // starts during teardown.
            if (actionHandler != null) {
                actionHandler.removeCallbacksAndMessages(null);
                actionHandler = null;
            }
            if (uploadHandler != null) {
                uploadHandler.removeCallbacksAndMessages(null);
                uploadHandler = null;
            }

            if (actionThread != null) {
                actionThread.quit();
                actionThread = null;
            }
            if (uploadThread != null) {
                uploadThread.quit();
                uploadThread = null;
            }

            if (taskHandler != null) {
                taskHandler.removeCallbacksAndMessages(null);
                taskHandler = null;
            }
            if (taskThread != null) {
                taskThread.quit();
                taskThread = null;
            }
            if (naviView != null) {
                naviView.setRouteOverlayVisible(false);
            }

            if(forbidParkingCore != null) {
                forbidParkingCore.destroy();
            }
            if(historyAccidentCore != null) {
                historyAccidentCore.destroy();
            }

            if(routeRefreshCallbacks != null) {
                routeRefreshCallbacks.clear();
                routeRefreshCallbacks = null;
            }
            if(waitPassengerGuide != null){
                waitPassengerGuide.destroy();
                waitPassengerGuide = null;
            }

            // Navigation is released after the queues are gone.
            releaseNavi();

            // Removes the start time that recordRouteTime stored under the order id.
            SpUtils.remove(context, "amap_sctx_config", orderParams.orderId);

            routeCallback = null;
            context = null;

            if (this.carSharingUserIds != null) {
                this.carSharingUserIds.clear();
                this.carSharingUserIds = null;
            }
            if (this.waypointUserIds != null) {
                this.waypointUserIds.clear();
                this.waypointUserIds = null;
            }

        } catch (Throwable e) {
            LogManager.logError(true, builder.append(",发生异常!!!!").toString(),
                    log, e);
        }

        // 最后再关闭log打印器
        LogManager.stopLogging(true);
    }

    /**
     * Runs netManager.queryShareInfo; requestAutoRefresh posts it as 108.
     */
    public void resumeNetUpload() {
        if (this.netManager != null) {
            this.netManager.queryShareInfo();
        }
    }

    public AMapNavi getNaviInstance() {
        return naviInstance;
    }

    public BasePointOverlay getNaviOverlayBasePoint() {
        if (routeOverlay != null) {
            return routeOverlay.getCarOverlay();
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public AMapNaviLocation getNaviLocation() {
        return naviLocation;
    }

    public String getEhRouteId() {
        return routeId;
    }

    public List<String> getCarSharingUserIds() {
        return carSharingUserIds;
    }

    public float getSpeedTolerance() {
        return speedTolerance;
    }

    /**
     * Always returns null.
     */
    public static DriverRouteController.Dummy dummy() {
        return null;
    }

    /**
     * Uses wall-clock time instead of the location's time, so a run of n samples spans about (n −
     * 1) × 1000 ms. Any failure, such as a missing coordinate, drops only that sample.
     */
    private void recordSpeedSample() {
        try {
            SpeedSample sample = new SpeedSample();
            sample.setSpeed(naviLocation.getSpeed());
            sample.setPosition(new LatLng(naviLocation.getCoord().getLatitude(), naviLocation
                    .getCoord().getLongitude()));
            sample.setTime(System.currentTimeMillis());
            speedSamples.add(sample);
        } catch (Throwable e) {
        }
    }

    /**
     * Each callback runs in its own try, so one failing callback does not stop the rest. Called
     * after a successful calculation of type 200.
     */
    private void notifyListeners() {
        try {
            List<RouteRefreshCallback> callbacks = this.routeRefreshCallbacks;
            if (callbacks != null) {
                for (RouteRefreshCallback route : callbacks) {
                    try {
                        route.onRouteRefresh();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            LogManager.logWarn(true, "rrsc e", null);
        }
    }

    /**
     * Stops the pending tick and clears both counters and the samples, so an interrupted run never
     * produces an event.
     */
    private void resetOverSpeed() {
        try {
            overSpeedChecking = false;
            if (taskHandler != null) {
                taskHandler.removeMessages(20001);
            }
            overSpeedCount = 0;
            speedSampleCount = 0;
            if (speedSamples != null && speedSamples.size() > 0) {
                speedSamples.clear();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Without a net manager the old id stays.
     */
    private void setRouteNetId() {
        if (netManager != null) {
            routeInfo.setRouteNetId(netManager.getRouteNetId());
        }
    }

    // 前台且导航中才进行超速检测
    private void toggleOverSpeedTask() {
        // Compares the wanted state (foreground and navigating) with overSpeedChecking. Leaving it
        // posts a reset (20002) at once; entering it posts the first tick (20001) at once.
        if (overSpeedChecking) {
            if (!foreground || !navigating) {
                overSpeedChecking = false;
                sendTaskMessage(20002, 0L);
            }
        } else {
            if (foreground && navigating) {
                overSpeedChecking = true;
                sendTaskMessage(20001, 0L);
            }
        }
    }

    /**
     * Passes the manager's waypoints to the overlay. When the order is not active, endWaypoint is
     * appended to the list returned by getWayPoints before it is passed on; when active, the start
     * and end markers carry the start and end waypoints' marker objects instead.
     */
    private void refreshOverlayWayPoints() {
        WayPointManager wayPointManager = this.waypointManager;
        if (wayPointManager != null && routeOverlay != null) {
            List<Waypoint> waypoints = wayPointManager.getWayPoints();
            if (!orderParams.active) {
                waypoints.add(orderParams.endWaypoint);
            } else {
                Marker startMarker = routeOverlay.getStartMarker();
                if (startMarker != null && orderParams.startWaypoint != null) {
                    startMarker.setObject(orderParams.startWaypoint.getMarkerObject());
                }
                Marker endMarker = routeOverlay.getEndMarker();
                if (endMarker != null && orderParams.endWaypoint != null) {
                    endMarker.setObject(orderParams.endWaypoint.getMarkerObject());
                }
            }
            routeOverlay.setWayPoints(waypoints, this.waypointManager.getWayPointDisplayInfo());
        }
    }

    /**
     * Debounces combined uploads. If less than positionUploadInterval ms have passed since
     * lastUpdateMillis, it requeues itself for the remainder: with 5000 and 2000 elapsed, it runs
     * again in 3000 ms. A queued position-only upload is dropped, because the combined upload also
     * sends the position.
     */
    private void checkRouteUpdate() {
        long now = System.currentTimeMillis();
        long period = now - orderParams.lastUpdateMillis;
        if (period < orderParams.positionUploadInterval && actionHandler != null) {
            uploadHandler.removeMessages(103);
            sendUploadMessage(1007, orderParams.positionUploadInterval - period);
            return;
        }
        // Enough time has passed, so position and route go out together.
        sendUploadState(true, true);
    }

    private void handleStateStoppedPlaceholder() {
    }

    /**
     * Starts or stops the over-speed tick together with the navigating flag.
     */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        toggleOverSpeedTask();
    }

    /**
     * Validates the property and sets the car info, then initializes the order, leaving start, end
     * and waypoints as they were.
     */
    public void setOrderProperty(OrderProperty property) throws AMapException {
        checkBaseOrderProperty(property);
        initOrderProperty(property);
    }

    private void initOrderProperty(OrderProperty property) {
        try {
            // Errors here are logged and not thrown, so invalid input has to be rejected earlier
            // by checkBaseOrderProperty.
            String currentOrderId = orderParams.orderId;
            // A different order id swaps in fresh params; when no order id was set yet, the
            // current params are kept.
            if (currentOrderId != null && !currentOrderId.equals(property.getOrderId())) {
                DriverLog.log(2, true, false, "DriverRouteController", property.getOrderId(), orderParams.orderState,
                        "initOrderProperty",
                        "\u591a\u4e2a\u8ba2\u5355\u4f7f\u7528\u4e00\u4e2aManager: " + orderParams.orderId + ", "
                                + property.getOrderId());
                DriverParams previous = orderParams;
                orderParams = new DriverParams();
                // The settings, the navi view flag, the driver role and the navigation type
                // belong to the controller, not to the order, and the navigation relay logs with
                // the new params.
                orderParams.onNaviView = previous.onNaviView;
                orderParams.driverRole = previous.driverRole;
                orderParams.naviType = previous.naviType;
                orderParams.strategyLevel = previous.strategyLevel;
                orderParams.positionUploadInterval = previous.positionUploadInterval;
                orderParams.allowPassengerSelectRoute = previous.allowPassengerSelectRoute;
                orderParams.waitPassengerMode = previous.waitPassengerMode;
                orderParams.waitShowRoute = previous.waitShowRoute;
                orderParams.multipleRouteMode = previous.multipleRouteMode;
                // The relay was built with the old params and is pointed at the new ones.
                if (naviHelper != null) {
                    naviHelper.setDriverParams(orderParams);
                }
            }
            orderParams.orderProperty = property;
            orderParams.orderType = property.getOrderType();
            orderParams.orderId = property.getOrderId();
            // Key for doCalculateRoute's first-on-board flag.
            firstOnBoardKey = property.getOrderId() + "_firstOnBoard";
            DriverLog.log(1, true, false, "DriverRouteController", property.getOrderId(), orderParams.orderState,
                    "initOrderProperty",
                    "\u521d\u59cb\u5316\u8ba2\u5355\u4fe1\u606f, orderID: " + property.getOrderId());
            // Only type 0 orders get their overlay now; other types get one when the route is
            // drawn or a view or map is attached.
            if (orderParams.orderType == 0) {
                initRouteOverlay();
            }
            // Starts true and is cleared only when the element already holds this order id.
            boolean orderIdChanged = true;
            orderParams.orderInitialized = true;
            if (routeInfo != null) {
                routeInfo.setOrderType(property.getOrderType());
            }
            AbstractBasicNetManager basicNetManager = netManager;
            if (basicNetManager != null) {
                basicNetManager.setOrderProperty(property);
            }
            if (naviHelper != null) {
                naviHelper.setOrderProperty(property);
            }
            // The listener and state machine start here. destroy removes the listener and stops
            // the machine unless the order is in state 4, where handleNaviStop already stopped it.
            DriverLocationManager.getInstance().addLocationListener(locationListener);
            DriverStateMachine.getInstance().start();
            // Order info upload with reason 0; setWayPoints uses 1, setOrderState 2 and
            // setRelayOrderInfo 4.
            requestUploadOrderInfo(0);
            if (orderParams.onNaviView) {
                StatisticHelper.recordUseNaviView(this.context, orderParams.orderId, orderParams.orderState,
                        orderParams.lastPosition);
            }
            StatisticHelper.recordOrderPoi(context, orderParams.orderId, orderParams.orderState,
                    orderParams.lastPosition, orderParams.startPoi, orderParams.endPoi);
            // The element is created if the params lack one. Its order id and origin flag follow
            // the property, and the ferry, route user type and end dispatch settings come from
            // routeConfig.
            if (naviInstance != null) {
                if (orderParams.tsapiElement == null) {
                    orderParams.tsapiElement = new TsapiElement();
                }
                boolean fromAMapChanged = orderParams.fromAMap != property.isFromAMap();
                orderParams.tsapiElement.setFromAMap(property.isFromAMap());
                orderParams.fromAMap = property.isFromAMap();
                if (TextUtils.isEmpty(orderParams.tsapiElement.getOrderId())) {
                    orderParams.tsapiElement.setOrderId(property.getOrderId());
                } else if (!orderParams.tsapiElement.getOrderId().equals(property.getOrderId())) {
                    orderParams.tsapiElement.setOrderId(property.getOrderId());
                } else {
                    orderIdChanged = false;
                }
                orderParams.tsapiElement.setDisableFerry(routeConfig.isDisableFerry());
                orderParams.tsapiElement.setRouteUserType(routeConfig.getRouteUserType());
                orderParams.tsapiElement.setDisableEndDispatch(routeConfig.isDisableEndDispatch());
                // The element is pushed to navigation only when the order id or the fromAMap flag
                // changed, so setting the same order again does not resend it.
                if (orderIdChanged || fromAMapChanged) {
                    naviInstance.setOnlineCarHailingXML(orderParams.tsapiElement.toString());
                }
            }
            if (naviInstance != null) {
                DriverLog.log(1, true, false, "DriverRouteController", property.getOrderId(), orderParams.orderState,
                        "initOrderProperty", "\u8bbe\u7f6e\u662f\u5426\u5171\u4eab\u8ba2\u5355\uff01" + orderParams.fromAMap);
                // Passes the fromAMap flag as the share biz scene, plus the order id and product,
                // to navigation.
                naviInstance.setShareBizScene(orderParams.fromAMap);
                naviInstance.setCPOrderId(property.getOrderId());
                naviInstance.setCPProduct(RequestConstants.CP_PRODUCT);
            }
            // A fromAMap order posts a share-info query (108) unless shareInfoQueried is already
            // set.
            if (orderParams.fromAMap && !orderParams.shareInfoQueried) {
                requestAutoRefresh();
            }
            if (forbidParkingCore != null) {
                forbidParkingCore.setOrderProperty(property);
            }
            if (historyAccidentCore != null) {
                historyAccidentCore.setOrderProperty(property);
            }
        } catch (Throwable e) {
            DriverLog.log(3, true, false, "DriverRouteController", property.getOrderId(), orderParams.orderState,
                    "initOrderProperty", "initOrderProperty \u53d1\u751f\u5f02\u5e38\uff01", e);
        }
    }

    /**
     * Clears carInfo first. A vehicle type other than 1 with a non-empty plate yields car info,
     * where power type 1 maps to car type "2" and every other value to "0". Navigation receives it
     * only when it exists.
     */
    private void setNaviCarInfo(OrderProperty property) {
        carInfo = null;
        if (property == null) {
            return;
        }
        CarInfo orderCarInfo = property.getCarInfo();
        if (orderCarInfo != null) {
            int vehicleType = orderCarInfo.getVehicleType();
            String plateNumber = orderCarInfo.getPlateNumber();
            if (vehicleType != 1 && !TextUtils.isEmpty(plateNumber)) {
                carInfo = new AMapCarInfo();
                carInfo.setCarNumber(plateNumber);
                int powerType = orderCarInfo.getPowerType();
                if (powerType == 0) {
                    carInfo.setCarType("0");
                } else if (powerType == 1) {
                    carInfo.setCarType("2");
                } else if (powerType == 2) {
                    carInfo.setCarType("0");
                } else {
                    carInfo.setCarType("0");
                }
                if (naviInstance != null) {
                    DriverLog.log(1, true, false, "DriverRouteController", property.getOrderId(),
                            orderParams.orderState, "setNaviCarInfo",
                            "\u8bbe\u7f6e\u8f66\u8f86\u4fe1\u606f\u3002 carType\uff1a" + carInfo.getCarType()
                                    + ", carNum: " + carInfo.getCarNumber());
                    naviInstance.setCarInfo(carInfo);
                }
                StatisticHelper.recordCarInfo(context, property.getOrderId(), orderParams.orderState,
                        orderParams.lastPosition, orderCarInfo);
            }
        }
    }

    /**
     * Only type 1 orders take waypoints, and a null or empty list is logged and ignored. Passenger
     * ids update first, then the manager, an order info upload (reason 1) and, in pickup or trip,
     * a recalculation after 100 ms.
     */
    public void setWayPoints(List<WayPointInfo> list) {
        try {
            LogEntry log = buildLogInfo("setWayPoints", null);
            StringBuilder builder = new StringBuilder();
            builder.append("\u8bbe\u7f6e\u62fc\u8f66\u5355\u7684\u9014\u7ecf\u70b9\u4fe1\u606f");
            if (orderParams.orderType != 1) {
                LogManager.logWarn(true,
                        builder.append(",\u8ba2\u5355\u7c7b\u578b[" + orderParams.orderType
                                + "] \u65e0\u6cd5\u8bbe\u7f6e\u62fc\u8f66\u5355\u9014\u7ecf\u70b9!!").toString(), log);
                return;
            }
            if (list != null && list.size() > 0) {
                updatePassengerIds(list);
                updateWaypointUserIds(list);
                // A new list holding the same elements, so later changes to the caller's list do
                // not reach the manager.
                List<WayPointInfo> wayPoints = new ArrayList<>();
                wayPoints.addAll(list);
                LogManager.logInfo(true, builder.append(":").append(DeviceUtils.toJsonString(wayPoints)).toString(), log);
                if (waypointManager != null) {
                    waypointManager.setWayPointInfos(wayPoints, orderParams, routeOverlay);
                }
                requestUploadOrderInfo(1);
                StatisticHelper.recordWayPoints(context, orderParams.orderId, orderParams.orderState,
                        orderParams.lastPosition, wayPoints);
                int state = orderParams.orderState;
                if (state == 1 || state == 3) {
                    LogManager.logInfo(true,
                            "\u9014\u5f84\u70b9\u66f4\u65b0\uff0c\u53d1\u9001\u7b97\u8def\u6d88\u606f", log);
                    sendActionMessage(106, 100L);
                }
                // Passenger positions are queried at once after the waypoints change.
                if ((routeOptions != null && routeOptions.isUserLocationVisible()) || carSharingEnabled) {
                    sendUploadMessage(101, 0L);
                }
            } else {
                LogManager.logWarn(true,
                        builder.append(", \u9014\u5f84\u70b9\u5217\u8868\u4e3a\u7a7a\uff01\u4e0d\u6267\u884c\u64cd\u4f5c\uff01\uff01")
                                .toString(), log);
            }
        } catch (Throwable e) {
            LogManager.logError(true, "\u8bbe\u7f6e\u9014\u7ecf\u70b9\u51fa\u73b0\u5f02\u5e38",
                    buildLogInfo("setWayPoints", ""), e);
        }
    }

    /**
     * Stores the state, clears the arrival and route flags, tags navigation with a new labelId,
     * clears custom overlays and runs the handler for states 1 to 4, then schedules the
     * render-state upload and informs the helpers. Setting the same state again runs the whole
     * sequence again.
     */
    public void setOrderState(int state) {
        LogEntry log = LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState),
                new LogConfig(true, "DriverRouteController", "setOrderState"));
        try {
            // Set on every call, whatever the state.
            orderParams.autoReroute = true;
            int oldState = orderParams.orderState;
            if (oldState != state) {
                DriverLog.log(2, true, true, "DriverRouteController", orderParams.orderId, oldState, "setOrderState",
                        "\u66f4\u65b0\u8ba2\u5355\u72b6\u6001\uff1a" + state);
            } else {
                DriverLog.log(1, true, true, "DriverRouteController", orderParams.orderId, oldState, "setOrderState",
                        "\u91cd\u590d\u8bbe\u7f6e\u8ba2\u5355\u72b6\u6001\uff1a" + state);
            }
            // These resets happen before the state handler runs, so any calculation or restore it
            // queues starts with reachedEnd, routeCalculated and the passed-destination latch
            // cleared.
            orderParams.orderState = state;
            orderParams.reachedEnd = false;
            routeCalculated = false;
            passedDestinationLatch = false;
            // Queued with reason 2 before the handler runs; order info uploads are not collapsed.
            requestUploadOrderInfo(2);
            if (naviInstance != null) {
                // The label changes with each state, so a calculation result from the previous
                // state can be told apart.
                labelId = orderParams.orderId + "_" + state;
                naviInstance.setLabelId(labelId);
                DriverSettings settings = this.driverConfig;
                // Missing settings count as nearby mode on.
                boolean nearbyMode = settings == null || settings.isNearbyMode();
                NaviUtils.applyNaviOptions(naviInstance, orderParams, nearbyMode);
            }
            // Custom overlays never carry over from one state to the next.
            clearCustomOverlayData();
            if (state == 1) {
                handleStatePickUp();
            } else if (state == 2) {
                handleStateStopped();
            } else if (state == 3) {
                handleNaviStateNavigating();
            } else if (state == 4) {
                handleNaviStop();
            } else {
                routeInfo.setOrderState(state);
            }
            scheduleRenderStateUpload();
            if (naviView != null) {
                // The view returns to view mode 0 on every state change.
                naviView.changeViewMode(0);
            }
            if (forbidParkingCore != null) {
                forbidParkingCore.setOrderState(state);
            }
            if (historyAccidentCore != null) {
                historyAccidentCore.setOrderState(state);
            }
            if (waitPassengerGuide != null) {
                waitPassengerGuide.setOrderState(state);
            }
        } catch (Throwable e) {
            LogManager.logError(true, "setOrderState \u5f02\u5e38\uff01", log, e);
        }
    }

    /**
     * Only a real state change sets a new start time, so repeated calls with the same state keep
     * the original one. The value is stored under the order id, read back by
     * getRouteStartTime and removed in destroy.
     */
    private void recordRouteTime(int driverState) {
        if (routeInfo.getOrderState() != driverState) {
            long time = getRouteStartTime();
            // A set or stored start time is reused; only when none exists does the current time
            // become the start.
            if (time == 0L) {
                time = System.currentTimeMillis();
            }
            routeInfo.setStartTime(time);
            SpUtils.put(context, "amap_sctx_config", orderParams.orderId, Long.valueOf(time));
        }
    }

    /**
     * Handles 113 on the action thread. Outside state 3 it answers the push with error 3032 tagged
     * with its own data type.
     */
    private void handleRestoreChangeMessage(Message message) {
        if (orderParams.orderState == 3) {
            queryRouteBin(message);
        } else {
            sendErrorMessage(message, 3032, false, false, "fake_push_dt_restoreroute_changepoint");
            onError(3032, SCTXConfig.getErrorDetail(3032));
        }
    }

    /**
     * The start POI must pass DeviceUtils.isValidPoi, otherwise an AMapException is thrown after
     * only the car info has changed. The end POI is stored even when null, and the waypoint POIs
     * replace the manager's waypoints.
     */
    public void setOrderProperty(OrderProperty property, Poi startPoi, Poi endPoi, List<Poi> wayPoints)
            throws AMapException {
        checkBaseOrderProperty(property);
        String orderId = property != null ? property.getOrderId() : "";
        if (!DeviceUtils.isValidPoi(startPoi)) {
            LogManager.logWarn(true,
                    "setOrderProperty1\u8bbe\u7f6e\u5305\u542b\u8d77\u70b9\u3001\u7ec8\u70b9\u3001\u9014\u5f84\u70b9\u7684\u8ba2\u5355\u4fe1\u606f(POI\u7c7b\u578b\uff09\uff0c\u4e0a\u8f66\u70b9\u65e0\u6548\uff01",
                    LogEntry.create(new LogSource(orderId, 0),
                            new LogConfig(true, "DriverRouteController", "setOrderProperty")));
            throw new AMapException("\u4e0a\u8f66\u70b9\u65e0\u6548\uff0c\u8bf7\u8bbe\u7f6e\u6b63\u786e\u7684\u4e0a\u8f66\u70b9\uff01");
        }
        orderParams.startPoi = startPoi;
        orderParams.endPoi = endPoi;
        // Gives the pickup POI to the wait-passenger guide when there is one.
        setPickUpPoi(startPoi);
        if (waypointManager != null) {
            waypointManager.setWayPointPois(wayPoints);
        }
        initOrderProperty(property);
    }

    /**
     * Posts 100 with the reason in arg1 without removing pending ones, so each reason queued in a
     * burst is uploaded separately.
     */
    public void requestUploadOrderInfo(int reason) {
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = reason;
        sendUploadMessage(message, 0L, false);
    }

    /**
     * Runs on the upload thread and passes the reason from arg1 to netManager.
     */
    private void doUploadOrderInfo(Message message) {
        if (netManager == null) {
            return;
        }
        if (message == null) {
            return;
        }
        netManager.uploadOrderInfo(message.arg1);
    }

    /**
     * Takes effect only while the params hold an element, which initController creates; the
     * element is pushed to navigation at once.
     */
    public void setEhStrategy(String strategy) {
        try {
            if (orderParams.tsapiElement != null) {
                orderParams.tsapiElement.setEhStrategy(strategy);
                if (naviInstance != null) {
                    naviInstance.setOnlineCarHailingXML(orderParams.tsapiElement.toString());
                }
            }
        } catch (Throwable e) {
            LogManager.logError(true, "setEhStrategy \u5f02\u5e38\uff01", buildLogInfo("setEhStrategy", null), e);
        }
    }

    /**
     * Runs on the upload thread for 105 with the params that sendSelectRouteAction put in obj.
     */
    private void uploadSelectRouteAction(Message message) {
        if (netManager != null && message != null) {
            SelectRouteActionParams params = (SelectRouteActionParams) message.obj;
            if (params != null) {
                netManager.uploadSelectRouteAction(params);
            }
        }
    }

    /**
     * Sends the string through netManager; sendPushMessage uses it for the push messages it
     * builds.
     */
    public void sendCustomMessage(String content) {
        AbstractBasicNetManager basicNetManager = netManager;
        if (basicNetManager != null) {
            basicNetManager.sendMessage(content);
        }
    }

    /**
     * Takes the map from the view and gives the view the options before initController runs; the
     * view flag is set afterwards.
     */
    public DriverRouteController(Context context, RouteOverlayOptions options, SCTXNaviView view) {
        naviView = view;
        if (view != null) {
            aMap = view.getMap();
            naviView.setRouteOverlayOptions(options);
        }
        initController(context, aMap, options);
        orderParams.onNaviView = true;
    }

    /**
     * 112 queries the route only in pickup; other states answer with error 3025.
     */
    private void handlePickUpMessage(Message message) {
        if (orderParams.orderState == 1) {
            queryRouteBin(message);
        } else {
            sendErrorMessage(message, 3025, false, false);
        }
    }

    /**
     * Posts 105 after 100 ms without removing earlier ones, so each selection is uploaded; the
     * params mark the driver as the selector.
     */
    private void sendSelectRouteAction(String selectedRoute) {
        Message message = Message.obtain();
        message.what = 105;
        message.obj = buildSelectRouteParams(orderParams, false, selectedRoute, DeviceUtils.getTimeStamp(), null);
        sendUploadMessage(message, 100L, false);
    }

    /**
     * The element is updated and pushed, then a pickup with an accepted route recalculates so the
     * new type applies.
     */
    public void setPickupPointType(int type) {
        try {
            if (orderParams.tsapiElement != null) {
                orderParams.tsapiElement.setPickupPointType(type);
                if (naviInstance != null) {
                    naviInstance.setOnlineCarHailingXML(orderParams.tsapiElement.toString());
                }
            }
            if (orderParams.orderState == 1 && routeCalculated) {
                reCalculateRoute();
            }
        } catch (Throwable e) {
            LogManager.logError(true, "setPickupPointType \u5f02\u5e38\uff01", buildLogInfo("setPickupPointType", null), e);
        }
    }

    /**
     * Only stores orderParams.driverPosition, which is separate from the driverPosition field fed
     * by navigation, and logs a warning.
     */
    public void setDriverPosition(LatLng position) {
        LogManager.logWarn(true, "\u8c03\u7528\u4e86\u5e9f\u5f03\u7684\u65b9\u6cd5\uff0csetDriverPosition:" + position,
                LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState),
                        new LogConfig(true, "DriverRouteController", "setDriverPosition")));
        orderParams.driverPosition = position;
    }

    /**
     * Like the POI overload, but builds the POIs from coordinates and names; a null end leaves the
     * previous endPoi in place, and the waypoint coordinates replace the manager's waypoints.
     */
    public void setOrderProperty(OrderProperty property, LatLng start, LatLng end, String startName, String endName,
                                 List<LatLng> wayPoints) throws AMapException {
        checkBaseOrderProperty(property);
        String orderId = property != null ? property.getOrderId() : "";
        if (start == null) {
            LogManager.logWarn(true,
                    "setOrderProperty2 \u8bbe\u7f6e\u5305\u542b\u8d77\u70b9\u3001\u7ec8\u70b9\u3001\u9014\u5f84\u70b9\u5750\u6807\u7684\u8ba2\u5355\u4fe1\u606f, \u4e0a\u8f66\u70b9\u4e3a\u7a7a\uff01",
                    LogEntry.create(new LogSource(orderId, 0),
                            new LogConfig(true, "DriverRouteController", "setOrderProperty")));
            throw new AMapException("\u4e0a\u8f66\u70b9\u65e0\u6548\uff0c\u8bf7\u8bbe\u7f6e\u6b63\u786e\u7684\u4e0a\u8f66\u70b9");
        }
        Poi poi = new Poi(startName, start, null);
        orderParams.startPoi = poi;
        if (end != null) {
            orderParams.endPoi = new Poi(endName, end, null);
        }
        setPickUpPoi(poi);
        if (waypointManager != null) {
            waypointManager.setWayPointLatLngs(wayPoints);
        }
        initOrderProperty(property);
    }

    /**
     * Clears the selecting flag, selects the route and, outside state 2, starts navigation even if
     * the selection failed. A failure during selection cancels pending uploads and redraws (1004)
     * after 200 ms; a success in trip uploads the driver's choice.
     */
    public boolean selectRoute(String selectedRoute) {
        LogEntry log = LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState),
                new LogConfig(true, "DriverRouteController", "selectRoute"));
        StringBuilder builder = new StringBuilder();
        builder.append("\u9009\u62e9\u8def\u7ebf");
        if (naviInstance != null) {
            builder.append(", routeId:" + selectedRoute);
            boolean selecting = orderParams.selectRouteFlag;
            orderParams.selectRouteFlag = false;
            boolean success = NaviUtils.selectRoute(naviInstance, selectedRoute);
            StatisticHelper.recordSelectRoute(context, orderParams.orderId, orderParams.orderState,
                    orderParams.lastPosition, selectedRoute);
            if (orderParams.orderState != 2) {
                naviInstance.startNavi(orderParams.naviType);
                builder.append(",\u4e0d\u662f\u7b49\u5ba2\u72b6\u6001,\u76f4\u63a5\u5f00\u542f\u5bfc\u822a\uff0c");
            }
            if (!success && selecting && actionHandler != null) {
                uploadHandler.removeMessages(104);
                uploadHandler.removeMessages(1007);
                uploadHandler.removeMessages(103);
                LogManager.logWarn(true,
                        "selectRoute \u9009\u8def\u65f6\u7b97\u8def\u5931\u8d25\uff0c\u8bf7\u6c42\u66f4\u65b0\u8def\u7ebf\uff01",
                        log);
                sendUploadMessage(1004, 200L);
            }
            if (success) {
                LogManager.logInfo(true, builder.append("\uff0c\u6210\u529f\uff01").toString(), log);
                if (orderParams.orderState == 3) {
                    sendSelectRouteAction(selectedRoute);
                }
            } else {
                // Only the log tells whether the requested route was already current; the result
                // stays false.
                AMapNaviPath naviPath = naviInstance.getNaviPath();
                if (naviPath != null && TextUtils.equals(String.valueOf(naviPath.getPathid()), selectedRoute)) {
                    builder.append("\u9009\u62e9\u8def\u7ebf\u5f53\u524d\u8def\u7ebf\u76f8\u540c\uff0c\u4e0d\u9700\u8981\u5207\u6362\uff01");
                } else {
                    builder.append(", \u5931\u8d25! ");
                }
                LogManager.logWarn(true, builder.toString(), log);
            }
            return success;
        }
        LogManager.logWarn(true,
                builder.append(", \u5bfc\u822a\u672a\u521d\u59cb\u5316\uff0c\u4e0d\u6267\u884c\u5bfc\u822a\u7684\u4efb\u4f55\u64cd\u4f5c\uff01\uff01\uff01")
                        .toString(), log);
        return false;
    }

    /**
     * 111 queries only in trip; other states answer with error 3020 and isDTSelectRouteOnBoarding
     * true.
     */
    private void handleDestinationMessage(Message message) {
        if (orderParams.orderState == 3) {
            queryRouteBin(message);
        } else {
            sendErrorMessage(message, 3020, false, true);
        }
    }

    /**
     * Used the next time navigation starts.
     */
    public void setNaviType(int naviType) {
        orderParams.naviType = naviType;
    }

    /**
     * Records the mode even without an overlay, so an overlay created later starts in it.
     */
    public void switchToSctxMode() {
        try {
            StringBuilder logInfo = new StringBuilder();
            logInfo.append("controller切换到同显模式");
            naviMode = false;
            if (routeOverlay != null) {
                LogManager.logInfo(true, logInfo.toString(), buildLogInfo("change2SctxMode", null));
                routeOverlay.change2SctxMode();
            } else {
                logInfo.append(", mSCTXRouteOverlay为null！！");
                LogManager.logWarn(true, logInfo.toString(), buildLogInfo("change2SctxMode", null));
            }
        } catch (Throwable e) {
            LogManager.logError(true, "change2SctxMode 异常！", buildLogInfo("change2SctxMode", null), e);
        }
    }

    /**
     * 110 queries only for fromAMap orders; others get error 3017 with isDT true.
     */
    private void handleSharedMessage(Message message) {
        if (orderParams.fromAMap) {
            queryRouteBin(message);
        } else {
            sendErrorMessage(message, 3017, true, false);
        }
    }

    /**
     * Like the coordinate overload, but clears the manager's waypoints instead of replacing them.
     */
    public void setOrderProperty(OrderProperty property, LatLng start, LatLng end, String startName, String endName)
            throws AMapException {
        checkBaseOrderProperty(property);
        String orderId = property != null ? property.getOrderId() : "";
        if (start == null) {
            LogManager.logWarn(true,
                    " \u8bbe\u7f6e\u5305\u542b\u8d77\u70b9\u3001\u7ec8\u70b9\u5750\u6807\u7684\u8ba2\u5355\u4fe1\u606f, \u4e0a\u8f66\u70b9\u4e3a\u7a7a\uff01",
                    LogEntry.create(new LogSource(orderId, 0),
                            new LogConfig(true, "DriverRouteController", "setOrderProperty3")));
            throw new AMapException("\u4e0a\u8f66\u70b9\u65e0\u6548\uff0c\u8bf7\u8bbe\u7f6e\u6b63\u786e\u7684\u4e0a\u8f66\u70b9");
        }
        Poi poi = new Poi(startName, start, null);
        orderParams.startPoi = poi;
        if (end != null) {
            orderParams.endPoi = new Poi(endName, end, null);
        }
        setPickUpPoi(poi);
        if (waypointManager != null) {
            waypointManager.clear();
        }
        initOrderProperty(property);
    }

    /**
     * Passes a fixed string to enable and an empty string to disable.
     */
    public void setInnerOptRecordEnable(boolean enable) {
        if (naviInstance != null) {
            naviInstance.setInnerOptRecordEnable(enable ? "GXTBTKQ" : "");
        }
    }

    public void setForbidParkingAreaEnable(boolean enable) {
        if (forbidParkingCore != null) {
            forbidParkingCore.setEnable(enable);
        }
    }

    /**
     * Returns -3 when there is no view.
     */
    public int setCommonOverlayData(String data) {
        return naviView != null ? naviView.setCommonOverlayData(data) : -3;
    }

    /**
     * Stores the choice in ProxyConfig and recalculates; checkDeviateCurrentRouteSection later
     * replaces the stored info with an invalid one once the driver is far enough from the
     * intersection.
     */
    public void selectRouteIntersection(String intersection) {
        ProxyConfig.getInstance().selectRouteIntersection(intersection);
        reCalculateRoute();
        DriverLog.log(1, true, true, "DriverRouteController", orderParams.orderId, orderParams.orderState,
                "selectRouteIntersection", "\u8def\u53e3\u5207\u6362\u9009\u62e9\uff1a" + intersection);
    }

    /**
     * Null becomes default settings, and everything derived from them is reapplied at once.
     */
    public void setDriverSettings(DriverSettings settings) {
        driverConfig = settings == null ? new DriverSettings() : settings;
        applyDriverSettings();
    }

    public void setRouteConfig(RouteConfig config) {
        if (config == null) {
            routeConfig = new RouteConfig();
        } else {
            routeConfig = config;
        }
    }

    /**
     * Not range-checked: 0.5 sets the threshold at 1.5 times the limit, and 0 makes any speed
     * above the limit count.
     */
    public void setOverSpeedTolerance(float tolerance) {
        speedTolerance = tolerance;
    }

    /**
     * Throws AMapException for a null property or an empty order id, logging first; a valid
     * property also rebuilds the navigation car info.
     */
    private void checkBaseOrderProperty(OrderProperty property) throws AMapException {
        if (property == null) {
            LogManager.logError(true,
                    "\u8bbe\u7f6e\u8ba2\u5355\u4fe1\u606f\uff0c\u8ba2\u5355\u4fe1\u606f\u4e3a\u7a7a\uff01\uff01",
                    LogEntry.create(null,
                            new LogConfig(false, "DriverRouteController", "checkBaseOrderProperty")), null);
            throw new AMapException("\u8ba2\u5355\u4fe1\u606f\u4e3a\u7a7a\uff0c\u8bf7\u6b63\u786e\u8bbe\u7f6e\u8ba2\u5355\u4fe1\u606f");
        }
        if (TextUtils.isEmpty(property.getOrderId())) {
            LogManager.logError(true,
                    "\u8bbe\u7f6e\u8ba2\u5355\u4fe1\u606f\uff0c\u8ba2\u5355ID\u4e3a\u7a7a\uff01\uff01",
                    LogEntry.create(null,
                            new LogConfig(false, "DriverRouteController", "checkBaseOrderProperty")), null);
            throw new AMapException("\u8ba2\u5355ID\u4e3a\u7a7a\uff0c\u8bf7\u6b63\u786e\u8bbe\u7f6e\u8ba2\u5355\u4fe1\u606f");
        }
        setNaviCarInfo(property);
    }

    /**
     * Short form: replaces any pending message with the same code.
     */
    public void sendUploadMessage(int what, long delay) {
        Message msg = Message.obtain();
        msg.what = what;
        sendUploadMessage(msg, delay, true);
    }

    /**
     * Without a handler (after destroy) or with a null message nothing is sent.
     */
    public void sendUploadMessage(Message msg, long delay, boolean rmFormer) {
        Handler handler = this.uploadHandler;
        if (handler != null && msg != null) {
            if (rmFormer) {
                handler.removeMessages(msg.what);
            }
            if (delay > 0L) {
                this.uploadHandler.sendMessageDelayed(msg, delay);
            } else {
                this.uploadHandler.sendMessage(msg);
            }
        }
    }

    private void notifyRelayOrderClearState(int code, String detail) {
        if (relayOrderInfoCallback != null) {
            relayOrderInfoCallback.onRelayOrderInfoClearState(code, detail);
        }
    }

    /**
     * Keeps the user id of every type 0 entry in order; a null or empty list sets the field to
     * null.
     */
    private void updateWaypointUserIds(List<WayPointInfo> wayPointInfos) {
        try {
            if (wayPointInfos != null && wayPointInfos.size() > 0) {
                waypointUserIds = new ArrayList<>(wayPointInfos.size());
                for (WayPointInfo info : wayPointInfos) {
                    if (info != null && info.getType() == 0) {
                        waypointUserIds.add(info.getUserId());
                    }
                }
            } else {
                waypointUserIds = null;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Stored in the element and pushed to navigation at once.
     */
    public void setHistoryPoints(List<SCTXTraceLocation> points) {
        try {
            LogManager.logInfo(true, "\u8c03\u7528\u8bbe\u7f6e\u5386\u53f2\u70b9\u63a5\u53e3",
                    buildLogInfo("setHistoryPoints", null));
            if (orderParams.tsapiElement != null) {
                orderParams.tsapiElement.setHistoryPoints(points);
                if (naviInstance != null) {
                    naviInstance.setOnlineCarHailingXML(orderParams.tsapiElement.toString());
                }
            }
        } catch (Throwable e) {
            LogManager.logError(true, "setHistoryPoints \u5f02\u5e38\uff01", buildLogInfo("setHistoryPoints", null), e);
        }
    }

    /**
     * Builds everything in a fixed order: core and proxy setup, options and context, the three
     * worker threads and their handlers, networking, navigation and its relay, waypoints, route
     * info and the helpers. An exception is logged and leaves every later field unset.
     */
    private void initController(Context context, AMap map, RouteOverlayOptions options) {
        try {
            CoreInitializer.init(1000, true, 0, 0);
            ProxyConfig.getInstance().init(context);
            this.aMap = map;
            if (options == null) {
                this.routeOptions = new RouteOverlayOptions();
            } else {
                this.routeOptions = options;
            }
            if (context != null) {
                this.context = context.getApplicationContext();
            }
            orderParams.tsapiElement = new TsapiElement();
            // Each thread is started before getLooper, which waits until the looper exists.
            actionThread = new ActionHandlerThread("DriverControllerActionThread");
            actionThread.start();
            uploadThread = new UploaderHandlerThread("DriverControllerUploadThread");
            uploadThread.start();
            actionHandler = new ActionHandler(actionThread.getLooper());
            uploadHandler = new UploaderHandler(uploadThread.getLooper());
            // netManager receives the controller and the requester's callback before any order is
            // set.
            netManager = NetManager.getInstance();
            netManager.setController(this);
            netRequester = new NetRequester(this);
            netManager.setCallback(netRequester.getCallback());
            taskThread = new TaskHandlerThread("DriverControllerTaskThread");
            taskThread.start();
            taskHandler = new TaskHandler(taskThread.getLooper());
            overSpeedHandler = new OverSpeedHandler();
            naviInstance = AMapNavi.getInstance(this.context);
            // Navigation starts with the multiple-route mode held in orderParams;
            // setDriverSettings can change it later.
            naviInstance.setMultipleRouteNaviMode(orderParams.multipleRouteMode);
            naviInstance.setNaviResourceProxy(new ImageResourceProxy());
            routeListener = new RouteManagerListener();
            naviHelper = new NaviEventRelay(naviInstance, routeListener, orderParams);
            waypointManager = new WayPointManager(null);
            routeInfo = RouteInfoManager.createRouteInfo();
            // A positive interval from the options replaces the default position upload interval;
            // setDriverSettings overwrites it again.
            if (this.routeOptions != null && this.routeOptions.getIntervalUploadDriverPosition() > 0) {
                orderParams.positionUploadInterval = this.routeOptions.getIntervalUploadDriverPosition();
            }
            if (this.aMap != null) {
                if (this.routeOptions != null && this.routeOptions.getInfoWindowAdapter() != null) {
                    infoWindowAdapter = this.routeOptions.getInfoWindowAdapter();
                } else {
                    // Without a custom adapter, the listener supplies the info window.
                    infoWindowAdapter = routeListener;
                }
                this.aMap.setInfoWindowAdapter(infoWindowAdapter);
            }
            NaviUtils.init(this.context, orderParams.orderId, orderParams.orderState);
            forbidParkingCore = new ForbidParkingAreaCore(context, map, naviInstance);
            // The guide exists only when its render options are present and enabled.
            if (this.routeOptions != null && this.routeOptions.getWaitPassengerGuideRenderOptions() != null
                    && this.routeOptions.getWaitPassengerGuideRenderOptions().isEnable()) {
                waitPassengerGuide = new WaitPassengerGuide(context,
                        this.routeOptions.getWaitPassengerGuideRenderOptions(), this);
            }
            historyAccidentCore = new HistoryAccidentCore(context, naviInstance);
        } catch (Throwable e) {
            LogManager.logError(true, "\u521d\u59cb\u5316\u51fa\u9519\uff01",
                    LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState),
                            new LogConfig(false, "DriverRouteController", "init")), e);
        }
    }

    /**
     * Records the mode even without an overlay, so an overlay created later starts in it.
     */
    public void switchToNaviMode() {
        try {
            StringBuilder logInfo = new StringBuilder();
            logInfo.append("controller切换到导航模式");
            naviMode = true;
            if (routeOverlay != null) {
                LogManager.logInfo(true, logInfo.toString(), buildLogInfo("change2NaviMode", null));
                routeOverlay.change2NaviMode();
            } else {
                logInfo.append(", mSCTXRouteOverlay为null！！");
                LogManager.logWarn(true, logInfo.toString(), buildLogInfo("change2NaviMode", null));
            }
        } catch (Throwable e) {
            LogManager.logError(true, "change2NaviMode 异常！", buildLogInfo("change2NaviMode", null), e);
        }
    }

    /**
     * Null is ignored. A successful removal recalculates after 100 ms; a failed one only logs.
     */
    public void removeWayPoint(LatLng position) {
        if (position == null) {
            return;
        }
        LogConfig config = new LogConfig(true, "DriverRouteController", "removeWayPoint");
        LogEntry log = LogEntry.create(new LogSource(orderParams.orderId, orderParams.orderState), config);
        StringBuilder builder = new StringBuilder();
        builder.append("\u4e3b\u52a8\u79fb\u9664\u9014\u7ecf\u70b9: " + position);
        if (waypointManager != null) {
            if (waypointManager.removeWayPoint(position)) {
                LogManager.logInfo(true, builder.append(",\u6210\u529f\u3002\u53d1\u8d77\u7b97\u8def").toString(),
                        log);
                sendActionMessage(106, 100L);
            } else {
                LogManager.logWarn(true, builder.append(", \u5931\u8d25\uff01\uff01\uff01").toString(), log);
            }
        } else {
            LogManager.logWarn(true,
                    builder.append(", mWayPointManager\u4e3anull,\u4e0d\u6267\u884c\u64cd\u4f5c\uff01\uff01").toString(),
                    log);
        }
    }

    /**
     * Stored for handleStatePickUp's choice of calculation and passed to the view.
     */
    public void setDriverRole(int role) {
        try {
            if (orderParams != null) {
                orderParams.driverRole = role;
            }
            if (naviView != null) {
                naviView.setDriverRole(role);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Runs on the action thread for 106 (forward true) and 107 (forward false). It forgets the
     * arrived waypoint, sets the first-on-board flag in trip and calls NaviUtils.calculateRoute
     * with nearby mode on unless the settings turn it off.
     */
    private void doCalculateRoute(boolean forward) {
        arrivedWayPoint = null;
        DriverSettings settings = this.driverConfig;
        boolean nearbyMode;
        if (settings != null && !settings.isNearbyMode()) {
            nearbyMode = false;
        } else {
            nearbyMode = true;
        }
        if (orderParams.orderState == 3) {
            // 记录是否为上车后的首次算路
            Boolean firstOnBoard = (Boolean) SpUtils.get(context, "amap_sctx_config", firstOnBoardKey, Boolean.TRUE);
            Boolean notFirst = Boolean.FALSE;
            // The flag is absent at first and read as TRUE, so the first trip calculation sends 1
            // and stores FALSE, and later ones send 0.
            if (firstOnBoard == notFirst) {
                orderParams.tsapiElement.setFirstOnBoard(0);
            } else {
                SpUtils.put(context, "amap_sctx_config", firstOnBoardKey, notFirst);
                orderParams.tsapiElement.setFirstOnBoard(1);
            }
            // The element is pushed before calculating so the request carries the flag.
            if (naviInstance != null) {
                naviInstance.setOnlineCarHailingXML(orderParams.tsapiElement.toString());
            }
        }
        DriverLog.log(1, true, true, "DriverRouteController", orderParams.orderId, orderParams.orderState,
                "doCalculateRoute", "\u53d1\u8d77\u7b97\u8def 1 " + nearbyMode);
        NaviUtils.calculateRoute(this.naviInstance, orderParams, waypointManager, this, forward, nearbyMode);
    }

    /**
     * Positions with latitude or longitude of exactly 0.0 are dropped. The car is redrawn for
     * every position, but uploads are throttled. They go every 3000 ms during the first 60 s after
     * startTime or after arrival, and every positionUploadInterval ms otherwise. With 10000 and
     * positions 4 s apart, every third position is uploaded.
     */
    private void uploadPosition(float bearing, LatLng position, int index, boolean matchNaviPath, boolean matchPath,
                                float speed) {
        try {
            if (position.latitude == 0.0 || position.longitude == 0.0) {
                return;
            }
            if (routeInfo == null) {
                routeInfo = RouteInfoManager.createRouteInfo();
            }
            // The car is redrawn before the throttle check, so drawing is not limited by the
            // upload interval.
            updateOverlayPosition(bearing, position, index, matchNaviPath, matchPath, speed);
            long currentTimeMillis = System.currentTimeMillis();
            int interval = currentTimeMillis - orderParams.startTime < 60000L || orderParams.reachedEnd
                    ? 3000 : orderParams.positionUploadInterval;
            if (currentTimeMillis - orderParams.lastRequestTime >= interval) {
                // Bearing and position are written again right before the upload is queued.
                routeInfo.setBearing(bearing);
                routeInfo.setCarPosition(position);
                sendUploadMessage(103, 0L);
                orderParams.lastRequestTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            LogManager.logError(true, "uploadPosition \u5f02\u5e38\uff01", buildLogInfo("uploadPosition", null), e);
        }
    }

    /**
     * A different map, or null, destroys the current overlay. A non-null map gets the info window
     * adapter, a new overlay with the driver settings and the current route drawn at once.
     */
    public void setMap(AMap map) {
        if (this.aMap != map) {
            if (routeOverlay != null) {
                routeOverlay.destroy();
                routeOverlay = null;
            }
            this.aMap = map;
            if (map != null) {
                if (routeOptions != null && routeOptions.getInfoWindowAdapter() != null) {
                    this.aMap.setInfoWindowAdapter(routeOptions.getInfoWindowAdapter());
                } else {
                    this.aMap.setInfoWindowAdapter(routeListener);
                }
                LatLng startLatLng = null;
                if (orderParams.startPoi != null) {
                    startLatLng = orderParams.startPoi.getCoordinate();
                }
                LatLng endLatLng = null;
                if (orderParams.endPoi != null) {
                    endLatLng = orderParams.endPoi.getCoordinate();
                }
                routeOverlay = new SCTXRouteOverlay(context, this.aMap, routeOptions, startLatLng, endLatLng,
                        routeListener, true, orderParams.onNaviView, orderParams.active);
                initOverlayDisplay();
                // While waiting, the route points are emptied first so no route is drawn.
                if (orderParams.orderState == 2) {
                    routeInfo.setRoutePoints(new ArrayList<>());
                }
                routeOverlay.drawRoute(routeInfo, true, orderParams.waitPassengerMode, orderParams.reachedEnd);
                refreshOverlayWayPoints();
                BasePointOverlay overlay = routeOverlay.getCarOverlay();
                if (overlay != null) {
                    overlay.showInfoWindow();
                }
            }
        }
    }

    /**
     * The push message id comes from obj, or "" when obj is empty or not a string; it and the
     * message code go to netManager.queryRouteBin.
     */
    private void queryRouteBin(Message message) {
        int what = message.what;
        if (netManager != null) {
            String messageId;
            try {
                Object obj = message.obj;
                if (obj != null) {
                    messageId = (String) obj;
                } else {
                    messageId = "";
                }
            } catch (Throwable e) {
                messageId = "";
            }
            DriverLog.log(1, true, true, "DriverRouteController", orderParams.orderId, orderParams.orderState,
                    "doQueryRouteBinByOrderId",
                    "\u5f00\u59cb\u9001\u9a7e\uff1a\u8def\u7ebf\u8fd8\u539f pushCmdId is " + messageId);
            netManager.queryRouteBin(messageId, what);
        }
    }

    public void setRouteStartTime(long time) {
        orderParams.routeStartTime = time;
    }

    private void removeActionMessages(int what) {
        if (actionHandler == null) {
            return;
        }
        actionHandler.removeMessages(what);
    }

    public void sendTaskMessage(int what, long delay) {
        Message msg = Message.obtain();
        msg.what = what;
        sendTaskMessage(msg, delay, true);
    }

    /**
     * Posting errors are logged; without a handler (after destroy) nothing is posted.
     */
    public void sendTaskMessage(Message msg, long delay, boolean rmFormer) {
        try {
            if (taskHandler == null) {
                return;
            }
            if (rmFormer) {
                taskHandler.removeMessages(msg.what);
            }
            if (delay > 0L) {
                taskHandler.sendMessageDelayed(msg, delay);
            } else {
                taskHandler.sendMessage(msg);
            }
        } catch (Throwable e) {
            LogManager.logError(true, "sendTaskMessage \u5f02\u5e38\uff01", buildLogInfo("changeUserStatus", null), e);
        }
    }

    /**
     * Null is ignored with a warning, and a missing order id or start position throws. With
     * routeInfo present, the info is stored, order info (reason 4) and position are uploaded and
     * statistics recorded.
     */
    public void setRelayOrderInfo(SCTXRelayOrderInfo info) throws AMapException {
        LogSource source = new LogSource(orderParams.orderId, orderParams.orderState);
        LogConfig config = new LogConfig(true, "DriverRouteController", "setRelayOrderInfo");
        if (info == null) {
            LogManager.logWarn(true, "\u8bbe\u7f6e\u7a7a\u7684\u63a5\u529b\u5355\u4fe1\u606f",
                    LogEntry.create(source, config));
            return;
        }
        if (TextUtils.isEmpty(info.getOrderId()) || info.getStartPosition() == null) {
            LogManager.logWarn(true, "\u63a5\u529b\u5355\u8ba2\u5355\u4fe1\u606f, \u8bbe\u7f6e\u6709\u8bef!!",
                    LogEntry.create(source, config));
            throw new AMapException("\u65e0\u6548\u7684\u53c2\u6570 - IllegalArgumentException");
        }
        LogManager.logInfo(true, "\u8bbe\u7f6e\u63a5\u529b\u5355\u4fe1\u606f", LogEntry.create(source, config));
        if (routeInfo != null) {
            routeInfo.setRelayOrderInfo(info);
            requestUploadOrderInfo(4);
            orderParams.relayOrderSet = true;
            sendUploadMessage(103, 0L);
            StatisticHelper.recordRelayOrder(context, orderParams.orderId, orderParams.orderState,
                    orderParams.lastPosition, info);
        }
    }

    /**
     * Refuses in states 0 and 4, and while waiting for a type 0 order whose wait mode is not 0;
     * each refusal records error 5001.
     */
    public boolean canChangeToNaviMode() {
        boolean can = true;
        if (orderParams.orderState == 0
                || orderParams.orderState == 4) {
            LogManager.logWarn(true, "当前订单状态不允许切换到导航模式，当前订单状态：" + orderParams.orderState,
                    buildLogInfo("canChangeView2NaviMode", null));
            can = false;
        } else if (orderParams.orderType == 0 && orderParams.orderState == 2
                && orderParams.waitPassengerMode != 0) {
            LogManager.logWarn(true, "等客状态下非显示接客路线，不允许切换到导航模式，当前等客模式：" + orderParams.waitPassengerMode,
                    buildLogInfo("canChangeView2NaviMode", null));
            can = false;
        }

        if (!can) {
            StatisticHelper.recordError(context, orderParams.orderId,
                    orderParams.orderType, orderParams.orderState, 5001,
                    SCTXConfig.getErrorDetail(5001), driverPosition, true);
        }

        return can;
    }

    public void setRelayOrderInfoCallback(DriverRouteManager.RelayOrderInfoCallback relayOrderInfoCallback) {
        this.relayOrderInfoCallback = relayOrderInfoCallback;
    }

    /**
     * The guide, if any, gets the callback too.
     */
    public void setPickUpPointCallback(DriverRouteManager.DriverOnPickUpPointCallback pickUpPointCallback) {
        this.pickUpPointCallback = pickUpPointCallback;
        if(waitPassengerGuide != null){
            waitPassengerGuide.setCallback(pickUpPointCallback);
        }
    }

    public void removeRouteRefreshCallback(RouteRefreshCallback callback) {
        if(routeRefreshCallbacks != null && callback != null && routeRefreshCallbacks.contains(callback)){
            routeRefreshCallbacks.remove(callback);
        }
    }

    /**
     * Mode 1 keeps every type 0 passenger; any other mode keeps only the first. With three type 0
     * entries, mode 1 gives three ids and mode 0 gives one. The overlay gets the list, and a null
     * or empty result also removes the passenger markers.
     */
    protected void updatePassengerIds(List<WayPointInfo> wayPointInfos) {
        try {
            if (wayPointInfos != null && wayPointInfos.size() > 0) {
                carSharingUserIds = new ArrayList<>(wayPointInfos.size());
                int mode = this.routeOptions.getCarSharingPassengerPositionViewMode();
                for (WayPointInfo wayPoint : wayPointInfos) {
                    if (wayPoint != null && wayPoint.getType() == 0) {
                        if (1 == mode) {
                            carSharingUserIds.add(wayPoint.getUserId());
                        } else {
                            carSharingUserIds.add(wayPoint.getUserId());
                            break;
                        }
                    }
                }
            } else {
                carSharingUserIds = null;
            }
            if (routeOverlay != null) {
                routeOverlay.setPassengerIds(carSharingUserIds);
            }
            if (routeOverlay != null
                    && (carSharingUserIds == null || carSharingUserIds.size() == 0)) {
                routeOverlay.removePassengerMarkers();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Empty data throws. The query is sent as request 3001 with data type "0_6"; when building it
     * fails, for example without a start or end POI, nothing is sent.
     */
    public void sendSelectRouteData(String response) throws AMapException {
        if (TextUtils.isEmpty(response)) {
            throw new AMapException("设置的路线数据为空，请检查数据");
        }

        SelectRouteQuery query = buildRouteQuery(response);

        if (query != null) {
            Bundle extras = new Bundle();
            extras.putString("p_dataType", "0_6");
            this.netManager.sendRequest(3001,
                    query, false, 0L,
                    extras);
        }
    }

    /**
     * Runs on the action thread for 109, which handleStatePickUp posts for driver role 1.
     */
    private void calcRouteAfterSelect(boolean frontEnd) {
        NaviUtils.calculateDriverRoleRoute(naviInstance, this.orderParams,
                this, frontEnd);
    }

    /**
     * 设置乘客信息回调
     *
     * @param enablePositionChange  : 是否接收顺风车乘客信息
     * @param passengerInfoCallback
     */
    public void setCarSharingCallback(boolean enablePositionChange,
                                      DriverRouteManager.PassengerInfoCallback passengerInfoCallback) {
        // Enabling requests passenger positions once after 100 ms, sharing the once-only flag with
        // pickup.
        carSharingEnabled = enablePositionChange;
        this.passengerInfoCallback = passengerInfoCallback;

        if (enablePositionChange && !passengerPositionSent) {
            passengerPositionSent = true;
            sendUploadMessage(101, 100L);
        }
    }

    public void notifyPassengerPosition(LatLng latLng) {
        if (this.passengerInfoCallback != null && this.carSharingEnabled) {
            this.passengerInfoCallback.onPassengerPositionChange(latLng);
        }
    }

    /**
     * The main order's location comes first when present, then each sub-order's; nothing is
     * delivered when neither exists.
     */
    public void notifyCarSharingPassengers(UserInfoQuery userInfoQuery) {
        if (this.passengerInfoCallback != null && this.carSharingEnabled) {
            List<CarSharingUserInfo> datas = new ArrayList<>();
            if (userInfoQuery != null && userInfoQuery.location != null) {
                CarSharingUserInfo data = new CarSharingUserInfo();
                data.setLocation(userInfoQuery.location);
                data.setSubOrderId(userInfoQuery.subOrderId);
                datas.add(data);
            }
            if (userInfoQuery != null && userInfoQuery.subOrders != null
                    && userInfoQuery.subOrders.size() > 0) {
                for (SubOrderUserInfo info : userInfoQuery.subOrders) {
                    CarSharingUserInfo data = new CarSharingUserInfo();
                    data.setLocation(info.getLocation());
                    data.setSubOrderId(info.getSubOrderId());
                    datas.add(data);
                }
            }
            if (datas.size() > 0) {
                this.passengerInfoCallback
                        .onCarSharingPassengerPositionChange(datas);
            }
        }
    }

    public void setRouteCallback(DriverRouteManager.DriverRouteCallback callback) {
        routeCallback = callback;
    }

    public void setSelectRouteListener(DriverRouteManager.OnSelectRouteListener selectRouteListener){
        this.selectRouteListener = selectRouteListener;
    }

    public void setRestoreRouteListener(DriverRouteManager.OnRestoreRouteListener restoreRouteListener){
        this.restoreRouteListener = restoreRouteListener;
    }

    /**
     * Reports the render state for the current order state, mapped by mapStateToRenderState.
     */
    public void uploadRenderState(Message msg) {
        // Runs on the action thread for 114; the message id comes from RenderData in obj and is
        // null for the empty message that scheduleRenderStateUpload posts.
        RenderData data = (RenderData) msg.obj;
        String messageId = data != null ? data.getMessageId() : null;

        if (this.netManager != null) {
            int renderState = mapStateToRenderState(orderParams.orderState);
            netManager.uploadRenderState(messageId, renderState, orderParams.orderId);
        }
    }

    /**
     * Redraws only for a path-matched position or when 3000 ms have passed since
     * routeInfo.getPositionUpdateTime(); the elapsed time becomes the animation duration and
     * path-matched positions are not animated. When computeMidPosition has just sent a midpoint,
     * the real position follows 50 ms later.
     */
    private void updateOverlayPosition(float carBearing,
                                       LatLng position, int index, boolean matchNaviPath,
                                       boolean matchPath, float speed) {
        try {
            if (aMap != null && routeOverlay != null) {
                long duration = System.currentTimeMillis()
                        - routeInfo.getPositionUpdateTime();
                if (duration >= 3000L || matchPath) {
                    boolean animationDelay = computeMidPosition(matchPath, position, index, matchNaviPath);
                    routeInfo.setBearing(carBearing);
                    routeInfo.setCarPosition(position);
                    routeInfo.setCarPointIndex(index);
                    routeInfo.setMatchNaviPath(matchNaviPath);
                    routeInfo.setSpeed(speed);
                    Bundle bundle = new Bundle();
                    bundle.putInt("animationDuration", (int) duration);
                    bundle.putBoolean("isDoAnimate", !matchPath);
                    netRequester.sendMessage(
                            10001,
                            bundle, true, animationDelay ? 50L : 0L);
                }
            }
        } catch (Throwable e) {
            LogManager.logError(true,
                    "updateSCTXRouteOverlayPosition 异常！", buildLogInfo("updateSCTXRouteOverlayPosition", null), e);
        }
    }

    // 同一路线点上时先移动到上次位置与当前位置的中点
    private boolean computeMidPosition(boolean matchPath, LatLng position, int index, boolean matchNaviPath) {
        // For a path-matched position on the same route point index as the previous one, the car
        // first jumps to the midpoint: from (30.000, 120.000) to (30.002, 120.004) it goes to
        // (30.001, 120.002), then 50 ms later to the new point. Returns false in every other case,
        // including when no previous position exists.
        if (!matchPath) {
            return false;
        }
        if (routeInfo != null && routeInfo.getCarPosition() != null) {
            if (index != routeInfo.getCarPointIndex()) {
                return false;
            }
            double midLat = (position.latitude + routeInfo.getCarPosition().latitude) / 2.0;
            double midLon = (position.longitude + routeInfo.getCarPosition().longitude) / 2.0;
            routeInfo.setCarPosition(new LatLng(midLat, midLon));
            routeInfo.setMatchNaviPath(matchNaviPath);
            Bundle bundle = new Bundle();
            bundle.putInt("animationDuration", 0);
            bundle.putBoolean("isDoAnimate", !matchPath);
            netRequester.sendMessage(
                    10001,
                    bundle, true, 0L);
            return true;
        }
        return false;
    }

    /**
     * The push id comes from obj, or stays empty so sendPushMessage makes a new one; failures are
     * swallowed.
     */
    private void sendErrorMessage(Message msg, int errorCode,
                                  boolean isDT, boolean isDTSelectRouteOnBoarding) {
        try {
            String messageId = "";
            if (msg != null && msg.obj != null) {
                messageId = (String) msg.obj;
            }

            sendPushMessage(errorCode, "", isDT, 1, messageId,
                    isDTSelectRouteOnBoarding);
        } catch (Throwable th) {
        }
    }

    /**
     * Same as the overload above but passes a data type along with the push.
     */
    private void sendErrorMessage(Message msg, int errorCode,
                                  boolean isDT, boolean isDTSelectRouteOnBoarding, String dataType) {
        try {
            String messageId = "";
            if (msg != null && msg.obj != null) {
                messageId = (String) msg.obj;
            }

            sendPushMessage(errorCode, "", isDT, 1, messageId,
                    isDTSelectRouteOnBoarding, dataType);
        } catch (Throwable th) {
        }

    }

    /**
     * Replaces the adapter now and for later setNaviView calls.
     */
    public void setInfoWindowAdapter(AMap.InfoWindowAdapter infoWindowAdapter) {
        this.infoWindowAdapter = infoWindowAdapter;
        if (aMap != null) {
            aMap.setInfoWindowAdapter(infoWindowAdapter);
        }
    }

    /**
     * Nearby mode is on unless the settings turn it off; car info, routeCalculated and labelId are
     * passed to NaviUtils.startNavi, and errors are logged.
     */
    public void startNavi(Context context, INaviInfoCallback callback, DriverRouteManager.NaviParams params) {
        try {
            DriverSettings settings = this.driverConfig;
            boolean nearbyMode = settings == null || settings.isNearbyMode();
            NaviUtils.startNavi(context, callback, params, naviInstance, orderParams, waypointManager, nearbyMode,
                    carInfo, routeCalculated, labelId);
        } catch (Throwable e) {
            LogManager.logError(true, "", buildLogInfo("startNavi", null), e);
        }
    }

    public boolean selectRoute(long pathId) {
        return selectRoute(String.valueOf(pathId));
    }

    /**
     * Only for type 1 orders with a user id. The first waypoint matching both user and type is
     * removed; then that user's item is removed from orderParams.waypoints for type 1, or marked
     * status 1 otherwise. A recalculation follows even when nothing matched.
     */
    public void changeUserStatus(String userId, int type) {
        try {
            if (TextUtils.isEmpty(userId) || orderParams.orderType != 1) {
                return;
            }
            List<Waypoint> wayPoints = waypointManager != null ? waypointManager.getWayPoints() : null;
            if (wayPoints != null && wayPoints.size() > 0) {
                int index = -1;
                for (int i = 0; i < wayPoints.size(); i++) {
                    WayPointInfo info = wayPoints.get(i);
                    if (userId.equals(info.getUserId()) && info.getType() == type) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    wayPoints.remove(index);
                    List<WaypointItem> items = orderParams.waypoints;
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < orderParams.waypoints.size(); i++) {
                            WaypointItem item = orderParams.waypoints.get(i);
                            if (userId.equals(item.getUserId())) {
                                if (type == 1) {
                                    orderParams.waypoints.remove(item);
                                    break;
                                }
                                item.setStatus(1);
                                break;
                            }
                        }
                    }
                }
            }
            sendActionMessage(106, 100L);
        } catch (Exception e) {
            LogManager.logError(true, "changeUserStatus \u5f02\u5e38\uff01", buildLogInfo("changeUserStatus", null), e);
        }
    }

    public void sendActionMessage(int what, long delay) {
        Message msg = Message.obtain();
        msg.what = what;
        sendActionMessage(msg, delay, true);
    }

    /**
     * Logs the start of calculation (106) and route query (102). With rmFormer, a pending message
     * with the same code is removed first, so only the latest stays queued.
     */
    public void sendActionMessage(Message msg, long delay,
                                  boolean rmFormer) {
        if (actionHandler == null) {
            return;
        }
        if (msg != null
                && (msg.what == 106 || msg.what == 102)) {
            LogManager.logInfo(
                    true,
                    msg.what == 106 ? "开始算路" : "开始路线还原",
                    LogEntry.create(
                            new LogSource(orderParams.orderId,
                                    orderParams.orderState),
                            new LogConfig(false,
                                    "DriverRouteController",
                                    "sendActionMessage")));
        }
        if (rmFormer) {
            actionHandler.removeMessages(msg.what);
        }
        if (delay > 0L) {
            actionHandler.sendMessageDelayed(msg, delay);
        } else {
            actionHandler.sendMessage(msg);
        }
    }

    /**
     * 103 sends position only, 104 route only, and 1007 both.
     */
    private void sendUploadState(boolean sendPosition, boolean sendRoute) {
        if (netManager != null) {
            netManager.uploadDriverInfo(sendPosition, sendRoute);
        }
    }

    /**
     * A new view also brings its map and overlay options, with defaults when the view has none.
     * Null detaches: the overlay is destroyed and the map cleared. onNaviView is set on any change.
     */
    public void setNaviView(SCTXNaviView sctxRouteView) {
        if (naviView != sctxRouteView) {
            orderParams.onNaviView = true;
            if (sctxRouteView != null) {
                aMap = sctxRouteView.getMap();

                routeOptions = sctxRouteView.getRouteOverlayOptions();

                // 如果用户设置的参数为null，则使用默认的routeOptions.
                if (routeOptions == null) {
                    routeOptions = new RouteOverlayOptions();
                }

                // The overlay is created on the new map or has its markers moved, then the
                // waypoints are refreshed.
                initRouteOverlay();
                // 刷新marker数据
                refreshOverlayWayPoints();

                if (routeOverlay != null) {
                    routeOverlay.setDriverPosition(driverPosition);
                }
                routeOverlay.drawRoute(routeInfo, true, orderParams.waitPassengerMode, orderParams.reachedEnd);

                if (aMap != null) {
                    aMap.setInfoWindowAdapter(infoWindowAdapter);
                }
            } else {
                if (aMap != null) {
                    if (routeOverlay != null) {
                        // 清除所有的覆盖物
                        routeOverlay.destroy();
                        routeOverlay = null;
                    }
                }
                if (naviView != null) {
                    naviView.changeViewMode(0);
                    naviView.setRouteOverlayVisible(false);
                }
                // After detaching there is no map, so route drawing and overlay creation are
                // skipped until a view or map arrives.
                aMap = null;
            }

            naviView = sctxRouteView;
            if (sctxRouteView != null) {
                sctxRouteView.setRouteOverlayVisible(true);
            }
        }
    }

    /**
     * Reports the error to the callback and statistics first, then sends the push; an empty
     * message id gets a random UUID.
     */
    public void sendPushMessage(int code, String orderId,
                                boolean isDt, int responseType, String messageId,
                                boolean isDTSelectRouteOnBoarding, String dataType) {

        String errorDetail = SCTXConfig.getErrorDetail(code);

        onError(code, errorDetail);

        String pushMessageId = TextUtils.isEmpty(messageId) ? UUID.randomUUID().toString() : messageId;
        Bundle bundle = new Bundle();
        bundle.putBoolean("selectRouteOnBoardByPassengerSelf", isDTSelectRouteOnBoarding);
        bundle.putString("dataType", dataType);
        sendCustomMessage(PushMessageBuilder
                .buildPush(orderId, pushMessageId, responseType, code, errorDetail, null, isDt,
                        orderParams.orderState, bundle));
    }

    public void sendPushMessage(int code, String orderId,
                                boolean isDt, int responseType, String messageId,
                                boolean isDTSelectRouteOnBoarding) {

        sendPushMessage(code, orderId, isDt, responseType, messageId, isDTSelectRouteOnBoarding, null);
    }

    /**
     * timestamp is taken now while actionTime comes from the caller; selectorType is 0 for a
     * passenger, whose position is added, and 1 for the driver.
     */
    public static SelectRouteActionParams buildSelectRouteParams(
            DriverParams orderParams, boolean isPassenger, String selectedRouteId,
            String actionTime, LatLng passengerPosition) {
        LogEntry log = LogEntry.create(
                new LogSource(orderParams.orderId, orderParams.orderState),
                new LogConfig(false, "DriverRouteController", "buildSelectRouteActionUploadParams"));
        SelectRouteActionParams params = new SelectRouteActionParams();
        params.orderId = orderParams.orderId;
        params.orderType = orderParams.orderType;
        params.orderState = orderParams.orderState;
        params.timestamp = DeviceUtils.getTimeStamp();
        params.position = orderParams.lastPosition;
        params.routeId = selectedRouteId;
        params.actionTime = actionTime;
        if (isPassenger) {
            params.selectorType = 0;
            params.passengerPosition = passengerPosition;
            LogManager.logInfo(true, "生成选路事件param请求参数，乘客", log);
        } else {
            params.selectorType = 1;
            LogManager.logInfo(true, "生成选路事件param请求参数，司机", log);
        }
        return params;
    }

    /**
     * Errors thrown by the callback are logged; statistics are recorded in every case.
     */
    public void onError(int errorCode, String errorInfo) {
        try {
            if (routeCallback != null) {
                routeCallback.onError(errorCode, errorInfo);
            }
        } catch (Throwable e) {
            LogManager.logError(true, "onError 异常！", buildLogInfo("onError", e.getMessage()), e);
        }
        StatisticHelper.recordError(context,
                orderParams.orderId, orderParams.orderType,
                orderParams.orderState,
                errorCode, errorInfo, orderParams.lastPosition, true);
    }

    /**
     * The log source is null when there are no params.
     */
    private LogEntry buildLogInfo(String methodName, String info) {
        LogSource source = null;
        if (orderParams != null) {
            source = new LogSource(orderParams.orderId,
                    orderParams.orderState);
        }

        LogConfig config = new LogConfig(false, "DriverRouteController",
                methodName);
        if (!TextUtils.isEmpty(info)) {
            config.setDetail(info);
        }
        return LogEntry.create(source, config);
    }

    public void setForbidParkingAreaOptions(ForbidParkingAreaOptions options) {
        if (forbidParkingCore != null) {
            forbidParkingCore.setOptions(options);
        }
    }

    public void setForbidParkingAreaListener(ForbidParkingAreaListener listener) {
        if (forbidParkingCore != null) {
            forbidParkingCore.setListener(listener);
        }
    }

    public void setHistoryAccidentListener(HistoryAccidentListener listener) {
        if (historyAccidentCore != null) {
            historyAccidentCore.setListener(listener);
        }
    }

    /**
     * Summarizes the samples: first and last positions, start time of the first, average of all
     * speeds, and duration from first to last plus 1000 ms, so samples at 0, 1000, …, 9000 ms give
     * 10000 ms. The result goes to the main looper as 30001; an empty list throws inside the try
     * and nothing is sent, with the counters already reset.
     */
    private void computeOverSpeedInfo() {
        try {
            overSpeedCount = 0;
            speedSampleCount = 0;
            OnceOverSpeedInfo info = new OnceOverSpeedInfo();
            int size = speedSamples.size();
            SpeedSample first = speedSamples.get(0);
            LatLng startPosition = first.getPosition();
            long startTime = first.getTime();
            SpeedSample last = speedSamples.get(size - 1);
            LatLng endPosition = last.getPosition();
            long duration = last.getTime() - first.getTime() + 1000L;
            float totalSpeed = 0.0F;
            long count = 0L;
            for (SpeedSample sample : speedSamples) {
                totalSpeed += sample.getSpeed();
                count += 1L;
            }
            info.startLatlng = startPosition;
            info.endLatlng = endPosition;
            info.averageSpeed = totalSpeed / count;
            info.overSpeedDuration = duration;
            info.startOverSpeedTime = startTime;
            speedSamples.clear();
            Message message = Message.obtain();
            message.what = 30001;
            message.obj = info;
            overSpeedHandler.sendMessage(message);
        } catch (Throwable e) {
        }
    }

    public void setRouteIntersectionListener(DriverRouteManager.OnRouteIntersectionListener listener) {
        ProxyConfig.getInstance().setRouteIntersectionListener(listener);
    }

    // 驶离当前路口区域后清除路口切换信息
    private void checkDeviateCurrentRouteSection(AMapLocation location) {
        ProxyConfig proxy = ProxyConfig.getInstance();
        RouteIntersectionInfo info = proxy.getRouteIntersectionInfo();
        // The info is replaced with an invalid one once the location is farther than
        // MAX_INTERSECTION_DEVIATE_DISTANCE from the intersection points, as measured by
        // distanceToRoute.
        if (info != null && info.getCurrLoc() != null
                && RouteIntersectionUtil.distanceToRoute(info.getCurrLoc().getPointList(), location)
                > CoreConfig.MAX_INTERSECTION_DEVIATE_DISTANCE) {
            // An info with isValid false replaces the current one.
            RouteIntersectionInfo cleared = new RouteIntersectionInfo();
            cleared.isValid = false;
            proxy.setRouteIntersectionInfo(cleared);
            DriverLog.log(1, true, false, "DriverRouteController", orderParams.orderId, orderParams.orderState,
                    "checkDeviateCurrentRouteSection",
                    "\u8d70\u8fc7\u8def\u53e3 \u8def\u53e3\u5207\u6362\u6d88\u5931\uff1a");
        }
    }

    /**
     * Null callbacks are ignored; the same callback can be added more than once.
     */
    public void addRouteRefreshCallback(RouteRefreshCallback callback) {
        if (routeRefreshCallbacks == null) {
            routeRefreshCallbacks = new ArrayList<>();
        }
        if (callback != null) {
            routeRefreshCallbacks.add(callback);
        }
    }

    public void setPickUpPoi(Poi poi) {
        if (waitPassengerGuide != null) {
            waitPassengerGuide.setPickUpPoi(poi);
        }
    }

    /**
     * Wraps the data with the start and end coordinates, scene 17 and type 10000; a missing POI
     * ends in the catch and returns null.
     */
    private SelectRouteQuery buildRouteQuery(String response) {
        try {
            SelectRouteQuery data = new SelectRouteQuery();

            SelectRouteQueryParam param = new SelectRouteQueryParam();
            param.routeData = response;
            param.start = orderParams.startPoi.getCoordinate();
            param.end = orderParams.endPoi.getCoordinate();
            param.scene = 17;

            data.param = param;
            data.type = 10000;

            return data;
        } catch (Exception e) {
            DriverLog.log(1, true, false, "DriverRouteController",
                    orderParams.orderId, orderParams.orderState,
                    "getRouteResponse", "还原路线的数据异常");
            return null;
        }
    }

    /**
     * Maps 1 to 103, 2 to 104, 3 to 105 and 4 to 106; any other state gives 0.
     */
    private int mapStateToRenderState(int orderState) {
        int renderState = 0;
        switch (orderState) {
            case 1:
                renderState = 103;
                break;
            case 2:
                renderState = 104;
                break;
            case 3:
                renderState = 105;
                break;
            case 4:
                renderState = 106;
                break;
            default:
                break;
        }
        return renderState;
    }

    /**
     * Copies the settings into routeOptions, which applyDriverSettings then hands to the view.
     */
    private void applyRouteOptions() {
        if (routeOptions != null) {
            DriverMargin margin = driverConfig.getMargin();
            routeOptions.intervalUploadDriverPosition(driverConfig.getIntervalUploadDriverPosition());
            routeOptions.setAutoZoomToSpanEnable(driverConfig.isAutoZoomToSpanEnable());
            routeOptions.forceZoomToSpanWhenRouteUpdate(driverConfig.isForceZoomToSpanWhenRouteUpdate());
            routeOptions.setUserLocationVisible(driverConfig.isUserLocationVisible());
            routeOptions.drawPassedTrace(driverConfig.isDrawPassedTrace());
            if (margin != null) {
                routeOptions.margin(margin.getLeft(), margin.getRight(), margin.getTop(), margin.getBottom());
            }
        }
    }

    /**
     * Stored in the params and applied to navigation at once.
     */
    private void applyMultipleRouteMode() {
        orderParams.multipleRouteMode = driverConfig.isMultipleRouteNaviMode();
        if (naviInstance != null) {
            naviInstance.setMultipleRouteNaviMode(driverConfig.isMultipleRouteNaviMode());
        }
    }

    /**
     * Nearby mode forces strategy level 10. Wait mode 1 also sets waitShowRoute, which makes
     * drawRoutes withhold the totals in state 2. Options, overlay and navigation mode follow, and
     * the view gets the options.
     */
    private void applyDriverSettings() {
        if (driverConfig.isNearbyMode()) {
            orderParams.strategyLevel = 10;
        } else {
            orderParams.strategyLevel = driverConfig.getStrategyLevel();
        }
        orderParams.positionUploadInterval = driverConfig.getIntervalUploadDriverPosition();
        orderParams.allowPassengerSelectRoute = driverConfig.isAllowPassengerSelectRoute();
        orderParams.waitPassengerMode = driverConfig.getWaitPassengerMode();
        orderParams.waitShowRoute = driverConfig.getWaitPassengerMode() == 1;
        applyRouteOptions();
        initOverlayDisplay();
        applyMultipleRouteMode();
        if (naviView != null) {
            naviView.setRouteOverlayOptions(routeOptions);
        }
    }

    /**
     * Notified by notifyListeners after each successful calculation of type 200.
     */
    public interface RouteRefreshCallback {
        void onRouteRefresh();
    }

    public static class Dummy {
    }

    /**
     * Runs on the main looper, so onOnceOverSpeed is delivered on the main thread; errors,
     * including a missing callback, are swallowed.
     */
    public class OverSpeedHandler extends Handler {
        public OverSpeedHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 30001) {
                    OnceOverSpeedInfo over = (OnceOverSpeedInfo) msg.obj;
                    routeCallback.onOnceOverSpeed(over);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Only logs when its looper is ready; run is wrapped like the other threads.
     */
    public class TaskHandlerThread extends HandlerThread {
        public TaskHandlerThread(String name) {
            super(name);
        }

        @Override
        public void onLooperPrepared() {
            try {
                super.onLooperPrepared();

                LogManager.logInfo(true, "司机端内部任务-线程初始化", LogEntry.create(null,
                        new LogConfig(false,
                                "DriverRouteController$TaskHandlerThread",
                                "onLooperPrepared")));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // An exception escaping the loop is printed instead of propagating out of the thread.
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the over-speed tick, the over-speed reset and pending log uploads on the task thread;
     * every error is swallowed.
     */
    public class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 超速检查
                    case 20001:
                        checkOverSpeedTick();
                        break;
                    // 重置超速状态
                    case 20002:
                        resetOverSpeed();
                        break;
                    // Uploads pending logs with the params in obj, reporting through a
                    // LogUploadCallback on netManager.
                    case 20003: {
                        UploadParams record = (UploadParams) msg.obj;
                        // 发送上传请求
                        LogManager.uploadPendingLogs(record, true, new LogUploadCallback(netManager, record));
                        break;
                    }
                    default:
                        break;
                }
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Only logs when its looper is ready; run is wrapped so an escaping exception is printed.
     */
    public class UploaderHandlerThread extends HandlerThread {
        public UploaderHandlerThread(String name) {
            super(name);
        }

        @Override
        public void onLooperPrepared() {
            try {
                super.onLooperPrepared();

                LogManager.logInfo(true, "司机端内部上传-线程初始化", LogEntry.create(null,
                        new LogConfig(false,
                                "DriverRouteController$UploaderHandlerThread",
                                "onLooperPrepared")));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Besides logging, its looper setup initializes AppInfoUtils and LogManager, on this thread.
     */
    public class ActionHandlerThread extends HandlerThread {
        public ActionHandlerThread(String name) {
            super(name);
        }

        @Override
        public void onLooperPrepared() {
            try {
                super.onLooperPrepared();
                AppInfoUtils.init(context, true);
                LogManager.init(context, true);

                LogManager.logInfo(true, "司机端内部线程初始化", LogEntry.create(null,
                        new LogConfig(false,
                                "DriverRouteController$ActionHandlerThread",
                                "onLooperPrepared")));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public class UploaderHandler extends Handler {
        public final String tag = "DriverRouteController$UploaderHandler";

        public UploaderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // 100 order info, 101 passenger position, 108 share info, 1004 route redraw and
                // upload, 1007 debounced combined upload, 103 position only, 104 route only, 105
                // route selection; errors are logged.
                switch (msg.what) {
                    case 100:
                        doUploadOrderInfo(msg);
                        break;
                    case 101:
                        queryPassengerPosition();
                        break;
                    case 108:
                        resumeNetUpload();
                        break;
                    case 1004:
                        doUpdateRoute();
                        break;
                    case 1007:
                        checkRouteUpdate();
                        break;
                    case 103:
                        sendUploadState(true, false);
                        break;
                    case 104:
                        sendUploadState(false, true);
                        break;
                    case 105:
                        uploadSelectRouteAction(msg);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                LogManager.logError(true, "UploaderHandler 异常！",
                        LogEntry.create(
                                new LogSource(orderParams.orderId,
                                        orderParams.orderState),
                                new LogConfig(false,
                                        "DriverRouteController$UploaderHandler", "handleMessage")),
                        e);
            }
        }

    }

    public class ActionHandler extends Handler {

        public final String tag = "DriverRouteController$ActionHandler";

        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // 102 route query, 106 and 107 calculation forward or not, 1013 and 1014 location
                // idle off and on, 109 calculation for role 1, 110 to 113 state-checked route
                // queries, 114 render state; errors are logged.
                switch (msg.what) {
                    case 102:
                        queryRouteBin(msg);
                        break;
                    case 106:
                        doCalculateRoute(true);
                        break;
                    case 107:
                        doCalculateRoute(false);
                        break;
                    case 1013:
                        DriverLocationManager.getInstance().setIdle(false);
                        break;
                    case 1014:
                        DriverLocationManager.getInstance().setIdle(true);
                        break;
                    case 109:
                        calcRouteAfterSelect(true);
                        break;
                    case 110:
                        handleSharedMessage(msg);
                        break;
                    case 111:
                        handleDestinationMessage(msg);
                        break;
                    case 112:
                        handlePickUpMessage(msg);
                        break;
                    case 113:
                        handleRestoreChangeMessage(msg);
                        break;
                    case 114:
                        uploadRenderState(msg);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                LogManager.logError(true, "handleMessage 异常！",
                        LogEntry.create(
                                new LogSource(orderParams.orderId,
                                        orderParams.orderState),
                                new LogConfig(false,
                                        "DriverRouteController", "handleMessage")),
                        e);
            }
        }

    }

    /**
     * 导航监听以及算路监听
     */
    public class RouteManagerListener implements NaviCallback,
            AMap.ImageInfoWindowAdapter, RoutePolylineListener {
        public final String tag = "DriverRouteController$MyDriverRouteManagerListener";

        /**
         * Private, so only the controller creates one.
         */
        private RouteManagerListener() {
        }

        /**
         * Selecting a route on the overlay picks it on navigation and, outside waiting, starts
         * navigation and resets startTime and lastRequestTime, so uploads go every 3000 ms for the
         * next 60 s, the first one 3000 ms from now.
         */
        @Override
        public void onFocusRoute(RoutePathInfo info) {
            if (info != null) {
                selectedRouteId = info.getRouteId();

                NaviUtils.selectRoute(naviInstance, selectedRouteId);

                if (orderParams.orderState != 2
                        && naviInstance != null) {
                    naviInstance.startNavi(orderParams.naviType);
                    orderParams.startTime = System.currentTimeMillis();
                    orderParams.lastRequestTime = orderParams.startTime;

                    LogManager.logInfo(true,
                            "收到选中路线回调，非等客状态，直接开始导航",
                            LogEntry.create(
                                    (orderParams != null ? (new LogSource(
                                            orderParams.orderId,
                                            orderParams.orderState)) : null),
                                    new LogConfig(false,
                                            "DriverRouteController$MyDriverRouteManagerListener",
                                            "onFocusRoute")));
                }
            }
        }

        /**
         * One view is built lazily and reused for every marker.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            if (infoWindow == null) {
                infoWindow = new SCTXInfoWindow(context);
            }

            return infoWindow;
        }

        /**
         * reachedEnd marks arrival. It changes how locationListener and uploadPosition behave until
         * setOrderState or the next successful calculation clears it.
         */
        @Override
        public void onArriveDestination() {
            try {
                orderParams.reachedEnd = true;
                if (orderParams.orderState == 1) {
                    LogManager.logInfo(true, "到达乘客上车点",
                            buildLogInfo("onArriveDestination", null));
                    if (routeCallback != null) {
                        routeCallback.onArrivePickUpPosition();
                    }
                    // The guide is told of arrival only at pickup.
                    if (waitPassengerGuide != null) {
                        waitPassengerGuide.onArrivePickUpPoint();
                    }

                } else if (orderParams.orderState == 3) {
                    LogManager.logInfo(true, "到达乘客目的地",
                            buildLogInfo("onArriveDestination", null));
                    if (routeCallback != null) {
                        routeCallback.onArriveDestination();
                    }
                }
            } catch (Throwable e) {
                LogManager.logError(true,
                        "onArriveDestination 异常！", buildLogInfo("onArriveDestination", e.getMessage()), e);
            }
        }

        /**
         * Uses the manager's arrived waypoint; the id argument only appears in the log.
         */
        @Override
        public void onArrivedWayPoint(int waypointId) {
            LogEntry logInfo = buildLogInfo("onArrivedWayPoint", null);
            StringBuilder builder = new StringBuilder();

            builder.append("收到导航到达途径点回调， i:" + waypointId);
            if (waypointManager != null) {
                Waypoint wayPoint = waypointManager.getArrivedWayPoint();
                if (wayPoint != null) {
                    try {
                        builder.append(", 到达途径点:");
                        builder.append(wayPoint.getPosition().toString());
                        LogManager.logInfo(true, builder.toString(),
                                logInfo);

                        // Only the first arrival is kept until doCalculateRoute, handleNaviStop or
                        // the distance check in onLocationChange clears it.
                        if (arrivedWayPoint == null) {
                            arrivedWayPoint = wayPoint;
                        }

                        // Type 0 orders mark the waypoint arrived here.
                        if (orderParams.orderType == 0) {
                            wayPoint.setArrived(true);
                        }

                        refreshOverlayWayPoints();
                    } catch (Throwable e) {
                        LogManager.logError(
                                true,
                                builder.append(", 内部处理逻辑出现异常！！")
                                        .toString(), logInfo, e);
                    }
                    if (routeCallback != null) {
                        routeCallback.onArriveWayPoint(wayPoint);
                    }

                }
            }
        }

        // 算路失败回调
        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult result) {
            // A failed route restore (type 200) reports the failure for the first restore flag
            // that is set, clears it and recalculates; other failures report error 1001.
            try {
                // Cleared so a later pass beyond the destination can recalculate again.
                passedDestinationLatch = false;
                if (result != null) {
                    // Only the first set flag among server route, before-trip route, passenger
                    // route and change point is reported; with none set a route event 3006 goes
                    // out. A normal calculation (106) follows in every case.
                    if (result.getCalcRouteType() == 200) {
                        if (orderParams.restoreServerRoute) {
                            netManager.notifyRestoreResult(
                                    3014, orderParams.pushMessageId,
                                    orderParams.orderState, true, false);
                            orderParams.restoreServerRoute = false;
                            LogManager.logWarn(true,
                                    "还原行中服务端推送路线失败！！！执行重新算路。",
                                    buildLogInfo("onCalculateRouteFailure", null));
                        } else if (orderParams.restoreBeforeTrip) {
                            netManager.notifyRestoreResult(
                                    3027, orderParams.pushMessageId,
                                    orderParams.orderState, true, false);
                            orderParams.restoreBeforeTrip = false;
                            LogManager.logWarn(true,
                                    "还原行前通过服务算路的接驾路线失败！！！执行重新算路。",
                                    buildLogInfo(
                                            "onCalculateRouteFailure",
                                            null));
                        } else if (orderParams.restorePassengerRoute) {
                            netManager.notifyRestoreResult(
                                    3019, orderParams.pushMessageId,
                                    orderParams.orderState, false, true);
                            orderParams.restorePassengerRoute = false;
                            LogManager.logWarn(true,
                                    "还原行中乘客端自主选路-推送路线失败！！！执行重新算路。",
                                    buildLogInfo(
                                            "onCalculateRouteFailure",
                                            null));
                        } else if (orderParams.restoreChangePoint) {
                            netManager.notifyRestoreResult(
                                    3029, orderParams.pushMessageId,
                                    orderParams.orderState, false, false, "fake_push_dt_restoreroute_changepoint");
                            orderParams.restoreChangePoint = false;
                            LogManager.logWarn(true,
                                    "送驾中-还原修改途经点/终点绑定路线失败！！！执行重新算路。",
                                    buildLogInfo(
                                            "onCalculateRouteFailure",
                                            null));
                        } else {
                            netManager.notifyRouteEvent(
                                    3006, orderParams.orderState);
                            LogManager.logWarn(true,
                                    "路线还原失败！！！执行重新算路。",
                                    buildLogInfo("onCalculateRouteFailure", null));
                        }
                        sendActionMessage(
                                106, 0L);
                    } else if (routeCallback != null) {
                        try {
                            onError(
                                    1001,
                                    SCTXConfig
                                            .getErrorDetail(1001)
                                            + result.getErrorCode()
                                            + "], type: "
                                            + result.getCalcRouteType()
                                            + ", detail: "
                                            + result.getErrorDetail());
                            routeCallback.onCalculateRouteFailure();
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                LogManager.logError(true,
                        "onCalculateRouteFailure 异常！", buildLogInfo("onCalculateRouteFailure", null), e);
            }
        }

        // 算路回调
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
            // Accepts a calculation: clears arrival and the latch, checks the label in trip, lets
            // the caller choose among paths and starts navigation when appropriate, then reports
            // yaw and restore outcomes to netManager.
            StringBuilder logInfo = new StringBuilder();
            LogEntry log = buildLogInfo(
                    "onCalculateRouteSuccess", null);
            logInfo.append("收到导航算路成功回调");

            try {
                orderParams.reachedEnd = false;
                passedDestinationLatch = false;

                logInfo.append(", 算路类型："
                        + result.getCalcRouteType());
                if (orderParams.orderState == 3) {
                    AMapNaviPath path = naviInstance.getNaviPath();
                    // A mismatched label in trip leaves the whole method, so the yaw notice and
                    // restore results below are skipped too.
                    if (!NaviUtils.isLabelIdMatch(path, labelId)) {
                        logInfo.append(", labelId不匹配，丢弃算路结果。当前labelId:" + labelId
                                + ", 算路结果labelId:"
                                + path.getLabelId());
                        LogManager.logWarn(true,
                                logInfo.toString(), log);
                        return;
                    }
                }

                routeCalculated = true;

                if ((orderParams.orderState == 1 ||
                        orderParams.orderState == 3) && naviView != null) {
                    naviView.setRouteOverlayVisible(true);
                }

                // Only the first route id is kept.
                routeId = String.valueOf(result.getRouteid()[0]);

                // Except for restores (200), the old car position is dropped, so the next position
                // update has no midpoint step.
                if (routeInfo != null && result.getCalcRouteType() != 200) {
                    routeInfo.setCarPosition(null);
                }

                List<NaviPathInfo> infos = NaviUtils
                        .getNaviPathInfos(naviInstance);
                if (routeCallback != null) {
                    if (infos != null) {
                        // The callback decides whether the driver chooses; with a single path
                        // there is never a choice.
                        orderParams.selectRouteFlag = routeCallback.onSelectRoute(infos);
                        if (infos.size() == 1) {
                            orderParams.selectRouteFlag = false;
                        }
                    }
                    routeCallback.onCalculateRouteSuccess(routeIndexes);

                }

                // Navigation starts at once only when the driver is not choosing and the order is
                // not waiting; selectRoute and onFocusRoute also start it.
                if (!orderParams.selectRouteFlag
                        && orderParams.orderState != 2
                        && naviInstance != null) {
                    naviInstance.startNavi(orderParams.naviType);
                    logInfo.append(", 不是等客状态，直接开始导航");
                }

                LogManager.logInfo(true, logInfo.toString(),
                        log);
            } catch (Throwable e) {
                LogManager.logError(true,
                        "算路成功回调中出现异常！", log, e);
            }
            // Outside the try, so it runs even if the block above threw.
            if (orderParams.allowPassengerSelectRoute
                    && result.getCalcRouteType() == AMapNavi.CALC_YAW) {
                LogManager.logInfo(true,
                        logInfo.append(", 开启了允许乘客端选路功能，偏航算路成功，将信息推送给乘客端")
                                .toString(),
                        log);
                netManager.notifyRouteEvent(
                        3009,
                        orderParams.orderState);
            }

            // A successful restore (200) reports success for the first matching flag and clears
            // it; the passenger route and plain cases require passenger selection. Listeners are
            // then notified.
            if (result.getCalcRouteType() == 200) {
                if (orderParams.restoreServerRoute) {
                    LogManager.logInfo(true,
                            "还原行中服务端推送路线成功！", buildLogInfo(
                                    "onCalculateRouteSuccess", null));
                    netManager.notifyRestoreResult(
                            3013, orderParams.pushMessageId,
                            orderParams.orderState, true, false);
                    orderParams.restoreServerRoute = false;
                } else if (orderParams.allowPassengerSelectRoute
                        && orderParams.restorePassengerRoute) {
                    LogManager.logInfo(true,
                            "还原行中乘客端自主选路-推送路线成功！",
                            buildLogInfo(
                                    "onCalculateRouteSuccess",
                                    null));
                    netManager.notifyRestoreResult(
                            3018, orderParams.pushMessageId,
                            orderParams.orderState, false, true);
                    orderParams.restorePassengerRoute = false;
                } else if (orderParams.restoreBeforeTrip) {
                    LogManager.logInfo(true,
                            "还原行前通过服务算路的接驾路线成功！",
                            buildLogInfo("onCalculateRouteSuccess", null));
                    netManager.notifyRestoreResult(
                            3026, orderParams.pushMessageId,
                            orderParams.orderState, true, false, "0_6");
                    orderParams.restoreBeforeTrip = false;
                } else if (orderParams.restoreChangePoint) {
                    netManager.notifyRestoreResult(
                            3028, orderParams.pushMessageId,
                            orderParams.orderState, false, false, "fake_push_dt_restoreroute_changepoint");
                    orderParams.restoreChangePoint = false;
                    LogManager.logWarn(true,
                            "送驾中-还原修改途经点/终点绑定的路线成功！",
                            buildLogInfo(
                                    "onCalculateRouteSuccess", null));
                } else if (orderParams.allowPassengerSelectRoute) {
                    LogManager.logInfo(true, "路线还原成功！！！",
                            buildLogInfo("onCalculateRouteSuccess", null));
                    netManager.notifyRouteEvent(
                            3005, orderParams.orderState);
                }

                notifyListeners();
            }
        }

        /**
         * Emulated navigation ends with the same arrival handling as onArriveDestination, except
         * that the guide is not told.
         */
        @Override
        public void onEndEmulatorNavi() {
            try {
                StringBuilder log = new StringBuilder();
                log.append("模拟导航");
                orderParams.reachedEnd = true;
                if (orderParams.orderState == 1) {
                    log.append(", 到达乘客上车点。");
                    if (routeCallback != null) {
                        routeCallback.onArrivePickUpPosition();
                    }

                } else if (orderParams.orderState == 3) {
                    log.append(" ,乘客目的地。");
                    if (routeCallback != null) {
                        routeCallback.onArriveDestination();
                    }
                }

                LogManager.logInfo(true, log.toString(),
                        buildLogInfo("onEndEmulatorNavi", null));
            } catch (Throwable e) {
                LogManager.logError(true,
                        "收到导航模拟导航到达回调后，逻辑处理异常",
                        buildLogInfo("onEndEmulatorNavi", null), e);
            }
        }

        /**
         * Acts only on a change, for an order with an id and state below 4: 4001 is sent when the
         * signal turns weak and 4002 when it recovers.
         */
        @Override
        public void onGpsSignalWeak(boolean isWeak) {
            if (!TextUtils.isEmpty(orderParams.orderId) && orderParams.orderState < 4
                    && isWeak != orderParams.gpsWeak) {
                orderParams.gpsWeak = isWeak;
                String messageId = UUID.randomUUID().toString();
                int code = isWeak ? 4001 : 4002;
                if (netManager != null) {
                    String content = PushMessageBuilder.buildStatePush(
                            messageId, 0, code, SCTXConfig.getErrorDetail(code));
                    netManager.sendMessage(content);
                }
                LogEntry tag = buildLogInfo("onGpsSignalWeak",
                        null);
                String logInfo = "收到导航GPS信号回调, isGpsSignalWeak:" + isWeak;
                if (isWeak) {
                    LogManager.logWarn(true,
                            logInfo + ", GPS信号弱！！", tag);
                } else {
                    LogManager.logInfo(true, logInfo,
                            tag);
                }
            }
        }

        /**
         * Keeps only backups whose id appears in the update and refreshes their time, distance and
         * light count. With backups A and B and an update for B only, the list becomes B with the
         * new values.
         */
        @Override
        public void onInnerNaviInfoUpdate(InnerNaviInfo[] info) {
            try {
                if (routeInfo != null && routeInfo.getBackupRoutes() != null
                        && routeInfo.getBackupRoutes().size() > 0 && info != null && info.length > 0) {
                    List<RoutePathInfo> paths = new ArrayList<>();
                    paths.addAll(routeInfo.getBackupRoutes());
                    List<RoutePathInfo> selectedPaths = new ArrayList<>();

                    for (RoutePathInfo p : paths) {
                        for (int i = 0, count = info.length; i < count; i++) {
                            NaviInfo naviInfo = info[i];
                            if (p.getRouteId().equals(
                                    String.valueOf(naviInfo.getPathId()))) {
                                p.setEstimatedTime(naviInfo
                                        .getPathRetainTime());
                                p.setDistance(naviInfo
                                        .getPathRetainDistance());
                                p.setTrafficLightCount(naviInfo
                                        .getRouteRemainLightCount());
                                selectedPaths.add(p);
                            }
                        }
                    }
                    routeInfo.setBackupRoutes(selectedPaths);
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Feeds navigation locations into the guide, route info manager and over-speed state,
         * computes the car's route point index, uploads the position, watches the driver's
         * distance from an arrived waypoint and keeps the location manager active.
         */
        @Override
        public void onLocationChange(AMapNaviLocation location) {
            try {
                if (waitPassengerGuide != null) {
                    waitPassengerGuide.onLocationChange(location);
                }
                // The guide and route info manager get every location, even in state 0, and
                // naviLocation is updated before the state check.
                RouteInfoManager.getInstance().onLocationChanged(location);
                naviLocation = location;
                if (orderParams.orderState == 0) {
                    return;
                }

                driverPosition = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
                // 计算小车在路线上的点位
                int naviPathIndex = NaviUtils.getSectionIndex(location, naviInstance.getNaviPath());
                boolean routeEmpty = DeviceUtils.isEmpty(routeInfo.getRouteLatLngs());
                int index;
                boolean matchPath;
                if (!routeEmpty) {
                    // Index = section start + point within that section, so section start 120 with
                    // point 7 gives 127. With no route points the index is -1 and there is no path
                    // match.
                    index = naviPathIndex != -1 && routeInfo.getSections() != null
                            ? routeInfo.getSections().get(naviPathIndex).startIndex
                            + location.getCurPointIndex()
                            : -1;
                    matchPath = true;
                } else {
                    index = -1;
                    matchPath = false;
                }
                float speed = location.getSpeed();
                uploadPosition(location.getBearing(),
                        driverPosition, index,
                        location.isMatchNaviPath(),
                        matchPath, speed);

                // For type 1 orders with an arrived waypoint, once the driver is at least the
                // threshold away, a still-pending waypoint is unmarked and a calculation (107)
                // posted; otherwise the waypoint is forgotten.
                if (orderParams.orderType == 1 && waypointManager != null
                        && waypointManager.getWayPointCount() > 0 && arrivedWayPoint != null) {
                    float distance = AMapUtils.calculateLineDistance(arrivedWayPoint.getPosition(), driverPosition);
                    if (distance >= driverConfig.getWayPointDistanceThreshold()) {
                        LogEntry logInfo = buildLogInfo(
                                "onLocationChange", null);
                        StringBuilder builder = new StringBuilder();
                        builder.append("收到导航位置回调，当前订单为拼车单， 需要处理途经点，");
                        builder.append("当前位置点:");
                        builder.append(driverPosition.toString());
                        builder.append(" 与途经点:");
                        builder.append(arrivedWayPoint.getPosition().toString());
                        builder.append(" 距离");
                        builder.append(distance);
                        builder.append("米");
                        builder.append(",超过了设置值:" + driverConfig.getWayPointDistanceThreshold());

                        if (waypointManager
                                .isWayPointPending(arrivedWayPoint)) {
                            LogManager.logWarn(true,
                                    builder.append(", 司机没有到达或者移除途经点")
                                            .append(", 触发重新算路")
                                            .toString(), logInfo);
                            arrivedWayPoint.setArrived(false);
                            sendActionMessage(107, 100L);
                        } else {
                            arrivedWayPoint = null;
                            LogManager.logInfo(true,
                                    builder.append("，移除途径点。").toString(), logInfo);
                        }
                    }
                }
            } catch (Throwable th) {
            }
            // Each location posts 1013 and pushes the idle message 1014 out by 30 s; in state 4
            // the manager goes idle at once. Not reached in state 0, which returned earlier, but
            // reached when the processing above threw.
            if (actionHandler != null) {
                if (orderParams.orderState == 4) {
                    actionHandler.sendEmptyMessage(1014);
                } else {
                    actionHandler.removeMessages(1014);
                    sendActionMessage(1013, 0L);
                    actionHandler.sendEmptyMessageDelayed(1014, 30000L);
                }
            }
        }

        /**
         * Copies remaining distance, time and lights into routeInfo and the end waypoint, updates
         * waypoint status, reports progress and refreshes the car's info window.
         */
        @Override
        public void onNaviInfoUpdate(NaviInfo navi) {
            try {
                // 在收到导航部分指引回调后，获取path剩余的距离，时间，以及交通信号灯
                routeIndexes = NaviUtils.getLinkIndexes(naviInstance.getNaviPath(), navi.getCurStep(), navi.getCurLink());
                routeInfo.setRemainDistance(navi.getPathRetainDistance());
                routeInfo.setRemainTime(navi.getPathRetainTime());
                routeInfo.setTrafficLightCount(navi.getRouteRemainLightCount());
                if (orderParams.endWaypoint != null) {
                    orderParams.endWaypoint.setRemainDistance(routeInfo.getRemainDistance());
                    orderParams.endWaypoint.setRemainTime(routeInfo.getRemainTime());
                }

                // 计算途径点的到达和未到达状态
                if (waypointManager != null
                        && waypointManager.getWayPointCount() > 0) {
                    // Waypoint status uses the current step and what remains of it.
                    int curStep = navi.getCurStep();
                    int curStepRetainTime = navi.getCurStepRetainTime();
                    int curStepRetainDistance = navi.getCurStepRetainDistance();
                    NaviUtils.updateWayPointStatus(naviInstance, curStep, curStepRetainTime,
                            curStepRetainDistance, waypointManager, orderParams, routeInfo);
                }

                if (routeCallback != null) {
                    try {
                        routeCallback.onRouteStatusChange(0.0F, 0L,
                                routeInfo.getRemainDistance(), routeInfo.getRemainTime());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if (routeOverlay != null) {
                    if (infoWindow != null) {
                        // Time is divided by 60 and truncated, so 185 becomes 3.
                        infoWindow.updateInfo(
                                routeInfo.getRemainDistance(), (long) (routeInfo.getRemainTime() / 60.0), 0.0F);
                    }
                    BasePointOverlay carOverlay = routeOverlay.getCarOverlay();
                    if (carOverlay != null) {
                        carOverlay.showInfoWindow();
                    }
                }
            } catch (Throwable th) {
                LogManager.logError(true,
                        "onNaviInfoUpdate 异常", buildLogInfo("onNaviInfoUpdate", null), th);
            }
        }

        /**
         * Paused until the next pickup or trip state clears it.
         */
        @Override
        public void onReCalculateRouteForYaw() {
            orderParams.paused = true;
        }

        /**
         * Only types 1 and 2 count as navigating for the over-speed check.
         */
        @Override
        public void onStartNavi(int navType) {
            if (navType == 1
                    || navType == 2) {
                navigating = true;
                toggleOverSpeedTask();
            }
        }

        @Override
        public void onStopNavi() {
            navigating = false;
            toggleOverSpeedTask();
        }

        /**
         * Parses traffic from the current path into routeInfo and the overlay and queues a
         * debounced combined upload (1007); nothing happens without a map, an overlay or any
         * traffic entries.
         */
        @Override
        public void onTrafficStatusUpdate() {
            try {
                if (aMap != null && routeOverlay != null) {
                    AMapNaviPath naviPath = naviInstance.getNaviPath();
                    List<TrafficStatus> trafficStatuses = new ArrayList<>();

                    NaviUtils.parseRoute(naviPath, new ArrayList<LatLng>(),
                            trafficStatuses, null);
                    if (trafficStatuses.size() > 0 && routeInfo != null) {
                        // 设置司机端路线详情的拥堵信息
                        routeInfo.setTrafficStatuses(trafficStatuses);
                        // In a trip with passenger selection, each backup that still matches a
                        // navigation path gets fresh traffic, and backups without a match are
                        // dropped.
                        if (orderParams.orderState == 3
                                && orderParams.allowPassengerSelectRoute) {
                            // 备选路线更新候选路线详情
                            Map<Integer, AMapNaviPath> aMapNaviPathMap = naviInstance.getNaviPaths();
                            List<RoutePathInfo> candidateRoutes = new ArrayList<>();
                            candidateRoutes.addAll(routeInfo.getBackupRoutes());
                            if (aMapNaviPathMap != null && aMapNaviPathMap.size() > 0
                                    && candidateRoutes.size() > 0) {
                                List<RoutePathInfo> refreshRouteIds = new ArrayList<>();
                                for (RoutePathInfo route : candidateRoutes) {
                                    for (Map.Entry<Integer, AMapNaviPath> entry : aMapNaviPathMap.entrySet()) {
                                        if (route.getRouteId().equals(String.valueOf(entry.getValue().getPathid()))) {
                                            ArrayList<TrafficStatus> candidateTrafficStatuses = new ArrayList<>();
                                            ArrayList<LatLng> candidatePoints = new ArrayList<>();
                                            NaviUtils.parseRoute(entry.getValue(), candidatePoints,
                                                    candidateTrafficStatuses, null);
                                            route.setTrafficStatuses(candidateTrafficStatuses);
                                            refreshRouteIds.add(route);
                                        }
                                    }
                                }

                                // 刷新候选路线
                                routeInfo.setBackupRoutes(refreshRouteIds);
                            }
                        }

                        // The pending position upload is replaced by the combined one.
                        uploadHandler.removeMessages(103);
                        sendUploadMessage(1007, 0L);

                        if (routeOverlay != null) {
                            routeOverlay.updateTrafficStatus(trafficStatuses);
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }

        /**
         * fromBackupPath records whether the new path is one of the last backup paths from
         * updateBackupPath; drawRoutes then keeps the existing totals. The upload waits 200 ms and
         * replaces every queued upload, so rapid path changes produce one route upload.
         */
        @Override
        public void onUpdateNaviPath() {
            if (actionHandler != null) {
                fromBackupPath = false;
                if (naviPaths != null) {
                    for (NaviPath path : naviPaths) {
                        if (path.getPathId() == naviInstance.getNaviPath()
                                .getPathid()) {
                            fromBackupPath = true;
                            break;
                        }
                    }
                }

                uploadHandler.removeMessages(104);
                uploadHandler.removeMessages(1007);
                uploadHandler.removeMessages(103);
                sendUploadMessage(1004, 200L);
            }
        }

        /**
         * A limit of 0 or less stops over-speed counting.
         */
        @Override
        public void onUpdateNaviSpeedLimitSection(int limit) {
            speedLimit = limit;
        }

        /**
         * Stores the paths, then, in a trip with passenger selection while navigating, rebuilds
         * the backup routes and uploads the route after 600 ms. A current path with waypoints gets
         * no backups.
         */
        @Override
        public void updateBackupPath(NaviPath[] paths) {
            StringBuilder log = new StringBuilder();
            log.append("收到导航备选路线更新回调");
            naviPaths = paths;
            if (orderParams.orderState == 3
                    && orderParams.allowPassengerSelectRoute) {
                if (naviInstance != null && naviInstance.getNaviType() == -1) {
                    LogManager.logInfo(true, log.append(", 非导航状态， 不做处理！")
                            .toString(), buildLogInfo("updateBackupPath", null));
                    return;
                }
                if (actionHandler != null && routeInfo != null) {
                    AMapNaviPath curPath = naviInstance.getNaviPath();
                    if (null == curPath) {
                        return;
                    }
                    List<NaviLatLng> wayPoints = curPath.getWayPoint();
                    if (null != wayPoints && wayPoints.size() > 0) {
                        routeInfo.setBackupRoutes(new ArrayList<>());
                        return;
                    }
                    List<RoutePathInfo> relativePaths = NaviUtils
                            .buildBackupRoutes(curPath, paths);
                    routeInfo.setBackupRoutes(relativePaths);
                    uploadHandler.removeMessages(103);
                    sendUploadMessage(104, 600L);
                }
                return;
            }
            LogManager.logInfo(
                    true,
                    log.append(", 非行中或者不允许乘客选路，不做处理！").toString(),
                    buildLogInfo("updateBackupPath",
                            "允许乘客选路？" + orderParams.allowPassengerSelectRoute));
        }

        /**
         * Returns null; getInfoWindow already supplies the whole window.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public long getInfoWindowUpdateTime() {
            return 0L;
        }

        @Override
        public void onSelectRouteId(int index) {
        }
    }
}
