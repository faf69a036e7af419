package com.amap.sctx.driver.status;

import java.util.ArrayList;

/**
 * @文件说明: 空闲状态
 */
public class IdleState extends DriverState {

    /**
     * 进入空闲状态时的处理
     */
    @Override
    public void onEnter() {
        super.onEnter();
    }

    /**
     * 离开空闲状态时的处理
     */
    @Override
    public void onExit() {
        super.onExit();
    }

    /**
     * 获取空闲状态下允许流转的下一个状态列表
     *
     * @return 返回允许流转的状态列表
     */
    @Override
    public ArrayList<Class<? extends DriverState>> getAllowedNextStates() {
        return new ArrayList<Class<? extends DriverState>>() {
            {
                // Idle can only go directly to Ready.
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
        // Asking Idle for Active goes through Ready with resumed true. Ready's onEnter then skips
        // connect but starts location, and the caller's changeState continues from Ready to
        // Active.
        if (targetState.getName().equals(ActiveState.class.getName())) {
            // 如果目标状态是 ActiveState，则流转到 ReadyState 并保持原连接
            return changeState(ReadyState.class, Boolean.TRUE);
        }
        // Any other target, such as Idle itself, proceeds from this state. Idle to Idle is then
        // logged as a same-state switch.
        return this;
    }

    /**
     * 获取状态码
     *
     * @return 空闲状态码
     */
    @Override
    public int getStateCode() {
        return 0;
    }
}
