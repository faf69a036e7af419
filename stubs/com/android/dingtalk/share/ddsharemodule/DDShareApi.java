/*
 * handleIntent reads only the error-code extra and so never calls the handler's onReq.
 */
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

/**
 * Stand-in for the DingTalk share SDK's API object: reads the share response that the DingTalk app
 * puts into the intent extras and calls the event handler back with it.
 */
public final class DDShareApi {

    /** Intent extra holding the response's error code (BaseResp.ERR_*). */
    public static final String EXTRA_ERR_CODE = "dd_share_err_code";

    private DDShareApi() {
    }

    /** Returns false, calling nothing back, when the intent carries no response. */
    public static boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK)));
        return true;
    }
}
