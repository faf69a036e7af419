/*
 * Connects a WebSocketClient to a local PositionServer and checks the results its callback reports
 * for uploads and how it reconnects after failures. The callback joins code, message and detail
 * with "|" into results, so each upload adds one string. The client works on its own
 * HandlerThread. The reconnect test finds that thread's looper by name and advances its clock with
 * Robolectric, so minute-long delays pass without real waiting.
 */
package com.amap.sctx.request.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.stubs.PositionServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    private PositionServer host;
    private WebSocketClient client;
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        host = new PositionServer().startAndWait().useForSdk();
        // testKey is set before the client is built so its connection uses it; setUp then waits
        // until the link is valid.
        CoreConfig.testKey = "driver-key";
        client = new WebSocketClient(RuntimeEnvironment.getApplication(),
                (code, message, detail) -> results.add(code + "|" + message + "|" + detail), "driver-1", true);
        await(client::isValid);
    }

    @After
    public void tearDown() throws Exception {
        client.release();
        CoreConfig.testKey = null;
        host.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart, and idles no looper, since the client's work runs on its
     * own thread.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Finds the live HandlerThread named "SCTXWebSocketThread" and fails the test if there is
     * none.
     */
    private Looper clientLooper() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("SCTXWebSocketThread") && thread.isAlive()) {
                return ((HandlerThread) thread).getLooper();
            }
        }
        throw new AssertionError("no websocket thread");
    }

    @Test
    public void positionUploadsTurnIntoUploadResults() throws Exception {
        // A 202 upload with lat and lng yields 10000 and one stored position at the host.
        assertTrue(client.sendMsg(202, "{\"lat\":39.9,\"lng\":116.4}"));
        await(() -> results.size() == 1);
        assertEquals("10000|OK|未知错误", results.get(0));
        assertEquals(1, host.positions().size());

        // A missing lng yields 20001, with a detail that names the missing field.
        assertTrue(client.sendMsg(201, "{\"lat\":39.9}"));
        await(() -> results.size() == 2);
        assertEquals("20001|参数错误|缺少lat或lng", results.get(1));

        // A refused key is an authentication failure: its text is both message and detail.
        host.requireKey("other");
        assertTrue(client.sendMsg(202, "{\"lat\":39.9,\"lng\":116.4}"));
        await(() -> results.size() == 3);
        assertEquals("10001|key不正确或已过期|key不正确或已过期", results.get(2));
    }

    @Test
    public void failedUploadsReconnectAMinuteLaterAtMostFourTimes() throws Exception {
        Looper looper = clientLooper();
        // Each malformed upload drops the link. Idling 59 s leaves it down and one more second
        // reconnects it, so the delay is 60 s. The first four failures each reconnect, making 5
        // connects in all; the fifth gets none, and no results are reported.
        for (int failure = 1; failure <= 5; failure++) {
            assertTrue(client.sendMsg(202, "not a position"));
            await(() -> !client.isValid());
            // A short real sleep lets the client schedule its reconnect before the clock is
            // advanced.
            Thread.sleep(100);
            shadowOf(looper).idleFor(Duration.ofSeconds(59));
            assertFalse(client.isValid());
            shadowOf(looper).idleFor(Duration.ofSeconds(1));
            if (failure < 5) {
                // The client may see the link open before the host has taken it.
                int connects = failure + 1;
                await(() -> client.isValid() && host.connects() == connects);
            }
        }
        // Waits a little longer to show that no further reconnect follows the fifth failure.
        Thread.sleep(300);
        assertFalse(client.isValid());
        assertEquals(5, host.connects());
        assertTrue(results.isEmpty());
    }
}
