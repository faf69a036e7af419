/*
 * Public fields only; LogTask sends all three as request parameters.
 */
package com.amap.sctx.request.push.exchange.log;

/**
 * 通过推送通道上传的日志：级别、标签与内容
 */
public class LogRequest {
    public int level;
    public String tag;
    public String content;
}
