/*
 * Four outcome callbacks an upload reports to, one for each kind of result.
 */
package com.amap.sctx.log;

/**
 * The outcome of LogManager.uploadPendingLogs.
 */
public interface UploadListener {
    void onComplete();

    void onFailure();

    void onNoLogFiles();

    void onNetworkNotAllowed();
}
