// Stand-in for the IM SDK's listener of a send or resend: answers with the stored message.
package com.alibaba.android.ark;

public abstract class AIMMsgSendMessageListener {
    public abstract void OnSuccess(AIMMessage message);

    public abstract void OnFailure(AIMError error);
}
