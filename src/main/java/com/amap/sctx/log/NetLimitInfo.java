package com.amap.sctx.log;

/**
 * The app-log limits that a push message carries: the same upload parameters as UploadParams.
 */
public class NetLimitInfo extends UploadParams {
}
