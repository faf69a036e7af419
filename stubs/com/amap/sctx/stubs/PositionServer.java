// Stand-in for the SDK's websocket host: a websocket server (Java-WebSocket) on 127.0.0.1 that
// takes position messages {messageId, bizType, data} and answers each with
// {messageId, bizType, code, data}. data is the upload result that the SDK reads:
// {errcode: 10000, errmsg: "OK"} for a position with numeric lat and lng, or for another message
// (JSON with neither lat nor lng, which it keeps too), errcode 20001 for a position missing one,
// errcode 10001 when a key is required (requireKey) and the client sent another. A
// message whose data is not a JSON object is refused with code 400. It keeps every position taken.
// useForSdk() points CoreConfig.debugMode / webSocketUrl at it.
package com.amap.sctx.stubs;

import com.amap.sctx.core.CoreConfig;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PositionServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    private final List<String> positions = Collections.synchronizedList(new ArrayList<>());
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger connects = new AtomicInteger();
    private volatile String requiredKey;

    public PositionServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
        // Java-WebSocket's selector can miss the write demand of a message sent just as it reads
        // (the message then waits in the queue); the ping every 2 s writes it.
        setConnectionLostTimeout(2);
    }

    /** Starts and waits (at most 5 s) until it listens. */
    public PositionServer startAndWait() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
        return this;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    /** Points CoreConfig's websocket test settings at this host. */
    public PositionServer useForSdk() {
        CoreConfig.debugMode = true;
        CoreConfig.webSocketUrl = url();
        return this;
    }

    /** Only clients that send this key get their positions taken; null takes any key. */
    public void requireKey(String key) {
        requiredKey = key;
    }

    /** The positions taken, as sent. */
    public List<String> positions() {
        synchronized (positions) {
            return new ArrayList<>(positions);
        }
    }

    /** The messages other than positions, as sent. */
    public List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public int connects() {
        return connects.get();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(handshake.getFieldValue("key"));
        connects.incrementAndGet();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject message = new JSONObject(text);
            JSONObject answer = new JSONObject().put("messageId", message.optString("messageId"))
                    .put("bizType", message.optInt("bizType"));
            JSONObject position;
            try {
                position = new JSONObject(message.optString("data"));
            } catch (Exception e) {
                conn.send(answer.put("code", 400).toString());
                return;
            }
            JSONObject result;
            String key = requiredKey;
            if (key != null && !key.equals(conn.getAttachment())) {
                result = new JSONObject().put("errcode", 10001).put("errmsg", "key不正确或已过期");
            } else if (!position.has("lat") && !position.has("lng")) {
                messages.add(position.toString());
                result = new JSONObject().put("errcode", 10000).put("errmsg", "OK");
            } else if (Double.isNaN(position.optDouble("lat")) || Double.isNaN(position.optDouble("lng"))) {
                result = new JSONObject().put("errcode", 20001).put("errmsg", "参数错误").put("errdetail", "缺少lat或lng");
            } else {
                positions.add(position.toString());
                result = new JSONObject().put("errcode", 10000).put("errmsg", "OK");
            }
            conn.send(answer.put("code", 0).put("data", result.toString()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }
}
