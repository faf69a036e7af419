/*
 * The order type and ID are fixed at construction. Car info and user info stay null, and fromAMap
 * stays false, until their setters are called. The nested UserInfo holds only an immutable user
 * ID.
 */
package com.amap.sctx;

/**
 * 订单信息：订单类型、订单ID、车辆信息、用户信息与是否共享订单
 */
public class OrderProperty {
    private final int orderType;
    private final String orderId;
    /**
     * Optional: the example order sets neither, so both stay null.
     */
    private CarInfo carInfo;
    private UserInfo userInfo;
    private boolean fromAMap;

    public OrderProperty(int orderType, String orderId) {
        this.orderType = orderType;
        this.orderId = orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isFromAMap() {
        return fromAMap;
    }

    public void setFromAMap(boolean fromAMap) {
        this.fromAMap = fromAMap;
    }

    /**
     * 订单的用户信息
     */
    public static class UserInfo {
        private final String userId;

        public UserInfo(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
