package com.android.dingtalk.share.ddsharemodule.message;

/**
 * Stand-in for the DingTalk share SDK's response message: the outcome of a share, as an error code.
 */
public class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    public BaseResp(int errCode) {
        this.errCode = errCode;
    }
}
