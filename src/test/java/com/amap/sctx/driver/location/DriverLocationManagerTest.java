package com.amap.sctx.driver.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RouteInfoManager;
import com.amap.sctx.location.LocationSource;
import com.amap.sctx.stubs.TsApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DriverLocationManagerTest {
    /**
     * A process-wide instance, so setUp and tearDown must undo what each test leaves behind: the
     * pause, the running state and the listeners.
     */
    private final DriverLocationManager manager = DriverLocationManager.getInstance();
    private final List<AMapLocation> received = new ArrayList<>();
    /**
     * Held in a field so tearDown removes the very object that was added; writing received::add
     * again would make a new listener that removal would not match.
     */
    private final LocationSource.LocationChangeListener listener = received::add;
    private ShadowLocationManager device;
    private TsApiServer host;
    /**
     * Counts the feeds; the timestamp offset grows with it.
     */
    private int fixes;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SCTXConfig.setApplicationContext(app);
        device = shadowOf(app.getSystemService(LocationManager.class));
        host = new TsApiServer().start().useForSdk();
        // A fresh RouteInfo starts with no position, which the throttle test relies on when it
        // expects null.
        RouteInfoManager.newRouteInfo();
        // A route controller run before leaves the manager paused (order finished).
        manager.setLocationPaused(false);
        manager.start();
    }

    @After
    public void tearDown() {
        manager.stop();
        manager.removeLocationListener(listener);
        host.stop();
    }

    private void feed(double lat, double lng, float accuracy, float bearing) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setBearing(bearing);
        // The device gives at most one fix a second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        // Each feed is stamped 1100 ms further ahead, so times keep rising even if the wall clock
        // barely moves; the third feed is stamped 3300 ms ahead.
        fix.setTime(System.currentTimeMillis() + 1100L * ++fixes);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationState state() throws Exception {
        // Depends on the private field's name; if it is renamed, this throws NoSuchFieldException.
        Field field = DriverLocationManager.class.getDeclaredField("locationState");
        field.setAccessible(true);
        return (LocationState) field.get(manager);
    }

    @Test
    public void fixesReachListenersOnceAndAccurateOnesAreUploaded() throws Exception {
        // Registering the same listener twice must still deliver each position once, which the
        // size of received checks.
        manager.addLocationListener(listener);
        manager.addLocationListener(listener);
        // Zero puts the last upload far in the past, so the first accurate position is not held
        // back.
        state().lastUploadTime = 0;

        feed(39.9, 116.4, 10, 90);
        assertEquals(1, received.size());
        RouteInfo routeInfo = RouteInfoManager.getRouteInfo();
        assertEquals(new LatLng(39.9, 116.4), routeInfo.getPosition());
        assertEquals(90f, routeInfo.getBearing(), 0f);
        // The upload runs off the test thread, so this waits up to 100 polls of 50 ms for the host
        // to see it.
        for (int i = 0; i < 100 && host.hits("v1/upload/driverPosition") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, host.hits("v1/upload/driverPosition"));
        assertEquals(39.9, manager.getLastLocation().getLatitude(), 0);

        // Zero fixes and failed fixes (the provider switched off) reach no listener.
        feed(0, 116.4, 10, 0);
        assertEquals(1, received.size());
        // The zero position still replaces the last location, though no listener hears of it.
        assertEquals(0, manager.getLastLocation().getLatitude(), 0);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void uploadsAreThrottledAndNeedAccuracyUnder50() throws Exception {
        LocationState state = state();
        state.lastUploadTime = 0;
        // Accuracy 60 fails the under-50 rule, so nothing is uploaded and the position stays null.
        feed(39.9, 116.4, 60, 0);
        assertEquals(null, RouteInfoManager.getRouteInfo().getPosition());

        // 3.5 s after the last upload: a normal upload waits for minInterval, a forced one goes.
        state.lastUploadTime = System.currentTimeMillis() - 3500;
        feed(39.91, 116.41, 10, 0);
        assertEquals(null, RouteInfoManager.getRouteInfo().getPosition());
        manager.uploadPosition(0, new LatLng(39.92, 116.42), true);
        assertEquals(new LatLng(39.92, 116.42), RouteInfoManager.getRouteInfo().getPosition());
        // A second forced upload right after the first is not applied, so the first position
        // stays.
        manager.uploadPosition(0, new LatLng(39.93, 116.43), true);
        assertEquals(new LatLng(39.92, 116.42), RouteInfoManager.getRouteInfo().getPosition());

        state.lastUploadTime = System.currentTimeMillis() - 5000;
        // With uploads disabled, even a position 5 s after the last upload leaves the route
        // position alone. Re-enabling lets the next feed through, because lastUploadTime is still
        // old.
        manager.setUploadEnabled(false);
        feed(39.94, 116.44, 10, 0);
        assertEquals(new LatLng(39.92, 116.42), RouteInfoManager.getRouteInfo().getPosition());
        manager.setUploadEnabled(true);
        feed(39.95, 116.45, 10, 0);
        assertEquals(new LatLng(39.95, 116.45), RouteInfoManager.getRouteInfo().getPosition());
    }
}
