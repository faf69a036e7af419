// Stand-in for the IM SDK's parameter to remove members from a group.
package com.alibaba.android.ark;

import java.util.ArrayList;

public class AIMGroupRemoveMembers {
    public String operatorUid;
    public String cid;
    public ArrayList<AIMUserId> members;

    public AIMGroupRemoveMembers(String operatorUid, String cid, ArrayList<AIMUserId> members) {
        this.operatorUid = operatorUid;
        this.cid = cid;
        this.members = members;
    }
}
