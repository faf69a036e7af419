/*
 * Builds the values that sign a request and name its sender: a millisecond timestamp, the scode
 * digest over package, timestamp and parameters, and the X-INFO text.
 */
package unnamed;

import android.content.Context;

import com.amap.sctx.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signing: scode is the MD5 hex of "package:ts:params", where params is the signed
 * parameter text (ParamUtils.joinParams). X-INFO tells the host the package and the device id.
 */
public class AuthUtils {
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String createScode(Context context, String timestamp, String params) {
        // Example: package a.b, timestamp 123 and params x=1 digest the text a.b:123:x=1.
        return md5(context.getPackageName() + ":" + timestamp + ":" + params);
    }

    public static String getXInfo(Context context) {
        // A null context leaves the package empty, giving package=&diu= followed by the device id.
        return "package=" + (context == null ? "" : context.getPackageName()) + "&diu=" + DeviceUtils.getDeviceId();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two lowercase hex digits, and negative bytes come out
                // unsigned (-1 gives ff), so the 16-byte MD5 digest becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
