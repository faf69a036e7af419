/*
 * Builds the user-info request for an order and parses its JSON reply. createParams sends the
 * encrypted app key and the order ID to the "v1/aos/route/userinfo" URI, and parseData turns the
 * reply into a UserInfoResponse carrying the error code, message, detail and, on success, the adiu
 * value.
 */
package com.amap.sctx.request.aosUserInfo;

import android.content.Context;

import com.amap.sctx.request.RequestHandler;
import com.amap.sctx.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppKeyUtils;

public class UserInfoRequest extends RequestHandler {
    private String orderId;

    public UserInfoRequest(Context context, String orderId) {
        super(context);
        // These flags, inherited from RequestHandler, are fixed per instance here.
        this.forDriver = true;
        this.binaryMode = false;
        this.orderId = orderId;
    }

    @Override
    public UserInfoResponse parseData(String responseData) throws Throwable {

        UserInfoResponse result = new UserInfoResponse();
        JSONObject jsonObject = new JSONObject(responseData);
        // If the reply has no "errcode", the code stays -1 and the message and detail stay empty,
        // so adiu is never read.
        int code = -1;
        String message = "";
        String detail = "";
        if (jsonObject.has("errcode")) {
            code = jsonObject.optInt("errcode");
            message = jsonObject.optString("errmsg");
            if (jsonObject.has("errdetail")) {
                detail = jsonObject.optString("errdetail");
            }

        }

        result.code = code;
        result.message = message;
        result.detail = detail;
        if (code == 10000) {
            String data  = jsonObject.optString("data");
            if (!DeviceUtils.isEmpty(data)) {
                // optJSONObject returns null when "data" is not an object, for example a plain
                // string, and in that case adiu is left unset.
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    result.adiu = dataJson.optString("adiu");
                }
            }
        }

        return result;
    }

    @Override
    public Map<String, String> createParams() {
        HashMap<String, String> map = new HashMap<String,String>(8);
        map.put("key",AppKeyUtils.encrypt(context));
        map.put("orderID",orderId);
        return map;
    }

    @Override
    public String getUri() {
        return "v1/aos/route/userinfo";
    }
}
