/*
 * Central place for navigation from an Activity. Most methods either start an activity directly,
 * pass a title and a URL constant to CommonWebActivity.startActivity, or pass a title and a
 * fragment class to PublicActivity.startActivity. jumpToAccount first requests the user info and
 * opens the WeChat binding screen only after the reply arrives.
 */
package com.calberia.juxian.util;

import android.app.Activity;
import android.content.Intent;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.livemsg.AppointActivity;
import com.calberia.juxian.activity.livemsg.PublicActivity;
import com.calberia.juxian.activity.mycenter.BindWeChatActivity;
import com.calberia.juxian.activity.mycenter.CreateLiveActivity;
import com.calberia.juxian.activity.mycenter.SettingActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.fragment.PicTextFragment;
import com.calberia.juxian.fragment.VideoFragment;
import com.calberia.juxian.net.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 页面跳转
 */
public class JumpManager {

    private static void jump(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void jumpToHome(Activity activity) {
        jump(activity, HomeActivity.class);
    }

    public static void jumpToLogin(Activity activity) {
        jump(activity, LoginActivity.class);
    }

    public static void jumpToFindPwd(Activity activity) {
        // Passes the page title and URL; the next three methods follow the same pattern.
        CommonWebActivity.startActivity(activity, "找回密码", Constants.URL_FIND_PWD);
    }

    public static void jumpToRegisterCompany(Activity activity) {
        CommonWebActivity.startActivity(activity, "公司注册", Constants.URL_REGISTER_COMPANY);
    }

    public static void jumpToRegisterEnterprise(Activity activity) {
        CommonWebActivity.startActivity(activity, "企业注册", Constants.URL_REGISTER_ENTERPRISE);
    }

    public static void jumpToAboutUs(Activity activity) {
        CommonWebActivity.startActivity(activity, "关于我们", Constants.URL_ABOUT_US);
    }

    //账号：微信绑定，绑定状态(isWeiXinBind)随个人信息返回
    public static void jumpToAccount(final Activity activity) {
        RequestParams params = new RequestParams(Constants.URL_USER_INFO);
        // The session comes from LoginUtils and is an empty string when none is stored.
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(activity));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject user = null;
                try {
                    // The user object is read from "result". Malformed JSON only leaves user null.
                    user = new JSONObject(result).optJSONObject("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null user or a missing field gives 0 through optInt, so an unusable reply
                // still opens the screen with isWeiXinBind 0.
                activity.startActivity(new Intent(activity, BindWeChatActivity.class)
                        .putExtra("isWeiXinBind", user == null ? 0 : user.optInt("isWeiXinBind")));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure shows the no-network toast, and the binding screen does not
                // open.
                ToastUtils.displayToast(activity, "网络连接不可用");
            }

            // Cancellation and completion need no action.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public static void jumpToMyLive(Activity activity) {
        jump(activity, CreateLiveActivity.class);
    }

    public static void jumpToMyVideo(Activity activity) {
        PublicActivity.startActivity(activity, "我的视频", VideoFragment.class);
    }

    public static void jumpToMyImageText(Activity activity) {
        PublicActivity.startActivity(activity, "我的图文", PicTextFragment.class);
    }

    public static void jumpToSetting(Activity activity) {
        jump(activity, SettingActivity.class);
    }

    //直播设置：预约功能
    public static void jumpToSetLive(Activity activity) {
        jump(activity, AppointActivity.class);
    }
}
