// Stand-in for the IM SDK's parameter to change a group's title.
package com.alibaba.android.ark;

public class AIMGroupUpdateTitle {
    public String operatorUid;
    public String cid;
    public String title;

    public AIMGroupUpdateTitle(String operatorUid, String cid, String title) {
        this.operatorUid = operatorUid;
        this.cid = cid;
        this.title = title;
    }
}
