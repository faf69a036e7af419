// Stand-in for the push service client's disconnect callback.
package com.alibaba.apush;

public interface ApushDisConnectCallback {
    void onDisConnect(ApushClient client);
}
