/*
 * Lets the user bind or unbind WeChat to their account. The intent's isWeiXinBind flag decides
 * which of the two buttons shows. Binding asks the installed WeChat app for authorization, and the
 * result comes back through the IThirdLoginListener registered with WXEntryImpl. onCompleteWX then
 * stores the openid and platform and posts them to the bind endpoint. Unbinding posts at once.
 * Each request shows a progress dialog that onFinished dismisses, and a status of 200 swaps the
 * buttons.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.listener.IThirdLoginListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PackConfig;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.wxapi.WXEntryImpl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindWeChatActivity extends BaseFragmentActivity implements View.OnClickListener, IThirdLoginListener {


    private String TAG = "BindWeChatActivity";
    private BindWeChatActivity mActivity = this;
    private TextView mMyTopBack;
    private TextView mMyTopTitle;
    private TextView mBindNowTv;
    private TextView mUnBindNowTv;
    /**
     * 是否微信绑定
     */
    private int isWeiXinBind;
    /**
     * 第三方唯一标识 qq,weixin
     */
    private String mThirdName;
    /**
     * 用户openId
     */
    private String mOpenId;
    /**
     * 第三方昵称
     */
    private String mThirdNickName;
    /**
     * 第三方头像图片路径（网路）
     */
    private String mAvatarUrl;

    /**
     * Holds only the latest dialog, since each request overwrites it. dismissDialog does nothing
     * when no dialog is showing.
     */
    private ProgressDialog mDialog = null;
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 第三方对象引用
     */
    private IWXAPI mWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_bind_we_chat);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which counts as not bound.
            isWeiXinBind = intent.getIntExtra("isWeiXinBind", 0);
        }
        initView();
        initListener();
    }

    private void initView() {
        TextView describeTv = (TextView) findViewById(R.id.we_chat_describe_tv);
        describeTv.setText("绑定微信号可以为你找到使用" + PackConfig.getAppName() + "的微信好友,同时可以使用与微信相关的功能。");
        mMyTopBack = (TextView) findViewById(R.id.my_top_back);
        mMyTopBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mMyTopTitle = (TextView) findViewById(R.id.my_top_title);
        mMyTopTitle.setText(R.string.juxian_we_chat_number);
        mBindNowTv = (TextView) findViewById(R.id.bind_now_tv);
        mUnBindNowTv = (TextView) findViewById(R.id.unbind_now_tv);
        //是否微信绑定 1:已绑定，非1：未绑定
        if (isWeiXinBind == 1) {
            mBindNowTv.setVisibility(View.GONE);
            mUnBindNowTv.setVisibility(View.VISIBLE);
        } else {
            mBindNowTv.setVisibility(View.VISIBLE);
            mUnBindNowTv.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        mMyTopBack.setOnClickListener(this);
        mBindNowTv.setOnClickListener(this);
        mUnBindNowTv.setOnClickListener(this);
        // Registers this screen with the WXEntryImpl singleton as its third-party login listener,
        // so the results it delivers reach onCompleteWX.
        WXEntryImpl.getInstance().setThridLoginListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_now_tv:
                wxLogin();
                break;
            case R.id.unbind_now_tv:
                wxUnbind();
                break;
            case R.id.my_top_back:
                finish();
                break;
        }
    }

    /**
     * 微信授权登录
     */
    private void wxLogin() {
        // When the WeChat package is not installed, nothing happens and no message is shown.
        if (CommonUtils.isInstalledApp(this, "com.tencent.mm")) {
            mWXApi = WXAPIFactory.createWXAPI(this, ConstantValues.WX_APP_ID, true);
            mWXApi.registerApp(ConstantValues.WX_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests WeChat's profile-level authorization rather than the silent
            // base scope.
            req.scope = "snsapi_userinfo";
            req.state = "testjuxian";
            mWXApi.sendReq(req);
            mWXApi.openWXApp();
            LogUtils.i(TAG, "发送授权登陆请求" + mWXApi.registerApp(ConstantValues.WX_APP_ID));
        }
    }


    /**
     * The generic third-party callback is left empty; binding is driven only by onCompleteWX.
     */
    @Override
    public void onComplete(String thirdId, String thirdName, String name, String url) {

    }

    /**
     * Stores the authorization result in fields, then starts the bind request that reads them.
     */
    @Override
    public void onCompleteWX(String thirdId, String openid, String thirdName, String name, String url) {
        LogUtils.i(TAG, "thirdId,openid,thirdName,name,url->" + thirdId + "," + openid + "," + thirdName + "," + name + "," + url);
        mOpenId = openid;
        mAvatarUrl = url;
        mThirdName = thirdName;
        mThirdNickName = name;
        wxBindJuXian();
    }

    /**
     * 聚现微信绑定
     */
    private void wxBindJuXian() {
        // Sends only the session, openid and platform. The nickname and avatar stored by
        // onCompleteWX are not part of the request.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在绑定...", true);
        RequestParams params = new RequestParams(Constants.URL_WX_BIND);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("openid", mOpenId);
        params.addBodyParameter("platform", mThirdName);

        CommonUtils.logRequestParameters(params, TAG + "聚现微信绑定接口");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private String message;
            private int status = -1;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_WX_BIND + "\n请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "绑定失败");
                    LogUtils.i(TAG, "绑定失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        message = root.getString("message");
                        // optInt gives 0 when status is absent, so only an explicit 200 swaps the
                        // buttons. message is toasted either way, but a missing message throws,
                        // and then no toast is shown.
                        status = root.optInt("status");
                        if (200 == status) {
                            mUnBindNowTv.setVisibility(View.VISIBLE);
                            mBindNowTv.setVisibility(View.GONE);
                        }
                        ToastUtils.displayToast(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app(), so the toast does not depend on this
                // activity.
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                LogUtils.i(TAG + "onError--->", ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success and after error, so the progress dialog closes on both paths.
                dismissDialog();
            }
        });
    }

    /**
     * 聚现微信解绑
     */
    private void wxUnbind() {
        // Unbinding sends the fixed platform "weixin" rather than mThirdName, because mThirdName
        // is set only after an authorization on this screen.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在解绑...", true);
        RequestParams params = new RequestParams(Constants.URL_WX_UNBIND);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("platform", "weixin");

        CommonUtils.logRequestParameters(params, TAG + "聚现微信解绑接口");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private String message;
            private int status = -1;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_WX_UNBIND + "\n请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "解绑失败");
                    LogUtils.i(TAG, "解绑失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        message = root.getString("message");
                        status = root.optInt("status");
                        if (200 == status) {
                            // On a 200 reply the buttons swap back, so the user can bind again
                            // without leaving the screen.
                            mUnBindNowTv.setVisibility(View.GONE);
                            mBindNowTv.setVisibility(View.VISIBLE);
                        }
                        ToastUtils.displayToast(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                LogUtils.i(TAG + "onError--->", ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }
}
