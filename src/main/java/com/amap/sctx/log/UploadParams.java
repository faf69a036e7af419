/*
 * Mutable holder for an upload request. The networkScope setter is named setNetLimit, matching the
 * netLimit key LogUploadCallback sends it under. The times default to zero and are not checked
 * against each other.
 */
package com.amap.sctx.log;

/**
 * What stored logs to upload: files modified between the start and end time (ms), over which
 * networks ("ALL" or "WIFI").
 */
public class UploadParams {
    private String networkScope;
    private long startTime;
    private long endTime;

    public String getNetworkScope() {
        return networkScope;
    }

    public void setNetLimit(String networkScope) {
        this.networkScope = networkScope;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
