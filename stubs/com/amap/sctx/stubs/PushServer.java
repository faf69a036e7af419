// Stand-in for the push service's host: a websocket server (Java-WebSocket) on 127.0.0.1 that the
// stand-in push client (com.alibaba.apush.ApushClient) connects to. It keeps each connection's
// token URL, queues messages, answers {"op":"reqUnReadMsgCount"} with a "reqUnReadMsgCount" event
// whose arg is the number queued, and {"op":"reqUnReadMsg","count":n} with the next n queued
// messages, each sent as an event. send(...) queues a message and tells the connected clients
// the new unread count. useForSdk() points CoreConfig's push test settings at it.
package com.amap.sctx.stubs;

import com.amap.sctx.core.CoreConfig;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PushServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    private final Deque<String> queue = new ArrayDeque<>();
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public PushServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
        // Java-WebSocket's selector can miss the write demand of a message sent just as it reads
        // (the message then waits in the queue); the ping every 2 s writes it.
        setConnectionLostTimeout(2);
    }

    /** Starts and waits (at most 5 s) until it listens. */
    public PushServer startAndWait() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
        return this;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    /** Points CoreConfig's push test settings at this host. */
    public PushServer useForSdk() {
        CoreConfig.isTestEnv = true;
        CoreConfig.pushUrl = url();
        CoreConfig.pushAppKey = "test-apush-key";
        CoreConfig.testKpaliveUrl = url() + "v1/push/kpalive";
        CoreConfig.testKpaliveFallbackUrl = url() + "v1/push/kpalive";
        return this;
    }

    /** A command message (msgType "0") of a data type, as the host sends it. */
    public static JSONObject command(String dataType, JSONObject data) throws Exception {
        JSONObject arg = new JSONObject().put("cmdid", UUID.randomUUID().toString()).put("dataType", dataType).put("data", data);
        return new JSONObject().put("tm", System.currentTimeMillis()).put("msgType", "0")
                .put("msgId", String.valueOf(System.nanoTime())).put("app", "sctx").put("arg", arg.toString());
    }

    /** Queues a message without telling anyone. */
    public synchronized void queue(JSONObject message) {
        queue.add(message.toString());
    }

    /** Queues a message and tells every connected client the new unread count. */
    public void send(JSONObject message) throws Exception {
        String count;
        synchronized (this) {
            queue.add(message.toString());
            count = unreadCountEvent();
        }
        broadcast(count);
    }

    public synchronized int queued() {
        return queue.size();
    }

    /** The token URL of each connection, in connect order. */
    public List<String> tokens() {
        synchronized (tokens) {
            return new ArrayList<>(tokens);
        }
    }

    /** What the clients did: "connect", "disconnect", "reqUnReadMsgCount", "reqUnReadMsg n". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Closes every client connection from the host's side. */
    public void closeClients() {
        for (WebSocket conn : getConnections()) {
            conn.close();
        }
    }

    private String unreadCountEvent() throws Exception {
        return new JSONObject().put("tm", System.currentTimeMillis()).put("msgType", "reqUnReadMsgCount")
                .put("app", "sctx").put("arg", String.valueOf(queue.size())).toString();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Java-WebSocket answers a handshake before it takes the link: a client that drops the
        // link in between is taken after its close was handled, so it is taken off here.
        if (!((WebSocketImpl) conn).getChannel().isOpen()) {
            removeConnection(conn);
            return;
        }
        tokens.add(handshake.getFieldValue("token"));
        requests.add("connect");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        requests.add("disconnect");
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject request = new JSONObject(text);
            String op = request.optString("op");
            if ("reqUnReadMsgCount".equals(op)) {
                requests.add(op);
                synchronized (this) {
                    conn.send(unreadCountEvent());
                }
            } else if ("reqUnReadMsg".equals(op)) {
                int count = request.optInt("count");
                requests.add(op + " " + count);
                List<String> batch = new ArrayList<>();
                synchronized (this) {
                    while (batch.size() < count && !queue.isEmpty()) {
                        batch.add(queue.poll());
                    }
                }
                for (String message : batch) {
                    conn.send(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }
}
