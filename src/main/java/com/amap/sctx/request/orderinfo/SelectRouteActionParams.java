/*
 * Mutable holder of public fields with no checks; every field stays null or zero until the caller
 * fills it.
 */
package com.amap.sctx.request.orderinfo;

import com.amap.api.maps.model.LatLng;

/**
 * 选路事件上传参数：订单、选中路线、选路人（0 乘客，1 司机）与位置
 */
public class SelectRouteActionParams {
    public String orderId;
    public int orderType;
    public int orderState;
    public String timestamp;
    public String actionTime;
    public String routeId;
    public int selectorType;
    public LatLng position; // 司机位置
    public LatLng passengerPosition; // 仅乘客选路时有值
}
