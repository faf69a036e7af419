/*
 * Relays the members stored on this device, as the SDK reports them, to an optional
 * LocalMembersCallback as GroupMembers that hold only uids.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMGroupMembersListener;
import com.alibaba.android.ark.AIMUserId;

import java.util.ArrayList;

/** Answers the list of local members to its callback as group members. */
public class ListLocalMembersListener extends AIMGroupMembersListener {
    private static final String TAG = "ListLocalMembersListener";

    private final LocalMembersCallback callback;

    public ListLocalMembersListener(LocalMembersCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(ArrayList<AIMUserId> members) {
        if (callback != null) {
            // Members keep the SDK's order, because toMembers converts them one by one into a new
            // list.
            callback.onSuccess(ConvConverter.toMembers(members));
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        if (callback != null) {
            // Errors reach the callback before the log line is written.
            callback.onFailure(new ImError(error));
        }
        Logger.error(TAG, "list local members fail, " + error);
    }
}
