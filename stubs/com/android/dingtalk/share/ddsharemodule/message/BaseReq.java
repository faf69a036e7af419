package com.android.dingtalk.share.ddsharemodule.message;

/**
 * Stand-in for the DingTalk share SDK's request message: a request that DingTalk sends to the app.
 * Its receivers read none of its members.
 */
public class BaseReq {
}
