// Stand-in for the push service client: a websocket (Java-WebSocket) client of the push host at
// pushUrl. It sends its headers, app key and token URL when it connects, reports connect and
// disconnect, asks the host for the unread-message count and the unread messages, and hands each
// event the host sends to the event callback, all on the main thread. A client closed while it
// connects closes as soon as it opens; once closed, it reports no connect and hands on no event.
// The host side is com.amap.sctx.stubs.PushServer.
package com.alibaba.apush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.apush.socketio.Acknowledge;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class ApushClient {
    private final Socket socket;
    private final ApushConnectCallback connectCallback;
    private final ApushDisConnectCallback disConnectCallback;
    private final ApushEventCallback eventCallback;
    private volatile boolean closed;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Acknowledge acknowledge = new Acknowledge() {
    };

    private ApushClient(URI uri, Map<String, String> headers, ApushConnectCallback connectCallback,
                        ApushDisConnectCallback disConnectCallback, ApushEventCallback eventCallback) {
        this.connectCallback = connectCallback;
        this.disConnectCallback = disConnectCallback;
        this.eventCallback = eventCallback;
        this.socket = new Socket(uri, headers);
    }

    /**
     * A new client that starts connecting to pushUrl at once.
     */
    public static ApushClient getInstance(String pushUrl, String appKey, String tokenUrl, Object options, Object extra,
                                          Context context, ApushConnectCallback connectCallback,
                                          ApushDisConnectCallback disConnectCallback,
                                          ApushReConnectCallback reConnectCallback,
                                          ApushEventCallback eventCallback, Map<String, String> headers) {
        Map<String, String> all = new HashMap<>(headers == null ? new HashMap<>() : headers);
        all.put("appKey", String.valueOf(appKey));
        all.put("token", String.valueOf(tokenUrl));
        ApushClient client = new ApushClient(URI.create(pushUrl), all, connectCallback, disConnectCallback, eventCallback);
        client.socket.connect();
        return client;
    }

    public boolean isConnected() {
        return socket.isOpen();
    }

    public void close() {
        closed = true;
        // One still connecting is closed when it opens.
        if (socket.isOpen()) {
            socket.close();
        }
    }

    public void reqUnReadMsgCount() throws JSONException {
        socket.send(new JSONObject().put("op", "reqUnReadMsgCount").toString());
    }

    public void reqUnReadMsg(int count) throws JSONException {
        socket.send(new JSONObject().put("op", "reqUnReadMsg").put("count", count).toString());
    }

    private class Socket extends WebSocketClient {
        Socket(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (closed) {
                // Closed while it connected: it closes now, and nothing is reported.
                close();
                return;
            }
            main.post(() -> {
                if (!closed && connectCallback != null) {
                    connectCallback.onConnectCompleted(ApushClient.this, handshake.getHttpStatusMessage(), 0);
                }
            });
        }

        @Override
        public void onMessage(String message) {
            try {
                JSONObject event = new JSONObject(message);
                main.post(() -> {
                    if (!closed && eventCallback != null) {
                        eventCallback.onEvent(ApushClient.this, event, acknowledge);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            main.post(() -> {
                if (disConnectCallback != null) {
                    disConnectCallback.onDisConnect(ApushClient.this);
                }
            });
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
        }
    }
}
