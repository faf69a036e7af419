/*
 * Plain bean for a route-selection result received by push; it parses nothing itself. Each getter
 * returns null or 0 until its setter runs, and no setter checks its value. The meaning of the type
 * values is not defined here.
 */
package com.amap.sctx.request.push.route;

import com.amap.api.maps.model.LatLng;

/**
 * 推送的选路结果：选中的路线、错误信息、乘客位置与时间戳
 */
public class RouteInfo {
    private String selectRouteId;
    private int errCode;
    private String errDetail;
    private int type;
    private LatLng passengerLatLng;
    private String timestamp;

    public String getSelectRouteId() {
        return selectRouteId;
    }

    public void setSelectRouteId(String selectRouteId) {
        this.selectRouteId = selectRouteId;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LatLng getPassengerLatLng() {
        return passengerLatLng;
    }

    public void setPassengerLatLng(LatLng passengerLatLng) {
        this.passengerLatLng = passengerLatLng;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
