/*
 * A mutable flag for the wait-passenger guide, false until setEnable(true) is called.
 */
package com.amap.sctx;

/**
 * 等客引导的显示配置：是否启用
 */
public class WaitPassengerGuideRenderOptions {
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
