package com.amap.sctx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.DriverSettings;
import com.amap.sctx.driver.status.DriverStateMachine;
import com.amap.sctx.stubs.PositionServer;
import com.amap.sctx.stubs.PushServer;
import com.amap.sctx.stubs.TsApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A driver's order through states 1 to 4 on a stand-in map, against the local host stand-ins: a
 * waypoint and an over-speed stretch on the way to the pick-up, a route chosen among several in the
 * trip.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteControllerExample {

    // Lets the controller's threads and the main looper run; the device clock goes on with them.
    private static void pump(long millis) throws InterruptedException {
        // Each pass moves the main looper 50 ms of shadow time but sleeps only 10 ms of real time,
        // so the device clock runs up to five times faster: pump(1500) makes at most 150 passes,
        // up to 7.5 s of device time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    // What the device does: a fix to the location service and to the navigation engine.
    private static void fix(Application app, double lat, double lng, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        // The time comes from ShadowSystem, so it follows the shadow clock that drive, speed and
        // pump advance.
        fix.setTime(ShadowSystem.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The navigation engine gets the same fix separately, because simulateLocation only
        // reaches the location service's listeners.
        AMapNavi.getInstance(app).updateLocation(new AMapLocation(fix));
    }

    // A fix every 4 s at 10 m/s.
    private static void drive(Application app, double lat, double lng) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        fix(app, lat, lng, 10);
        pump(400);
    }

    // A fix every second at this speed (m/s); the controller's task thread checks the speed each second.
    private static void speed(Application app, double lat, float speed) {
        // Longitude stays at 116.4000, the same as the pick-up point, waypoint and destination.
        fix(app, lat, 116.4000, speed);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Finds the controller's task thread by name and drains its looper once, so its
        // once-per-second speed check runs right after each 1 s advance; if no such thread is
        // alive, nothing runs, and the cast assumes that thread is a HandlerThread.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("DriverControllerTaskThread") && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
    }

    private static void show(DriverRouteController controller, AMap map) {
        RouteInfo info = controller.getRouteInfo();
        System.out.println("state " + controller.getOrderState() + ", route info: " + info.getRouteLatLngs().size()
                + " points, " + info.getRemainDistance() + " m, " + info.getRemainTime() + " s, car at "
                + info.getCarPosition());
        System.out.println(map);
    }

    @Test
    public void run() throws Exception {
        TsApiServer host = new TsApiServer().start().useForSdk();
        PushServer push = new PushServer().startAndWait().useForSdk();
        PositionServer socket = new PositionServer().startAndWait().useForSdk();
        Application app = RuntimeEnvironment.getApplication();
        // Seeded before the order exists, so the host can answer passenger-position requests for
        // order-1 with 39.9100, 116.4002.
        host.setPassengerPosition("order-1", 39.9100, 116.4002);

        AMap map = new AMap();
        // RouteOverlayOptions keeps its defaults here, including auto zoom on and the 5000 ms VDC
        // upload interval.
        DriverRouteController controller = new DriverRouteController(app, map, new RouteOverlayOptions());
        DriverSettings settings = new DriverSettings();
        settings.setUploadPositionByVDC(true);
        settings.setMultipleRouteNaviMode(true);
        controller.setDriverSettings(settings);
        controller.setRouteConfig(new RouteConfig());
        // Filled by onSelectRoute and read in state 3; it is cleared before each fill, so it holds
        // only the latest offer.
        List<NaviPathInfo> offered = new ArrayList<>();
        controller.setRouteCallback(new DriverRouteManager.DriverRouteCallback() {
            public void onCalculateRouteSuccess(int[] routeIndexes) {
                System.out.println("callback: route calculated in state " + controller.getOrderState());
            }

            public void onCalculateRouteFailure() {
                System.out.println("callback: route calculation failed");
            }

            // In the trip the driver chooses among the routes offered.
            public boolean onSelectRoute(List<NaviPathInfo> paths) {
                offered.clear();
                offered.addAll(paths);
                for (NaviPathInfo path : paths) {
                    System.out.println("callback: route " + path.getPathId() + " offered, " + path.getDistance() + " m");
                }
                // True only in state 3, so routes offered in states 1 and 2 are recorded but not
                // held for the driver's choice.
                return controller.getOrderState() == 3;
            }

            public void onRouteStatusChange(float travelledDistance, long travelledTime, int remainDistance, int remainTime) {
                System.out.println("callback: " + remainDistance + " m, " + remainTime + " s left");
            }

            public void onArrivePickUpPosition() {
                System.out.println("callback: arrived at the pick-up point");
            }

            public void onArriveDestination() {
                System.out.println("callback: arrived at the destination");
            }

            public void onArriveWayPoint(WayPointInfo wayPoint) {
                System.out.println("callback: arrived at the waypoint " + wayPoint.getPosition());
            }

            public void onOnceOverSpeed(OnceOverSpeedInfo info) {
                System.out.println("callback: over speed from " + info.startLatlng + " to " + info.endLatlng + ", "
                        + info.overSpeedDuration + " ms at " + info.averageSpeed + " km/h on average");
            }

            public void onError(int errorCode, String errorInfo) {
                System.out.println("callback: error " + errorCode + " " + errorInfo);
            }
        });
        // A stop at 39.9070 on the way to the pick-up point.
        controller.setOrderProperty(new OrderProperty(0, "order-1"), new LatLng(39.9100, 116.4000),
                new LatLng(39.9200, 116.4000), "上车点", "目的地", List.of(new LatLng(39.9070, 116.4000)));
        // Gives the controller a position south of the waypoint before state 1 is entered.
        drive(app, 39.9050, 116.4000);

        // Pick-up through the waypoint, with a stretch at 90 km/h (the limit is 60); the app is in
        // the foreground. The event's times are the wall clock's, which moves less here than the
        // device clock does.
        controller.setForeground(true);
        controller.setOrderState(1);
        pump(1500);
        // Twelve fixes 0.0002° of latitude apart, from 39.9052 to 39.9074, passing the waypoint at
        // 39.9070. The first five are at 25 m/s (90 km/h) and the rest at 12 m/s (43.2 km/h), so
        // only the first five are above the 60 km/h limit.
        for (int i = 0; i < 12; i++) {
            speed(app, 39.9052 + i * 0.0002, i < 5 ? 25 : 12);
        }
        pump(500);
        // These two fixes end at 39.9099, 0.0001° short of the pick-up point at 39.9100.
        drive(app, 39.9085, 116.4000);
        drive(app, 39.9099, 116.4000);
        show(controller, map);
        controller.setOrderState(2);
        pump(1500);
        show(controller, map);

        // In the trip three routes are offered; the driver takes the second and drives it.
        controller.setOrderState(3);
        pump(1500);
        // offered.get(1) throws if fewer than two routes have been offered by now.
        System.out.println("driver selects route " + offered.get(1).getPathId() + ": "
                + controller.selectRoute(offered.get(1).getPathId()));
        pump(1000);
        // Read after the selection, so this is the path now active in AMapNavi.
        List<NaviLatLng> chosen = AMapNavi.getInstance(app).getNaviPath().getCoordList();
        for (int i = 1; i < chosen.size(); i++) {
            NaviLatLng a = chosen.get(i - 1);
            NaviLatLng b = chosen.get(i);
            // Two fixes per segment, at its midpoint and its end; on the last segment the end is
            // 0.99 of the way, just short of the final coordinate. For example, a segment from
            // 39.9100 to 39.9200 gets fixes at 39.9150 and, if it is the last, 39.9199. With fewer
            // than two coordinates nothing is driven.
            for (double f : new double[]{0.5, i == chosen.size() - 1 ? 0.99 : 1.0}) {
                drive(app, a.getLatitude() + f * (b.getLatitude() - a.getLatitude()),
                        a.getLongitude() + f * (b.getLongitude() - a.getLongitude()));
            }
        }
        show(controller, map);
        controller.setOrderState(4);
        pump(1500);
        show(controller, map);
        pump(1000);
        System.out.println("driver state machine: " + DriverStateMachine.getInstance().getStateCode());
        for (String path : new String[]{"v1/sctx/driver/orderinfo", "v1/sctx/driver/upload", "v1/sctx/driver/vdc",
                "v1/sctx/route/restore", "v1/sctx/passenger/position", "v1/sctx/render/state",
                "v1/sctx/driver/selectroute"}) {
            System.out.println("host " + path + ": " + host.received(path).size() + " requests");
        }
        for (java.util.Map<String, String> upload : host.received("v1/sctx/driver/upload")) {
            // A recorded upload with a points field carries a route and its routeNetId; any other
            // carries a single position.
            System.out.println("  upload in state " + upload.get("orderState") + ": " + (upload.containsKey("points")
                    ? "route " + upload.get("routeNetId") + " " + upload.get("points") : "position " + upload.get("position")));
        }
        System.out.println("websocket host messages (to the passenger): " + socket.messages());
        controller.destroy();
        push.stop();
        socket.stop();
        host.stop();
    }
}
