package com.amap.sctx.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OnceOverSpeedInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.stubs.PositionServer;
import com.amap.sctx.stubs.PushServer;
import com.amap.sctx.stubs.TsApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the route controller tests share: the host, push and websocket stand-ins, the navigation
 * engine and a stand-in map, a caller's settings and callback, device fixes and waits. Pick-up at
 * 39.910, destination at 39.920, both on longitude 116.400.
 */
public abstract class RouteControllerFixture {
    /**
     * The two points differ only in latitude, by 0.01 degree, which is roughly 1.1 km of travel
     * north from pick-up to destination.
     */
    protected static final LatLng PICK_UP = new LatLng(39.910, 116.400);
    protected static final LatLng END = new LatLng(39.920, 116.400);

    protected TsApiServer host;
    protected PushServer push;
    protected PositionServer socket;
    protected Application app;
    protected AMapNavi navi;
    /**
     * Built directly rather than from a map view; titles and marker read back the markers the
     * controller places on it.
     */
    protected AMap map = new AMap();
    protected final DriverSettings settings = new DriverSettings();
    protected DriverRouteController controller;
    /**
     * These are copy-on-write lists, so await can read them on the test thread while callbacks,
     * possibly on other threads, append to them without a ConcurrentModificationException.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected final List<OnceOverSpeedInfo> overSpeeds = new CopyOnWriteArrayList<>();
    protected final List<NaviPathInfo> paths = new CopyOnWriteArrayList<>();
    /**
     * What onSelectRoute answers when routes are offered; it is false unless a test sets it.
     */
    protected boolean driverChooses;

    // What the caller's callback heard: "route", "failure", "pick-up", "destination", "waypoint id",
    // "error code"; over-speed events and the routes offered for a choice are kept apart.
    protected final DriverRouteManager.DriverRouteCallback callback = new DriverRouteManager.DriverRouteCallback() {
        // The route indexes are dropped; only the fact of success is recorded.
        public void onCalculateRouteSuccess(int[] routeIndexes) {
            events.add("route");
        }

        public void onCalculateRouteFailure() {
            events.add("failure");
        }

        public boolean onSelectRoute(List<NaviPathInfo> choice) {
            paths.addAll(choice);
            return driverChooses;
        }

        // Progress updates are ignored, so they never show up in events.
        public void onRouteStatusChange(float travelledDistance, long travelledTime, int remainDistance, int remainTime) {
        }

        public void onArrivePickUpPosition() {
            events.add("pick-up");
        }

        public void onArriveDestination() {
            events.add("destination");
        }

        public void onArriveWayPoint(WayPointInfo wayPoint) {
            events.add("waypoint " + wayPoint.getUserId());
        }

        public void onOnceOverSpeed(OnceOverSpeedInfo info) {
            overSpeeds.add(info);
        }

        public void onError(int errorCode, String errorInfo) {
            events.add("error " + errorCode);
        }
    };

    /**
     * All three servers are started and installed with useForSdk before the navigation engine is
     * obtained, and so before any test body builds a controller.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new TsApiServer().start().useForSdk();
        push = new PushServer().startAndWait().useForSdk();
        socket = new PositionServer().startAndWait().useForSdk();
        navi = AMapNavi.getInstance(app);
    }

    /**
     * A controller exists only if the test built one. It is moved to order state 4 and destroyed
     * while the servers are still up, so whatever it sends while finishing still has a listener;
     * the servers stop last.
     */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.setOrderState(4);
            controller.destroy();
        }
        push.stop();
        socket.stop();
        host.stop();
    }

    /**
     * The device's fix to the location service; with toNavi the navigation engine gets it too.
     */
    protected void fix(double lat, boolean toNavi) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        // Longitude is pinned to 116.400, the line PICK_UP and END lie on, and accuracy is set to
        // 5 m.
        fix.setLongitude(116.400);
        fix.setAccuracy(5);
        // Advancing the shadow clock by 1.1 s before stamping keeps consecutive positions more
        // than a second apart, matching the pace of a real device.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling the main looper delivers the position to listeners registered there before fix
        // returns; the engine update below only comes after that delivery.
        shadowOf(Looper.getMainLooper()).idle();
        if (toNavi) {
            navi.updateLocation(new AMapLocation(fix));
        }
    }

    /**
     * Polls up to 200 rounds. Each round advances the main looper by 50 ms of simulated time and
     * sleeps 10 ms for real, so a condition gets about 10 s of looper time and at least 2 s of
     * wall time before the final assertTrue fails.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Counts exact matches only, so a waypoint arrival must be asked for with its id, as "waypoint
     * 7".
     */
    protected long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    protected List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Returns the first marker with that title, or null when none has it; title must not be null,
     * since equals is called on it.
     */
    protected Marker marker(String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    // What the driver uploaded under a key, as "orderState value".
    protected List<String> uploads(String key) {
        List<String> values = new ArrayList<>();
        // Only calls to the driver upload endpoint that carry the key count. A call with
        // orderState 2 and key value x yields "2 x", and one without orderState yields "null x".
        for (Map<String, String> call : host.received("v1/sctx/driver/upload")) {
            if (call.get(key) != null) {
                values.add(call.get("orderState") + " " + call.get(key));
            }
        }
        return values;
    }
}
