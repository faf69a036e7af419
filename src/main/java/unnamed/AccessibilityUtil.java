/*
 * Two independent flags: isAccessibilityDefaultOn asks the system AccessibilityManager on every
 * call, while accessibilityEnabled is a value the app sets, with no link to the system state.
 */
package unnamed;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.talmebex.driver.DriverApplication;

/**
 * The app's accessibility mode, and whether the system has accessibility on.
 */
public class AccessibilityUtil {

    /**
     * volatile, so a value set on one thread is seen by readers on other threads.
     */
    private static volatile boolean accessibilityEnabled;

    public static boolean isAccessibilityDefaultOn() {
        // Needs DriverApplication.onCreate to have run, since getContext is null before that.
        AccessibilityManager am = (AccessibilityManager) DriverApplication.getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }

    public static boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    public static void setAccessibilityEnabled(boolean enabled) {
        accessibilityEnabled = enabled;
    }
}
