/*
 * Four route-calculation switches behind plain getters and setters; a new instance has user type 0
 * and all three flags false, which is what the example passes by using new RouteConfig()
 * unchanged.
 */
package com.amap.sctx;

/**
 * 算路配置：路线用户类型、是否避开轮渡、是否关闭终点调度、是否启用业务场景
 */
public class RouteConfig {
    /**
     * There is no range check, so any int is stored as given.
     */
    private int routeUserType;
    private boolean disableFerry;
    private boolean disableEndDispatch;
    private boolean enableBizScene;

    public int getRouteUserType() {
        return routeUserType;
    }

    public void setRouteUserType(int routeUserType) {
        this.routeUserType = routeUserType;
    }

    public boolean isDisableFerry() {
        return disableFerry;
    }

    public void setDisableFerry(boolean disableFerry) {
        this.disableFerry = disableFerry;
    }

    public boolean isDisableEndDispatch() {
        return disableEndDispatch;
    }

    public void setDisableEndDispatch(boolean disableEndDispatch) {
        this.disableEndDispatch = disableEndDispatch;
    }

    public boolean isEnableBizScene() {
        return enableBizScene;
    }

    public void setEnableBizScene(boolean enableBizScene) {
        this.enableBizScene = enableBizScene;
    }
}
