package com.amap.sctx.driver.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.sctx.SCTXConfig;
import com.amap.sctx.driver.net.NetManager;
import com.amap.sctx.stubs.PositionServer;
import com.amap.sctx.stubs.PushServer;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriverStateMachineTest {
    private PushServer push;
    private PositionServer socket;
    private LocationManager locationManager;
    /**
     * Shared across tests, hence the toIdle in both setUp and tearDown.
     */
    private final DriverStateMachine machine = DriverStateMachine.getInstance();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SCTXConfig.setApplicationContext(app);
        locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        push = new PushServer().startAndWait().useForSdk();
        socket = new PositionServer().startAndWait().useForSdk();
        machine.toIdle();
    }

    @After
    public void tearDown() throws Exception {
        machine.toIdle();
        push.stop();
        socket.stop();
    }

    /**
     * Runs up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s, then asserts
     * the condition.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The GPS requests registered with the shadow LocationManager: 1 while locating, 0 once
     * stopped.
     */
    private int locationRequests() {
        return shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    @Test
    public void readyConnectsAndLocatesActiveKeepsThemIdleStopsThem() throws Exception {
        machine.toReady();
        assertEquals(10, machine.getStateCode());
        // The client may see the link open before the host has taken it.
        await(() -> push.requests().contains("connect") && NetManager.getInstance().isConnected()
                && NetManager.getInstance().pushConnected && socket.connects() == 1);
        assertEquals(1, locationRequests());

        machine.toActive();
        assertTrue(machine.isOrderStarted());
        // Moving to Active keeps the existing websocket instead of connecting again.
        assertEquals(1, socket.connects());

        // Active to Idle passes through Ready, then the links and location stop.
        machine.toIdle();
        assertEquals(0, machine.getStateCode());
        await(() -> push.requests().contains("disconnect"));
        assertEquals(0, locationRequests());
        assertEquals(null, NetManager.getInstance().webSocketManager);

        // Ten orders in a row: the push client that Ready opens on the way to Idle is released at
        // once and leaves no link open, so a message queued during the order waits for the next connect.
        for (int i = 0; i < 10; i++) {
            machine.toReady();
            // A round starts only after the new connect has delivered what the previous round
            // queued, bringing queued() back to 0.
            await(() -> NetManager.getInstance().pushConnected && push.queued() == 0);
            machine.toActive();
            // Queued while Active, so it can only be delivered over a later connection.
            push.queue(PushServer.command("dt_alert", new JSONObject()));
            machine.toIdle();
            Thread.sleep(200);
            assertEquals(0, push.getConnections().size());
            assertEquals(1, push.queued());
        }
    }

    @Test
    public void idleToActivePassesThroughReadyWithoutConnect() throws Exception {
        // Straight from Idle, the location start of Ready happens but its push connect does not.
        machine.toActive();
        assertEquals(20, machine.getStateCode());
        assertEquals(1, locationRequests());
        Thread.sleep(200);
        // The 200 ms pause gives a stray connect time to show up before the count.
        assertEquals(0, Collections.frequency(push.requests(), "connect"));
    }

    @Test
    public void sameStateMoveKeepsTheState() throws Exception {
        machine.toIdle();
        assertEquals(0, machine.getStateCode());
        machine.toReady();
        await(() -> push.requests().contains("connect"));
        // A second toReady must neither reconnect nor add a second location request.
        machine.toReady();
        assertEquals(10, machine.getStateCode());
        assertEquals(1, locationRequests());
        Thread.sleep(200);
        assertEquals(1, Collections.frequency(push.requests(), "connect"));
    }
}
