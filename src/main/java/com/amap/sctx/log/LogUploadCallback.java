package com.amap.sctx.log;

import com.amap.sctx.request.AbstractBasicNetManager;

/**
 * The outcome of a log upload that the host asked for by push, to be reported back to the host
 * through the net manager. The reports come with the remote log upload job (route controller,
 * part 2).
 */
public class LogUploadCallback implements UploadListener {
    private final AbstractBasicNetManager netManager;
    private final UploadParams params;

    public LogUploadCallback(AbstractBasicNetManager netManager, UploadParams params) {
        this.netManager = netManager;
        this.params = params;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onNoLogFiles() {
    }

    @Override
    public void onNetworkNotAllowed() {
    }
}
