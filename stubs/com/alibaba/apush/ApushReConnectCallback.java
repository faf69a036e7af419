// Stand-in for the push service client's reconnect callback (the stand-in client never reconnects by itself).
package com.alibaba.apush;

public interface ApushReConnectCallback {
    void onReConnect(ApushClient client, String response, int tid);
}
