/*
 * The parsed answer of ChunkUploader; code stays -1 when errcode is absent.
 */
package com.amap.sctx.request.tsapiLog.upload;

public class ChunkUploadResult {
    public int code = -1;
    public String message;
}
