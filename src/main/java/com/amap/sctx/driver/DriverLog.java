/*
 * Turns a driver-side log call into a LogEntry tagged with the order id, order state, class and
 * method. It then routes the entry to the LogManager method for the chosen level.
 */
package com.amap.sctx.driver;

import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;

/**
 * 司机端日志：按级别（0 debug，1 info，2 warn，3 error）写入 LogManager，来源为订单ID与订单状态
 */
public class DriverLog {

    public static void log(int level, boolean sync, boolean isApi, String className, String orderId, int orderState,
                           String methodName, String message) {
        log(level, sync, isApi, className, orderId, orderState, methodName, message, null);
    }

    public static void log(int level, boolean sync, boolean isApi, String className, String orderId, int orderState,
                           String methodName, String message, Throwable error) {
        LogEntry entry = LogEntry.create(new LogSource(orderId, orderState),
                new LogConfig(isApi, className, methodName));
        // Level 1 and any unlisted value, such as 5 or -1, fall to info. Only the error level
        // passes the throwable on, so it is dropped at every other level.
        switch (level) {
            case 0:
                LogManager.logDebug(sync, message, entry);
                break;
            case 2:
                LogManager.logWarn(sync, message, entry);
                break;
            case 3:
                LogManager.logError(sync, message, entry, error);
                break;
            default:
                LogManager.logInfo(sync, message, entry);
                break;
        }
    }
}
