// Stand-in for the IM SDK's listener of a message page: oldest first, and whether older ones remain.
package com.alibaba.android.ark;

import java.util.ArrayList;

public abstract class AIMMsgListPreviousMsgsListener {
    public abstract void OnSuccess(ArrayList<AIMMessage> messages, boolean hasMore);

    public abstract void OnFailure(AIMError error);
}
