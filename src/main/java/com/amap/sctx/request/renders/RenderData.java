/*
 * Wraps one pushed render payload and reads its "messageId" once, at construction; the getters
 * only return what was stored then.
 */
package com.amap.sctx.request.renders;

import org.json.JSONObject;

/**
 * 推送的渲染数据：原始数据与其消息ID
 */
public class RenderData {
    private final String data;
    private String messageId;

    public RenderData(String data) {
        this.data = data;
        try {
            // optString yields "" when the key is absent, so messageId stays null only when
            // parsing throws.
            this.messageId = new JSONObject(data).optString("messageId");
        } catch (Throwable e) {
            // data that is not a JSON object carries no message id
        }
    }

    public String getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }
}
