/*
 * Plain bean with no checks; errCode defaults to 0 and errDetail to null until the setters run.
 */
package com.amap.sctx.request.push.alert;

/**
 * 推送的预警信息：错误码与描述
 */
public class AlertInfo {
    private int errCode;
    private String errDetail;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrDetail() {
        return errDetail;
    }

    public void setErrDetail(String errDetail) {
        this.errDetail = errDetail;
    }
}
