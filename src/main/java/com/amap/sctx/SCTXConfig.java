/*
 * Holds two process-wide static values: the application context the SDK reads, and a fixed table
 * from numeric codes to detail texts. setApplicationContext keeps the context's application-level
 * context rather than the one passed, so an Activity handed in is not held. getErrorDetail falls
 * back to the entry for 1000 for any code the table lacks.
 */
package com.amap.sctx;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's application context, handed over where the SDK starts, and the texts of its error
 * codes.
 */
public class SCTXConfig {
    /**
     * Null until setApplicationContext runs, so a read before the SDK starts returns null.
     */
    private static Context applicationContext;
    /**
     * Filled once by the static block below and never written elsewhere in this class, so reads
     * after class loading need no locking.
     */
    private static final Map<Integer, String> ERROR_DETAILS = new HashMap<>();

    static {
        ERROR_DETAILS.put(0, "成功");
        ERROR_DETAILS.put(1000, "未知错误");
        ERROR_DETAILS.put(1001, "算路失败！错误码：[");
        ERROR_DETAILS.put(1002, "协议解析错误 - ProtocolException");
        ERROR_DETAILS.put(1003, "http或socket连接失败 - ConnectionException");
        ERROR_DETAILS.put(1004, "socket 连接超时 - SocketTimeoutException");
        ERROR_DETAILS.put(1005, "未知主机 - UnknownHostException");
        ERROR_DETAILS.put(1006, "服务器连接失败 - UnknownServiceException");
        ERROR_DETAILS.put(1007, "IO 操作异常 - IOException");
        ERROR_DETAILS.put(2100, "清除接力单信息异常");
        ERROR_DETAILS.put(2101, "没有接力单信息，无需清除");
        ERROR_DETAILS.put(3005, "路线还原成功");
        ERROR_DETAILS.put(3006, "路线还原失败，司机端重新算路");
        ERROR_DETAILS.put(3009, "偏航重新算路成功");
        ERROR_DETAILS.put(3013, "还原行中服务端推送路线成功");
        ERROR_DETAILS.put(3014, "还原行中服务端推送路线失败，司机端重新算路");
        ERROR_DETAILS.put(3017, "非共享订单不能还原服务端推送路线");
        ERROR_DETAILS.put(3018, "还原行中乘客端自主选路-推送路线成功");
        ERROR_DETAILS.put(3019, "还原行中乘客端自主选路-推送路线失败，司机端重新算路");
        ERROR_DETAILS.put(3020, "非行中状态不能还原乘客选择的路线");
        ERROR_DETAILS.put(3025, "非接驾状态不能还原接驾路线");
        ERROR_DETAILS.put(3026, "还原行前通过服务算路的接驾路线成功");
        ERROR_DETAILS.put(3027, "还原行前通过服务算路的接驾路线失败，司机端重新算路");
        ERROR_DETAILS.put(3028, "还原修改途经点/终点绑定的路线成功");
        ERROR_DETAILS.put(3029, "还原修改途经点/终点绑定的路线失败，司机端重新算路");
        ERROR_DETAILS.put(3032, "当前订单状态不能还原路线");
        ERROR_DETAILS.put(4001, "GPS信号弱");
        ERROR_DETAILS.put(4002, "GPS信号恢复");
        ERROR_DETAILS.put(5001, "当前状态不能切换到导航模式");
        ERROR_DETAILS.put(10000, "请求成功");
        ERROR_DETAILS.put(10001, "key不正确或已过期");
        ERROR_DETAILS.put(10007, "签名不正确");
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        // A null argument clears the stored context instead of throwing.
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * The text of an error code; a code without its own text gets the unknown-error text.
     */
    public static String getErrorDetail(int code) {
        // Example: getErrorDetail(1008) finds no entry and returns the text stored for 1000, while
        // getErrorDetail(0) returns its own entry.
        String detail = ERROR_DETAILS.get(code);
        return detail != null ? detail : ERROR_DETAILS.get(1000);
    }
}
