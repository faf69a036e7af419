// Stand-in for the IM SDK's listener of a group call that answers with members.
package com.alibaba.android.ark;

import java.util.ArrayList;

public abstract class AIMGroupMembersListener {
    public abstract void OnSuccess(ArrayList<AIMUserId> members);

    public abstract void OnFailure(AIMError error);
}
