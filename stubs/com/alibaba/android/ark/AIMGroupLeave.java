// Stand-in for the IM SDK's parameter to leave a group.
package com.alibaba.android.ark;

public class AIMGroupLeave {
    public String operatorUid;
    public String cid;

    public AIMGroupLeave(String operatorUid, String cid) {
        this.operatorUid = operatorUid;
        this.cid = cid;
    }
}
