// Stand-in for the IM SDK's parameter that replaces a stored message's local extension.
package com.alibaba.android.ark;

import java.util.Map;

public class AIMMsgLocalExtensionUpdateInfo {
    public String cid;
    public String localid;
    public Map<String, String> extension;

    public AIMMsgLocalExtensionUpdateInfo(String cid, String localid, Map<String, String> extension) {
        this.cid = cid;
        this.localid = localid;
        this.extension = extension;
    }
}
