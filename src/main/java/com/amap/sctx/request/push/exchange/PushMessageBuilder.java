/*
 * Builds the JSON text of messages the driver side sends. buildPush (route replies) and
 * buildStatePush (state notices) each fill a data object and pass it to build, which wraps it in
 * the header. Both return null instead of throwing on any failure, so callers must check for null.
 */
package com.amap.sctx.request.push.exchange;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 司机端经长连接发给乘客端的消息：与收到的推送同一结构，tm、msgType、msgId 与
 * arg{cmdid, dataType, data}
 */
public class PushMessageBuilder {

    /**
     * A reply or notice about the order's route. data holds the order, its state, the code and its
     * text, the response type and the extras' "selectRouteOnBoardByPassengerSelf", plus the
     * fields of extraData. The data type is the extras' "dataType", else "dt_selectpath" for a
     * DT message and "0_5" for any other.
     */
    public static String buildPush(String orderId, String messageId, int responseType, int code, String errorDetail,
                                   JSONObject extraData, boolean isDt, int orderState, Bundle extras) {
        try {
            // Copies extraData by serialising and reparsing it, so the caller's object is not
            // changed. The fixed keys are put after the copy, so they override any same-named keys
            // from extraData.
            JSONObject data = extraData != null ? new JSONObject(extraData.toString()) : new JSONObject();
            data.put("orderId", orderId);
            data.put("orderState", orderState);
            data.put("responseType", responseType);
            data.put("errcode", code);
            // The JSONObject put removes the key when the value is null, so a null errorDetail
            // leaves no errdetail at all, not even one from extraData.
            data.put("errdetail", errorDetail);
            String dataType = null;
            if (extras != null) {
                // Bundle.getBoolean gives false when the key is absent.
                data.put("selectRouteOnBoardByPassengerSelf", extras.getBoolean("selectRouteOnBoardByPassengerSelf"));
                dataType = extras.getString("dataType");
            }
            if (dataType == null) {
                // Example: extras without dataType and isDt true give dt_selectpath; with isDt
                // false the result is 0_5.
                dataType = isDt ? "dt_selectpath" : "0_5";
            }
            return build(messageId, dataType, data);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A state notice (such as a weak GPS signal): an alert with the code and its text.
     */
    public static String buildStatePush(String messageId, int responseType, int code, String errorDetail) {
        try {
            JSONObject data = new JSONObject().put("responseType", responseType).put("errcode", code)
                    .put("errdetail", errorDetail);
            return build(messageId, "dt_alert", data);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String build(String messageId, String dataType, JSONObject data) throws Exception {
        // The message id serves as both cmdid and msgId. arg is stored as a JSON string, not a
        // nested object, so a reader must parse it a second time.
        JSONObject arg = new JSONObject().put("cmdid", messageId).put("dataType", dataType).put("data", data);
        return new JSONObject().put("tm", System.currentTimeMillis()).put("msgType", "0").put("msgId", messageId)
                .put("app", "sctx").put("arg", arg.toString()).toString();
    }
}
