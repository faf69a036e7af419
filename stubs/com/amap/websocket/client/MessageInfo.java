// Stand-in for the websocket SDK's message record: a sent message's business type, id and the
// host's answer to it.
package com.amap.websocket.client;

public class MessageInfo {
    private final int bizType;
    private final String messageId;
    private final String data;

    public MessageInfo(int bizType, String messageId, String data) {
        this.bizType = bizType;
        this.messageId = messageId;
        this.data = data;
    }

    public int getBizType() {
        return bizType;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getData() {
        return data;
    }
}
