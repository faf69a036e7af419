/*
 * Callbacks of a WebSocketConnection. onSendMsgFail gets the message as it was sent, while
 * onSendMsgSuccess gets the host's answer with its own bizType and data.
 */
package unnamed;

import com.amap.websocket.client.MessageInfo;

/**
 * Events of a websocket connection: open, close (code, reason, whether forced by the host),
 * errors, messages from the host and the host's answer to each sent message.
 */
public interface WebSocketListener {
    void onConnected();

    void onDisConnected(int errorCode, String reason, boolean forced);

    void onError(Exception e);

    void onReceiveMsg(MessageInfo msgInfo);

    void onSendMsgSuccess(MessageInfo msgInfo);

    void onSendMsgFail(int errorCode, MessageInfo msgInfo);
}
