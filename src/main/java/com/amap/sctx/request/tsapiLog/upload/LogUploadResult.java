/*
 * The parsed answer of LogUploadRequest; code stays -1 when errcode is absent.
 */
package com.amap.sctx.request.tsapiLog.upload;

public class LogUploadResult {
    public int code = -1;
    public String message;
}
