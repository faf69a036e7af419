/*
 * Runs the NetManager singleton end to end against three local stubs, a push server, an API host
 * and a position server. It watches what NetManager reports by capturing every Message posted to a
 * main-looper handler. Each test calls connect, then sends push commands or uploads exchanges, and
 * waits for a given what code to appear among the captured messages. Because NetManager is shared,
 * tearDown destroys it, unsets the handler and clears testKey so nothing carries over to the next
 * test.
 */
package com.amap.sctx.request.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.driver.net.NetManager;
import com.amap.sctx.request.push.exchange.ExchangeResponse;
import com.amap.sctx.stubs.PositionServer;
import com.amap.sctx.stubs.PushServer;
import com.amap.sctx.stubs.TsApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushLinkTest {
    private PushServer push;
    private TsApiServer host;
    private PositionServer positions;
    private Application app;
    /**
     * Synchronized, and iterated under its own lock in whats and last, because it is read while
     * messages may still be added to it.
     */
    private final List<Message> posted = Collections.synchronizedList(new ArrayList<>());
    private final NetManager net = NetManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SCTXConfig.setApplicationContext(app);
        push = new PushServer().startAndWait().useForSdk();
        host = new TsApiServer().start().useForSdk();
        positions = new PositionServer().startAndWait().useForSdk();
        // Message.obtain copies each message, because the looper recycles the original after
        // dispatch and a stored original would lose its fields.
        net.setHandler(new Handler(Looper.getMainLooper(), msg -> posted.add(Message.obtain(msg))));
        // sandboxMode lives on the shared singleton, so every setUp resets it; only the sandbox
        // test turns it on.
        net.sandboxMode = false;
    }

    @After
    public void tearDown() throws Exception {
        net.destroy();
        net.setHandler(null);
        CoreConfig.testKey = null;
        push.stop();
        host.stop();
        positions.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each round
     * so posted messages get dispatched. The final assert fails the test if the condition never
     * held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<Integer> whats() {
        List<Integer> whats = new ArrayList<>();
        synchronized (posted) {
            for (Message m : posted) {
                whats.add(m.what);
            }
        }
        return whats;
    }

    /**
     * Searches from the end so the most recent message with that what wins, for example the second
     * exchange result rather than the first.
     */
    private Message last(int what) {
        synchronized (posted) {
            for (int i = posted.size() - 1; i >= 0; i--) {
                if (posted.get(i).what == what) {
                    return posted.get(i);
                }
            }
        }
        return null;
    }

    @Test
    public void pushMessagesReachOnPushMessageAndExchangesPostTheirResult() throws Exception {
        CoreConfig.testKey = "test-key";
        OrderProperty order = new OrderProperty(0, "order-1");
        order.setUserInfo(new OrderProperty.UserInfo("passenger-1"));
        net.setOrderProperty(order);
        net.connect("driver-1");
        // 1000 is posted once the push link is up; by then the push stub has recorded the token
        // URL the client used.
        await(() -> whats().contains(1000));
        String token = push.tokens().get(0);
        // The URL carries appName, the passenger id from the order's user info, the driver id and
        // testKey, followed by a timestamp and a signature.
        assertTrue(token, token.startsWith(push.url() + "v1/push/kpalive?appName=sctx"));
        assertTrue(token, token.contains("&userId=passenger-1&driverId=driver-1&key=test-key&ts="));
        assertTrue(token, token.contains("&scode="));

        // A dt_alert command arrives as MSG_PUSH_MESSAGE whose obj is the parsed PushMessage, with
        // errcode carried into the alert.
        push.send(PushServer.command("dt_alert", new JSONObject().put("errcode", 3001).put("errdetail", "偏航")));
        await(() -> whats().contains(NetManager.MSG_PUSH_MESSAGE));
        PushMessage message = (PushMessage) last(NetManager.MSG_PUSH_MESSAGE).obj;
        assertEquals(3001, message.getAlert().getErrCode());

        // The exchange reaches the host with its data and the orderId of the order set above. The
        // result comes back as 2004 with an ExchangeResponse parcelled under "p_result".
        net.uploadExchangeWithResult("{\"a\":1}");
        await(() -> whats().contains(2004));
        assertEquals("{\"a\":1}", host.received("v1/push/exchange").get(0).get("data"));
        assertEquals("order-1", host.received("v1/push/exchange").get(0).get("orderId"));
        ExchangeResponse response = last(2004).getData().getParcelable("p_result");
        assertEquals(10000, response.code);

        // A host refusing the key gives its code and text.
        host.handle("v1/push/exchange", call -> TsApiServer.fail(10001, "key不正确或已过期"));
        // Clearing posted makes the next wait see a fresh 2004 instead of the one already
        // captured.
        posted.clear();
        net.uploadExchangeWithResult("{\"a\":2}");
        await(() -> whats().contains(2004));
        response = last(2004).getData().getParcelable("p_result");
        assertEquals(10001, response.code);
        // The detail equals SCTXConfig.getErrorDetail for the same code.
        assertEquals(SCTXConfig.getErrorDetail(10001), response.detail);

        // Closing the clients from the server side posts 1001 and clears pushConnected.
        push.closeClients();
        await(() -> whats().contains(1001));
        assertTrue(!net.pushConnected);
    }

    @Test
    public void unreadMessagesAreAskedForInBatchesOf500() throws Exception {
        // Each round uses a fresh server. 1001 queued messages are asked for in requests of 500,
        // 500 and 1, and 500 queued messages take a single request of 500, so one batch never
        // exceeds 500.
        for (int count : new int[]{1001, 500}) {
            PushServer server = new PushServer().startAndWait().useForSdk();
            for (int i = 0; i < count; i++) {
                server.queue(PushServer.command("0_2", new JSONObject()));
            }
            List<String> events = Collections.synchronizedList(new ArrayList<>());
            // PushClient is used directly, without NetManager; only onMessage matters, and it
            // counts delivered messages.
            PushClient client = new PushClient(app, new PushClient.PushListener() {
                public void onMessage(String type, String message) {
                    events.add(type);
                }

                public void onConnected() {
                }

                public void onDisconnected() {
                }
            });
            client.connect("driver-1", "driver-1", 0, null);
            await(() -> events.size() == count);
            List<String> asked = new ArrayList<>(server.requests());
            // Keeps only the unread-message requests, dropping any other traffic the client sent.
            asked.removeIf(r -> !r.startsWith("reqUnReadMsg "));
            assertEquals(count == 500 ? Arrays.asList("reqUnReadMsg 500")
                    : Arrays.asList("reqUnReadMsg 500", "reqUnReadMsg 500", "reqUnReadMsg 1"), asked);
            client.release();
            server.stop();
        }
    }

    @Test
    public void sandboxKeepsOnlyCommandMessagesAndPostsNoExchangeResult() throws Exception {
        // Of a common message (msgType "1") and a command, only one MSG_PUSH_MESSAGE is posted,
        // and its msgType is "0", so sandbox mode passes only commands.
        net.sandboxMode = true;
        net.connect("driver-1");
        await(() -> whats().contains(1000));
        JSONObject common = PushServer.command("0_2", new JSONObject()).put("msgType", "1");
        push.send(common);
        push.send(PushServer.command("dt_alert", new JSONObject().put("errcode", 1)));
        await(() -> whats().contains(NetManager.MSG_PUSH_MESSAGE));
        // The extra sleep and idle give a second message time to arrive, so a late one would still
        // break the count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(whats(), NetManager.MSG_PUSH_MESSAGE));
        assertEquals("0", ((PushMessage) last(NetManager.MSG_PUSH_MESSAGE).obj).getMsgType());

        net.uploadExchangeWithResult("{}");
        // Waits up to a second for the host hit, then gives a 2004 time to be posted. The exchange
        // is sent once, yet no result is posted.
        for (int i = 0; i < 20 && host.hits("v1/push/exchange") == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.hits("v1/push/exchange"));
        assertTrue(!whats().contains(2004));
    }
}
