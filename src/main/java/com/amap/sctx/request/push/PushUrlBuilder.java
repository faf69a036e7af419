package com.amap.sctx.request.push;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.proxy.ProxyChecker;
import com.amap.sctx.core.proxy.ProxyConfig;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.request.RequestHandler;
import com.amap.sctx.utils.DeviceUtils;

import java.net.URLDecoder;
import java.util.Arrays;

import unnamed.AppKeyUtils;
import unnamed.RequestUtils;

public class PushUrlBuilder {

    public static String buildUrl(
            PushRequestInfo pushRequestInfo,
            Context context) {
        try {

            StringBuilder builder = new StringBuilder();
            builder.append("appName").append("=").append(pushRequestInfo.getAppName());
            if (!TextUtils.isEmpty(pushRequestInfo.getOrderId())) {
                builder.append("&orderId").append("=").append(pushRequestInfo.getOrderId());
            }
            builder.append("&sdkType").append("=").append(pushRequestInfo.getSdkType());
            //用户类型
            builder.append("&userType").append("=").append(pushRequestInfo.getUserType());
            //用户id
            builder.append("&userId").append("=").append(pushRequestInfo.getUserId());
            //司机id
            if (!TextUtils.isEmpty(pushRequestInfo.getDriverId())) {
                builder.append("&driverId").append("=").append(pushRequestInfo.getDriverId());
            }
            if (TextUtils.isEmpty(CoreConfig.testKey)) {
                builder.append("&key")
                        .append("=")
                        .append(AppKeyUtils.getAppKey(context));
            } else {
                builder.append("&key").append("=").append(CoreConfig.testKey);
                LogManager.logDebug(
                        true,
                        "apush token 使用测试环境key:" + CoreConfig.testKey,
                        LogEntry.of(
                                null,
                                new LogConfig(false, "SCTXApushTokenCreator", "generateTokenUrl")));
            }
            if (pushRequestInfo.getUserType() == 1 && !DeviceUtils.isEmptyString(RequestHandler.productId)) {
                builder.append("&").append("cpProduct").append("=").append(RequestHandler.productId);

                LogManager.logDebug(
                        true,
                        "apush token 使用传入的productId: " + RequestHandler.productId,
                        LogEntry.of(
                                null,
                                new LogConfig(false, "SCTXApushTokenCreator", "generateTokenUrl")));
            }

            if (pushRequestInfo.getUserType() == 0 && !DeviceUtils.isEmptyString(RequestHandler.partnerProductId)) {
                builder.append("&").append("cpProduct").append("=").append(RequestHandler.partnerProductId);

                LogManager.logDebug(
                        true,
                        "apush token 使用传入的司机方productId: " + RequestHandler.partnerProductId,
                        LogEntry.of(
                                null,
                                new LogConfig(false, "SCTXApushTokenCreator", "generateTokenUrl")));
            }

            String signStr = signParams(builder.toString());

            StringBuffer urlBuilder = new StringBuffer();
            boolean isShareApi = ProxyChecker.matches("v1/push/kpalive",
                    ProxyConfig.getInstance().getShareApiUris());
            if (!CoreConfig.isTestEnv) {
                if (isShareApi) {
                    urlBuilder.append("https://shareapi.amap.com/v1/push/kpalive");
                } else {
                    urlBuilder.append(CoreConfig.SCTX_BASE_URL + "v1/push/kpalive");
                }
            } else {
                if (isShareApi) {
                    urlBuilder.append(CoreConfig.testKpaliveUrl);
                } else {
                    urlBuilder.append(CoreConfig.testKpaliveFallbackUrl);
                }
            }
            if ('?' != urlBuilder.charAt(urlBuilder.length() - 1)) {
                urlBuilder.append("?");
            }
            urlBuilder.append(builder.toString());
            String timemills = RequestUtils.getTimestamp();
            urlBuilder.append("&ts=").append(timemills)
                    .append("&scode=" + RequestUtils.sign(context, timemills, signStr));
            return urlBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String urlDecode(String str) {
        if (str == null) {
            return str;
        }
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Sorts the query parameters and joins their decoded forms with "&" for signing.
    private static String signParams(String str) {
        String[] params = str.split("&");
        Arrays.sort(params);
        StringBuffer buffer = new StringBuffer();
        int count = params.length;
        for (int j = 0; j < count; j++) {
            String param = params[j];
            buffer.append(urlDecode(param));
            buffer.append("&");
        }
        String joined = buffer.toString();
        if (joined.length() > 1) {
            return (String) joined.subSequence(0, joined.length() - 1);
        }
        return str;
    }
}
