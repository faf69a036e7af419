/*
 * Base class for the driver states: each subclass gives its allowed next states, how to reroute a
 * disallowed target, and its numeric code. changeState runs every transition. It checks the
 * allowed list and lets resolveState step through an intermediate state if needed. It then builds
 * the target by reflection, runs the old state's onExit and the new state's onEnter, and logs each
 * step.
 */
package com.amap.sctx.driver.status;

import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;

import java.util.ArrayList;

/**
 * @文件说明: 司机状态基类
 */
public abstract class DriverState {

    //切换目标状态码
    public int stateCode;
    //是否是保持原连接状态
    public boolean resumed = false;

    /**
     * contains compares Class objects, so entries must be the exact target class. The subclasses
     * build a new list on each call.
     */
    public abstract ArrayList<Class<? extends DriverState>> getAllowedNextStates();

    /**
     * 进入状态，需要子类复写
     */
    public void onEnter() {
        LogManager.logInfo(true, "司机进入状态:" + this.getClass().getSimpleName(), buildLog("enterState"));
    }

    /**
     * 退出状态，需要子类复写，注意调用父类方法
     */
    public void onExit() {
        LogManager.logInfo(true, "司机离开状态:" + this.getClass().getSimpleName(), buildLog("exitState"));
    }

    /**
     * 状态切换
     */
    public DriverState changeState(Class<? extends DriverState> nextState) {
        return changeState(nextState, false);
    }

    /**
     * 状态切换
     *
     * @param resumed 是否保持连接
     */
    public DriverState changeState(Class<? extends DriverState> nextState, boolean resumed) {
        DriverState current = this;
        //check是否是可状态流转
        if (!getAllowedNextStates().contains(nextState)) {
            //拦截状态切换
            LogManager.logError(true, "司机状态切换失败，非合法流转状态，当前状态：" + this.getClass().getSimpleName() + "|切换状态："
                    + nextState.getSimpleName(), buildLog("changeState"), new Exception(""));
            //状态流转处理
            current = resolveState(nextState);
        }
        DriverState nextDriverState = null;
        try {
            // newInstance needs an accessible no-argument constructor. Any failure is caught and
            // logged, and the method then returns null.
            nextDriverState = nextState.newInstance();
            // Set on the old state before its onExit runs, so onExit can see the target.
            // ReadyState uses this to keep its connection when the target code is 20.
            current.stateCode = nextDriverState.getStateCode();

            if (current.getStateCode() == nextDriverState.getStateCode()) {
                LogManager.logError(true, "司机状态切换失败，切换相同状态：" + current.getClass().getSimpleName(), buildLog("changeState"), new Exception("司机状态切换失败，切换相同状态"));
            } else {
                current.onExit();
                nextDriverState.setResumed(resumed);
                nextDriverState.onEnter();
            }
        } catch (Exception e) {
            LogManager.logError(true, "司机状态切换异常:" + nextState.getSimpleName(), buildLog("changeState"), e);
        }
        return nextDriverState;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public abstract DriverState resolveState(Class<? extends DriverState> nextState);

    public abstract int getStateCode();

    private LogEntry buildLog(String functionName) {
        return LogEntry.of(new LogSource(DriverStateMachine.getLogTag(), "", 0),
                new LogConfig(false, "AbstractDriverStatus", functionName));
    }
}
