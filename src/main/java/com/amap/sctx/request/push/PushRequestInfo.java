/*
 * Bean holding the identity and token for the push connection, with plain getters and setters and
 * no checks; getSdkType is fixed rather than stored.
 */
package com.amap.sctx.request.push;

/**
 * 推送长连接的请求信息：应用名、用户类型、用户、司机、订单与token
 */
public class PushRequestInfo {
    private String appName;
    /**
     * Defaults to 0 until set; the class puts no range on it.
     */
    private int userType;
    private String userId;
    private String driverId;
    private String orderId;
    private String token;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The SDK's role: 0 for the driver SDK.
     */
    public int getSdkType() {
        // Always 0 whatever the other fields hold, since there is no field or setter behind it.
        return 0;
    }
}
