/*
 * Plain result holder; LogTask sets code to -1 when errcode is missing.
 */
package com.amap.sctx.request.push.exchange.log;

/**
 * 日志上传的结果：错误码与描述
 */
public class LogResponse {
    public int code;
    public String message;
    public String detail;
}
