/*
 * Preparation state with code 10, which may move to IdleState or ActiveState. Entering it opens
 * the NetManager connection, unless resumed is set, and starts DriverLocationManager. Leaving it
 * for any state but ActiveState disconnects and stops location, so both keep running into the
 * service state.
 */
package com.amap.sctx.driver.status;

import com.amap.sctx.driver.location.DriverLocationManager;
import com.amap.sctx.driver.net.NetManager;

import java.util.ArrayList;

/**
 * @文件说明: 准备接单状态(业务前置准备)
 */
public class ReadyState extends DriverState {

    /**
     * Each transition creates a new ReadyState by reflection, so this flag only stops a second
     * onEnter on the same instance from connecting and starting location twice.
     */
    private boolean started = false;   // 控制只启动一次

    /**
     * 进入准备状态时的处理
     */
    @Override
    public void onEnter() {
        super.onEnter();
        // 防止重复启动
        if (!started) {
            // 建立长连接（除非是延续状态）
            if (!this.resumed) {
                NetManager.getInstance().connect((String) null);
            }
            // 启动位置管理服务
            DriverLocationManager.getInstance().start();
            started = true;
        }
    }

    /**
     * 离开准备状态时执行的清理工作
     */
    @Override
    public void onExit() {
        super.onExit();

        // 如果切换到服务中状态，则不断开连接
        if (this.stateCode == 20) {
            return;
        }

        // 断开长连接
        NetManager.getInstance().disconnect();
        // 停止位置管理服务
        DriverLocationManager.getInstance().stop();
        // 重置启动标志
        started = false;
    }

    /**
     * 获取准备状态下允许流转的下一个状态列表
     *
     * @return 返回允许流转的状态列表
     */
    @Override
    public ArrayList<Class<? extends DriverState>> getAllowedNextStates() {
        return new ArrayList<Class<? extends DriverState>>() {
            {
                add(IdleState.class);    // 允许流转到 IdleState 状态
                add(ActiveState.class);  // 允许流转到 ActiveState 状态
            }
        };
    }

    /**
     * 根据当前状态与目标状态解析并处理状态流转
     *
     * @param targetState 目标状态类
     * @return 解析后的新状态
     */
    @Override
    public DriverState resolveState(Class<? extends DriverState> targetState) {
        return this;
    }

    /**
     * 获取状态码
     *
     * @return 准备状态码
     */
    @Override
    public int getStateCode() {
        return 10;
    }
}
