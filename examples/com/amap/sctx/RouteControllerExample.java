package com.amap.sctx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.DriverSettings;
import com.amap.sctx.driver.status.DriverStateMachine;
import com.amap.sctx.stubs.PositionServer;
import com.amap.sctx.stubs.PushServer;
import com.amap.sctx.stubs.TsApiServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** A driver's order through states 1 to 4 on a stand-in map, against the local host stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RouteControllerExample {

    // Lets the controller's threads and the main looper run; the device clock goes on with them.
    private static void pump(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    // What the device does: a fix to the location service and to the navigation engine.
    private static void drive(Application app, double lat, double lng) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setSpeed(10);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        AMapNavi.getInstance(app).updateLocation(new AMapLocation(fix));
        pump(400);
    }

    @Test
    public void run() throws Exception {
        TsApiServer host = new TsApiServer().start().useForSdk();
        PushServer push = new PushServer().startAndWait().useForSdk();
        PositionServer socket = new PositionServer().startAndWait().useForSdk();
        Application app = RuntimeEnvironment.getApplication();
        host.setPassengerPosition("order-1", 39.9100, 116.4002);

        AMap map = new AMap();
        DriverRouteController controller = new DriverRouteController(app, map, new RouteOverlayOptions());
        DriverSettings settings = new DriverSettings();
        settings.setUploadPositionByVDC(true);
        controller.setDriverSettings(settings);
        controller.setRouteConfig(new RouteConfig());
        controller.setRouteCallback(new DriverRouteManager.DriverRouteCallback() {
            public void onCalculateRouteSuccess(int[] routeIndexes) {
                System.out.println("callback: route calculated in state " + controller.getOrderState());
            }

            public void onCalculateRouteFailure() {
                System.out.println("callback: route calculation failed");
            }

            public boolean onSelectRoute(List<NaviPathInfo> paths) {
                return false;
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
            }

            public void onOnceOverSpeed(OnceOverSpeedInfo info) {
            }

            public void onError(int errorCode, String errorInfo) {
                System.out.println("callback: error " + errorCode + " " + errorInfo);
            }
        });
        controller.setOrderProperty(new OrderProperty(0, "order-1"), new LatLng(39.9100, 116.4000),
                new LatLng(39.9200, 116.4000), "上车点", "目的地");
        drive(app, 39.9050, 116.4000);

        double[][] states = {{1, 39.9070, 39.9085, 39.9099}, {2}, {3, 39.9130, 39.9170, 39.9199}, {4}};
        for (double[] state : states) {
            controller.setOrderState((int) state[0]);
            pump(1500);
            System.out.println("state " + controller.getOrderState());
            for (int i = 1; i < state.length; i++) {
                drive(app, state[i], 116.4000);
            }
            RouteInfo info = controller.getRouteInfo();
            System.out.println("route info: " + info.getRouteLatLngs().size() + " points, "
                    + info.getRemainDistance() + " m, " + info.getRemainTime() + " s, car at " + info.getCarPosition());
            System.out.println(map);
        }
        pump(1000);
        System.out.println("driver state machine: " + DriverStateMachine.getInstance().getStateCode());
        for (String path : new String[]{"v1/sctx/driver/orderinfo", "v1/sctx/driver/upload", "v1/sctx/driver/vdc",
                "v1/sctx/route/restore", "v1/sctx/passenger/position", "v1/sctx/render/state"}) {
            System.out.println("host " + path + ": " + host.received(path).size() + " requests");
        }
        for (java.util.Map<String, String> upload : host.received("v1/sctx/driver/upload")) {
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
