/*
 * A mutable pair of a car-sharing sub-order ID and that passenger's position; both start null and
 * the setters accept any value.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * 拼车乘客信息：子订单ID与乘客位置
 */
public class CarSharingUserInfo {
    private String subOrderId;
    private LatLng location;

    public String getSubOrderId() {
        return subOrderId;
    }

    public void setSubOrderId(String subOrderId) {
        this.subOrderId = subOrderId;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
