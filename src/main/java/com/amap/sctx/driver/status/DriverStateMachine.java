/*
 * Process-wide holder of the driver's current state, created on first use through
 * StateMachineHolder. It starts in IdleState with that state's onEnter already run. Each to*
 * method replaces currentState with whatever changeState returns. DriverState reads the static log
 * tag set by setLogTag when building its log entries.
 */
package com.amap.sctx.driver.status;

/**
 * @文件说明: 司机状态机管理
 */
public class DriverStateMachine {
    private DriverState currentState;
    private static String logTag;


    public DriverStateMachine() {
        // 默认进入空闲状态
        currentState = new IdleState();
        currentState.onEnter();
    }

    public static String getLogTag() {
        return logTag;
    }

    public static class StateMachineHolder {
        private final static DriverStateMachine INSTANCE = new DriverStateMachine();

        public static DriverStateMachine getInstance() {
            return INSTANCE;
        }
    }

    public static DriverStateMachine getInstance() {
        return StateMachineHolder.getInstance();
    }

    /**
     * 获取当前状态码
     */
    public int getStateCode() {
        return this.currentState.getStateCode();
    }

    /**
     * 判断当前状态机是否为服务开始
     *
     * @return true:服务开始
     */
    public boolean isOrderStarted() {
        return getStateCode() == 20;
    }

    /**
     * 切换到空闲状态
     */
    public void toIdle() {
        currentState = currentState.changeState(IdleState.class);
    }

    /**
     * 切换到准备状态
     */
    public void toReady() {
        currentState = currentState.changeState(ReadyState.class);
    }

    /**
     * 切换到服务中状态
     */
    public void toActive() {
        currentState = currentState.changeState(ActiveState.class);
    }

    /**
     * 订单开始：空闲时先进入准备状态建立长连接、启动定位，再进入服务中
     */
    public void start() {
        // From idle (0) this goes to ReadyState (10) and then to ActiveState (20). From ReadyState
        // it goes straight to ActiveState. At 20 both checks fail and nothing happens.
        if (getStateCode() == 0) {
            toReady();
        }
        if (!isOrderStarted()) {
            toActive();
        }
    }

    /**
     * 订单结束：回到空闲状态，断开长连接、停止定位
     */
    public void stop() {
        toIdle();
    }

    public static void setLogTag(String logTag) {
        DriverStateMachine.logTag = logTag;
    }
}
