/*
 * Wires a NaviEventRelay between the AMapNavi engine and a NaviCallback built as a dynamic proxy
 * that records each invoked method name in order. A LogStore for the SDK name is initialised and
 * cleared first, so the stored text read afterwards holds only this test's entries. The tests
 * drive the engine through a route with a waypoint and a yaw, and call relay methods directly to
 * see which are forwarded and which are only logged. They also check that destroy stops forwarding
 * and that a relay built with no callback or params still logs.
 */
package com.amap.sctx.driver.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.utils.DeviceUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LogStore;

@RunWith(RobolectricTestRunner.class)
public class NaviEventRelayTest {
    private final List<String> events = new ArrayList<>();
    private AMapNavi navi;
    private NaviEventRelay relay;
    private LogStore store;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        store = LogStore.getInstance(DeviceUtils.getSdkName());
        // Clearing drops entries that earlier tests left, so storedText reflects this test only.
        store.init(context, true, true, true, true, null);
        store.clear();
        navi = AMapNavi.getInstance(context);
        // The callback as the route controller would implement it; each call is recorded by name.
        NaviCallback callback = (NaviCallback) Proxy.newProxyInstance(NaviCallback.class.getClassLoader(),
                new Class<?>[]{NaviCallback.class}, (proxy, method, args) -> {
                    // The proxy returns null, which suits void methods; a method with a primitive
                    // return type would throw NullPointerException here.
                    events.add(method.getName());
                    return null;
                });
        DriverParams params = new DriverParams();
        // This order id is expected to appear in the stored log.
        params.orderId = "order-8";
        relay = new NaviEventRelay(navi, callback, params);
    }

    @After
    public void tearDown() {
        // The engine instance from AMapNavi.getInstance is shared, so the relay is destroyed and
        // the engine stopped after each test.
        relay.destroy();
        navi.stopNavi();
        store.stop();
    }

    @Test
    public void engineEvents_reachCallbackThroughRelay_andAreLogged() throws Exception {
        NaviLatLng wayPoint = new NaviLatLng(39.902, 116.400);
        // A route from 39.900 to 39.904 with a waypoint halfway. Emulator navigation then gets
        // four positions: the start, one off the path, the waypoint and the destination.
        navi.calculateDriveRoute(new NaviLatLng(39.900, 116.400), new NaviLatLng(39.904, 116.400),
                Collections.singletonList(wayPoint), 0, AMapNavi.CALC_ROUTE);
        navi.startNavi(AMapNavi.NAVI_TYPE_EMULATOR);
        navi.updateLocation(fix(39.900, 116.400));
        navi.updateLocation(fix(39.901, 116.4025)); // about 210 m off the path
        navi.updateLocation(fix(39.902, 116.400));
        navi.updateLocation(fix(39.904, 116.400));
        navi.stopNavi();
        // A null start with an end at 0,0 makes planning fail, which produces the final
        // onCalculateRouteFailure.
        navi.calculateDriveRoute(null, new NaviLatLng(0, 0), null, 0, AMapNavi.CALC_ROUTE);

        // The order is checked exactly. The off-path position triggers a yaw recalculation, which
        // brings a second onCalculateRouteSuccess and onUpdateNaviPath before the waypoint
        // arrival.
        assertEquals(Arrays.asList("onCalculateRouteSuccess", "onUpdateNaviPath", "onStartNavi",
                "onUpdateNaviSpeedLimitSection", "onLocationChange", "onNaviInfoUpdate", "onInnerNaviInfoUpdate",
                "onLocationChange", "onReCalculateRouteForYaw", "onCalculateRouteSuccess", "onUpdateNaviPath",
                "onLocationChange", "onNaviInfoUpdate", "onInnerNaviInfoUpdate", "onArrivedWayPoint",
                "onLocationChange", "onNaviInfoUpdate", "onInnerNaviInfoUpdate", "onArriveDestination",
                "onEndEmulatorNavi", "onStopNavi", "onCalculateRouteFailure"), events);
        String log = storedText();
        // Passing log as the message prints the whole stored text when an expected line is
        // missing.
        assertTrue(log, log.contains("order-8") && log.contains("导航回调--开始导航")
                && log.contains("导航回调--路线规划失败") && log.contains("导航回调--偏航重算通知"));
    }

    @Test
    public void relayForwardsOnlyItsCallbackEvents_andDestroyUnregisters() throws Exception {
        // These are called on the relay directly, without the engine; the first six are expected
        // to reach the callback in call order.
        relay.onGpsSignalWeak(true);
        relay.onSelectRouteId(1);
        relay.onUpdateNaviSpeedLimitSection(60);
        relay.onTrafficStatusUpdate();
        relay.onUpdateNaviPath();
        relay.updateBackupPath(null);
        // Logged only, or dropped by an empty body.
        relay.onGpsOpenStatus(false);
        relay.onSuggestChangePath(2L, 1L, 0, "road");
        relay.onReCalculateRouteForTrafficJam();
        relay.onInitNaviFailure();
        // A direct onCalculateRouteSuccess is not forwarded, unlike the one that came from the
        // engine in the first test.
        relay.onCalculateRouteSuccess(new int[]{1});
        // The cast picks the InnerNaviInfo overload for a null argument.
        relay.onInnerNaviInfoUpdate((com.amap.api.navi.model.InnerNaviInfo) null);
        assertEquals(Arrays.asList("onGpsSignalWeak", "onSelectRouteId", "onUpdateNaviSpeedLimitSection",
                "onTrafficStatusUpdate", "onUpdateNaviPath", "updateBackupPath"), events);
        assertTrue(storedText().contains("导航回调--导航初始化失败"));

        events.clear();
        // After destroy, a full route calculation and navigation start must leave events empty.
        relay.destroy();
        navi.calculateDriveRoute(new NaviLatLng(39.900, 116.400), new NaviLatLng(39.904, 116.400), null, 0,
                AMapNavi.CALC_ROUTE);
        navi.startNavi(1);
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void aRelayWithoutCallbackOrParams_logsEveryEvent() throws Exception {
        relay.destroy();
        // With a null callback and null params, the relay must still take engine events and log
        // them, with nothing to forward to.
        relay = new NaviEventRelay(navi, null, null);
        navi.calculateDriveRoute(new NaviLatLng(39.900, 116.400), new NaviLatLng(39.904, 116.400), null, 0,
                AMapNavi.CALC_ROUTE);
        navi.startNavi(AMapNavi.NAVI_TYPE_EMULATOR);
        navi.updateLocation(fix(39.902, 116.400));
        navi.stopNavi();
        String log = storedText();
        assertTrue(log, log.contains("导航回调--开始导航") && log.contains("导航回调--路段限速值")
                && log.contains("导航回调--导航引导信息回调") && log.contains("导航回调--停止导航"));
    }

    /**
     * A bare gps-provider location with only latitude and longitude set.
     */
    private static AMapLocation fix(double lat, double lon) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private String storedText() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads every file in the log directory as UTF-8; listFiles returns null when the
        // directory is absent, and the loop would then fail.
        for (File file : new File(store.getLogDir()).listFiles()) {
            sb.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return sb.toString();
    }
}
