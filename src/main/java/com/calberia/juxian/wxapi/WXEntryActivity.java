/*
 * Receives WeChat's callback intents and passes each through the WeChat API, which calls back
 * onResp. Each response is forwarded to the shared WXEntryImpl, and the activity closes as soon as
 * the intent is handled.
 */
package com.calberia.juxian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calberia.juxian.util.ConstantValues;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调：把微信的应答交给WXEntryImpl
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is made only here, so onNewIntent depends on onCreate having already run
        // on this instance.
        mApi = WXAPIFactory.createWXAPI(this, ConstantValues.WX_APP_ID, false);
        mApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback rather than the one that
        // first started the activity.
        setIntent(intent);
        mApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WXEntryImpl.getInstance().onResp(resp);
    }
}
