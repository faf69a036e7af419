/*
 * connect builds a fresh inner Socket from the config, and that socket's callbacks pass open,
 * close, error and message events to the current listener. send tags each message with a random id
 * and keeps it in pending until a host text with that id arrives. onMessage then reports success
 * or failure by the answer's code, and treats a text with no pending id as received. retries
 * counts reconnects after a socket closes without ever opening; it resets on open and in
 * reconnect.
 */
package unnamed;

import android.content.Context;

import com.amap.websocket.client.MessageInfo;

import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A websocket connection to the SDK's websocket host. Each message is sent as
 * {messageId, bizType, data}; the host answers it with {messageId, bizType, code, data}, code 0
 * meaning the message was taken. A message from the host that answers nothing is a received
 * message. A connect that fails is retried up to the config's retry count.
 */
public class WebSocketConnection {
    private final WebSocketConfig config;
    /**
     * Shared between callers of send and the socket's callback thread, hence concurrent.
     */
    private final Map<String, MessageInfo> pending = new ConcurrentHashMap<>();
    private volatile WebSocketListener listener;
    private volatile Socket socket;
    /**
     * Attempts used so far against the config's retry count.
     */
    private int retries;

    public WebSocketConnection(Context context, WebSocketConfig config) {
        this.config = config;
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    public void connect() {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("clientId", String.valueOf(config.getClientId()));
            headers.put("deviceId", String.valueOf(config.getDeviceId()));
            headers.put("key", String.valueOf(config.getApiKey()));
            // A new client for every attempt; its connect starts the handshake on the library's
            // own thread and returns at once.
            socket = new Socket(new URI(config.getUrl()), headers);
            socket.connect();
        } catch (Exception e) {
            WebSocketListener l = listener;
            if (l != null) {
                l.onError(e);
            }
        }
    }

    public void reconnect() {
        // Gives the new attempt the full retry budget again.
        retries = 0;
        connect();
    }

    public boolean isAvailable() {
        Socket s = socket;
        return s != null && s.isOpen();
    }

    /**
     * The message's id, or null when it could not be sent.
     */
    public String send(int bizType, String content) {
        Socket s = socket;
        if (s == null || !s.isOpen()) {
            return null;
        }
        String messageId = UUID.randomUUID().toString();
        // Stored before sending, so an answer that arrives before send returns still finds it; it
        // is removed again if the send throws.
        pending.put(messageId, new MessageInfo(bizType, messageId, content));
        try {
            s.send(new JSONObject().put("messageId", messageId).put("bizType", bizType).put("data", content).toString());
            return messageId;
        } catch (Exception e) {
            pending.remove(messageId);
            return null;
        }
    }

    public void close(int code, String reason) {
        Socket s = socket;
        if (s != null) {
            s.close(code, reason);
        }
    }

    public void destroy() {
        // Clearing the listener first makes the close below report nothing. With socket null, send
        // and isAvailable refuse until connect runs again.
        listener = null;
        pending.clear();
        close(CloseFrame.NORMAL, "");
        socket = null;
    }

    private class Socket extends org.java_websocket.client.WebSocketClient {
        Socket(URI uri, Map<String, String> headers) {
            super(uri, headers);
            // The library's lost-connection check uses this interval, in seconds.
            setConnectionLostTimeout(config.getHeartbeatInterval());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // A successful open restores the retry budget for the next failure.
            retries = 0;
            WebSocketListener l = listener;
            if (l != null) {
                l.onConnected();
            }
        }

        @Override
        public void onMessage(String text) {
            WebSocketListener l = listener;
            if (l == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(text);
                String messageId = json.optString("messageId");
                // Suppose send returned id a. Then {messageId:a, code:0} is a success, and code 5
                // is a failure reported with the message as sent. A second answer for a finds
                // nothing left in pending, so it counts as received.
                MessageInfo sent = pending.remove(messageId);
                MessageInfo answer = new MessageInfo(json.optInt("bizType"), messageId, json.optString("data"));
                if (sent == null) {
                    l.onReceiveMsg(answer);
                } else if (json.optInt("code") == 0) {
                    l.onSendMsgSuccess(answer);
                } else {
                    l.onSendMsgFail(json.optInt("code"), sent);
                }
            } catch (Exception e) {
                l.onError(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // A stale socket replaced by a reconnect reports nothing.
            if (this != socket) {
                return;
            }
            // With a retry count of 2, a socket that never opens is tried twice more, and the
            // third such close reaches onDisConnected.
            if (code == CloseFrame.NEVER_CONNECTED && retries < config.getMaxRetryCount()) {
                retries++;
                connect();
                return;
            }
            WebSocketListener l = listener;
            if (l != null) {
                l.onDisConnected(code, reason, remote);
            }
        }

        @Override
        public void onError(Exception e) {
            WebSocketListener l = listener;
            if (l != null) {
                l.onError(e);
            }
        }
    }
}
