/*
 * Helpers for the IM SDK's user ids.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMUserId;

public final class UserIdUtil {

    private UserIdUtil() {
    }

    /** Of a single chat's two users, the one that is not signed in. */
    public static String getPeerUid(String uid1, String uid2) {
        // If uid1 is the signed-in uid, uid2 is returned; otherwise uid1 is.
        return TextUtils.equals(uid1, ImManager.getInstance().getUid()) ? uid2 : uid1;
    }

    public static AIMUserId toUserId(String uid) {
        // Null or empty gives null, which MessageBuilder turns into an empty receiver list.
        return TextUtils.isEmpty(uid) ? null : new AIMUserId(uid);
    }
}
