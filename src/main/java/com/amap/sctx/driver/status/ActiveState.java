/*
 * Service state of the driver state machine, reporting code 20, which may only move on to
 * ReadyState. A request for IdleState is resolved by first changing to ReadyState, and changeState
 * then continues from that ReadyState to IdleState. Leaving this state flushes NetManager after
 * the base exit log.
 */
package com.amap.sctx.driver.status;

import com.amap.sctx.driver.net.NetManager;

import java.util.ArrayList;

/**
 * @文件说明: 服务中状态
 */
public class ActiveState extends DriverState {

    /**
     * 进入服务状态时的处理
     */
    @Override
    public void onEnter() {
        super.onEnter();
    }

    /**
     * 离开服务状态时执行的清理工作
     */
    @Override
    public void onExit() {
        super.onExit();
        NetManager.getInstance().flush();
    }

    /**
     * 获取服务状态下允许流转的下一个状态列表
     *
     * @return 返回允许流转的状态列表
     */
    @Override
    public ArrayList<Class<? extends DriverState>> getAllowedNextStates() {
        return new ArrayList<Class<? extends DriverState>>() {
            {
                add(ReadyState.class); // 允许流转到 ReadyState 状态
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
        // Any other disallowed target returns this unchanged, so changeState then carries on from
        // ActiveState itself.
        if (targetState.getName().equals(IdleState.class.getName())) {
            return this.changeState(ReadyState.class);
        }
        return this;
    }

    /**
     * 获取状态码
     *
     * @return 服务状态码
     */
    @Override
    public int getStateCode() {
        return 20;
    }
}
