/*
 * Reads device identity values from Android through the application context held by
 * DriverApplication; both ids come back as empty text rather than null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talmebex.driver.DriverApplication;

/**
 * What Android reports about this device.
 */
public class DeviceInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The device's unique id: Android's ANDROID_ID, or "" when there is none.
     */
    public static String getDiu() {
        String id = Settings.Secure.getString(DriverApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The telephony device id (IMEI), or "" without the phone-state permission or a phone.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) DriverApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null id both give "".
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
