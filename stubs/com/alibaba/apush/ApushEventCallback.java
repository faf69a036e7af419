// Stand-in for the push service client's event callback.
package com.alibaba.apush;

import com.alibaba.apush.socketio.Acknowledge;

import org.json.JSONObject;

public interface ApushEventCallback {
    void onEvent(ApushClient client, JSONObject event, Acknowledge acknowledge);
}
