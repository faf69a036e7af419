/*
 * Immutable pair of a relay order ID and its start position, set once in the constructor and held
 * by RouteInfo and logged by StatisticHelper.recordRelayOrder.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * 接力单信息：接力订单ID与其起点
 */
public class SCTXRelayOrderInfo {
    private final String orderId;
    private final LatLng startPosition;

    public SCTXRelayOrderInfo(String orderId, LatLng startPosition) {
        this.orderId = orderId;
        this.startPosition = startPosition;
    }

    public String getOrderId() {
        return orderId;
    }

    public LatLng getStartPosition() {
        return startPosition;
    }
}
