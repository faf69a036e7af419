/*
 * An immutable pair of a sub order id and its passenger location, built by
 * DeviceUtils.toUserInfoQuery; location may be null when invalid locations are kept.
 */
package com.amap.sctx.request.userinfo.query;

import com.amap.api.maps.model.LatLng;

/**
 * 拼车子订单的乘客信息：子订单ID与乘客位置
 */
public class SubOrderUserInfo {
    private final String subOrderId;
    private final LatLng location;

    public SubOrderUserInfo(String subOrderId, LatLng location) {
        this.subOrderId = subOrderId;
        this.location = location;
    }

    public String getSubOrderId() {
        return subOrderId;
    }

    public LatLng getLocation() {
        return location;
    }
}
