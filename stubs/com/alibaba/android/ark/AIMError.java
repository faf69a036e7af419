// Stand-in for the IM SDK's error: a code and its reason.
package com.alibaba.android.ark;

public class AIMError {
    public int code;
    public String reason;

    public AIMError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "AIMError{" + code + ", " + reason + "}";
    }
}
