/*
 * From DeviceUtils.toUserInfoQuery; subOrderId and subOrders stay null when their keys are absent.
 */
package com.amap.sctx.request.userinfo.query;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 乘客信息查询结果：主订单乘客位置与子订单乘客列表
 */
public class UserInfoQuery {
    public LatLng location;
    public String subOrderId;
    public List<SubOrderUserInfo> subOrders;
}
