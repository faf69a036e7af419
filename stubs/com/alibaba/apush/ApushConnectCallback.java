// Stand-in for the push service client's connect callback.
package com.alibaba.apush;

public interface ApushConnectCallback {
    void onConnectCompleted(ApushClient client, String response, int tid);
}
