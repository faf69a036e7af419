// Stand-in for the IM SDK's listener of a message service call that answers with no data.
package com.alibaba.android.ark;

public abstract class AIMMsgServiceCompleteListener {
    public abstract void OnSuccess();

    public abstract void OnFailure(AIMError error);
}
