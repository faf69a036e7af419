/*
 * Routes the share module's callbacks to a pluggable handler. onCreate gets a DDShareHandler from
 * the DDShareHandlerFactory held by ServiceLocator, then gives it the saved state and this
 * activity, which serves as both context and IDDAPIEventHandler. finish, onReq and onResp each
 * forward to that same handler with this activity, so the handler must be set in onCreate before
 * any of them run.
 */
package com.talmebex.driver.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

import unnamed.DDShareHandler;
import unnamed.DDShareHandlerFactory;
import unnamed.ServiceLocator;

/**
 * 钉钉Activity
 */
public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    public DDShareHandler handler;

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false keeps the options panel from being shown for any feature id.
        return false;
    }

    @Override
    public void finish() {
        // The handler sees finish while the activity is still running, before the base class ends
        // it.
        handler.finish(this);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = ServiceLocator.get(DDShareHandlerFactory.class).create(this);
        handler.onCreate(savedInstanceState, this, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        handler.onReq(baseReq, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        handler.onResp(baseResp, this);
    }
}
