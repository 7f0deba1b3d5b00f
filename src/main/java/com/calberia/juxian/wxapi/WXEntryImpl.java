/*
 * Turns a WeChat sign-in response into user details through two chained HTTP GETs. The granted
 * code is exchanged for an access token and openid, and those two values then fetch the user's
 * profile, which is handed to the listener. Each step runs only when the previous reply parsed as
 * JSON and carried no non-zero errcode. Failures are only logged, so the listener hears nothing in
 * that case. The listener is read when the profile arrives, so it must be set on the single
 * instance before then.
 */
package com.calberia.juxian.wxapi;

import com.calberia.juxian.listener.IThirdLoginListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信登录: WXEntryActivity hands it WeChat's answer; a granted sign-in code is turned into a token
 * and the user's info by WeChat's sign-in service, then given to the listener as
 * onCompleteWX(unionid (or openid), openid, "weixin", nickname, avatar).
 */
public class WXEntryImpl {
    private static final String TAG = "WXEntryImpl";
    private static WXEntryImpl instance;
    private IThirdLoginListener listener;

    /**
     * Creates the shared instance on first use. The method is synchronized so that concurrent
     * first calls all receive the same object.
     */
    public static synchronized WXEntryImpl getInstance() {
        if (instance == null) {
            instance = new WXEntryImpl();
        }
        return instance;
    }

    public void setThridLoginListener(IThirdLoginListener listener) {
        this.listener = listener;
    }

    public void onResp(BaseResp resp) {
        // Only a SendAuth response with ERR_OK carries a code that can be exchanged. Any other
        // type or error code, including a cancelled or denied sign-in, goes to the log branch.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            RequestParams params = new RequestParams(Constants.URL_WX_ACCESS_TOKEN);
            params.addQueryStringParameter("appid", ConstantValues.WX_APP_ID);
            params.addQueryStringParameter("secret", ConstantValues.WX_APP_SECRET);
            params.addQueryStringParameter("code", ((SendAuth.Resp) resp).code);
            params.addQueryStringParameter("grant_type", "authorization_code");
            get(params, new Step() {
                @Override
                public void done(JSONObject token) {
                    RequestParams info = new RequestParams(Constants.URL_WX_USER_INFO);
                    info.addQueryStringParameter("access_token", token.optString("access_token"));
                    info.addQueryStringParameter("openid", token.optString("openid"));
                    get(info, new Step() {
                        @Override
                        public void done(JSONObject user) {
                            if (listener != null) {
                                // When the profile has no unionid, the openid takes its place as
                                // the first id, so the first two arguments can be equal.
                                listener.onCompleteWX(user.optString("unionid", user.optString("openid")), user.optString("openid"), "weixin",
                                        user.optString("nickname"), user.optString("headimgurl"));
                            }
                        }
                    });
                }
            });
        } else {
            LogUtils.i(TAG, "微信授权未完成 errCode=" + resp.errCode);
        }
    }

    /**
     * One link of the request chain, called only with a reply that parsed and passed the errcode
     * check.
     */
    private interface Step {
        void done(JSONObject reply);
    }

    private static void get(RequestParams params, final Step step) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject reply = new JSONObject(result);
                    // A reply is treated as failed only when it has an errcode that is non-zero.
                    // For example, a token reply with no errcode field, or one with errcode 0,
                    // goes on to the next step.
                    if (reply.has("errcode") && reply.optInt("errcode") != 0) {
                        LogUtils.e(TAG, "微信登录出错" + result);
                    } else {
                        step.done(reply);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "微信登录结果" + result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "微信登录onError" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
