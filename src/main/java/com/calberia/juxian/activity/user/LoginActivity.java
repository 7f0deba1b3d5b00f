/*
 * Lets a user sign in with a phone number and password or through WeChat; on success it saves the
 * returned user record through LoginUtils, opens the home screen and finishes itself. onCreate
 * picks a layout depending on whether a raw resource named login_video exists, starts a Baidu
 * location client whose listener keeps latitude, longitude and a text description current, wires
 * the clicks, and registers itself with WXEntryImpl for third-party results. Both login paths post
 * through xUtils with whatever location fields hold at that moment and treat status 200 as
 * success. WeChat login takes two steps: wxLogin asks the WeChat app for authorization, and
 * onCompleteWX later supplies the openid and calls wxLoginJuXian.
 */
package com.calberia.juxian.activity.user;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.listener.IThirdLoginListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PackConfig;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.CustomVideoView;
import com.calberia.juxian.wxapi.WXEntryImpl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 类描述：登录页面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, IThirdLoginListener {
    private String TAG = "LoginActivity";
    private LoginActivity mActivity = this;
    /**
     * Holds 0 when no raw resource named login_video exists; that 0 both selects the fallback
     * layout and skips playVideo.
     */
    private int id;//背景视频资源id
    private CustomVideoView mLoginVideo;//视频播放
    private TextView mLoginTv;//登录
    private TextView mEnterpriseRegisterTv;//企业注册
    private TextView mExperienceRegisterTv;//公司注册
    private TextView mFindPwdTv;//找回密码
    private ImageView mWeChatLogin;//微信登录
    private EditText mPhoneNumEt;//手机号
    private EditText mPasswordEt;//密码
    private String sPhoneNum;//手机号
    private String sPassword;//密码
    private ProgressDialog mDialog = null;
    /**
     * Rebuilt on every location callback; until the first one it stays null, and the "" +
     * concatenation then sends the text "null" as the location parameter.
     */
    private String mLoadLocation = null;
    /**
     * Both coordinates stay 0.0 until the first location callback, so a login sent before any fix
     * reports 0.0 and 0.0.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private int loginState;
    // 微信
    private IWXAPI mWXApi;
    /**
     * Filled by onCompleteWX just before wxLoginJuXian runs; only mOpenId and mThirdName go into
     * that request, as openid and platform.
     */
    private String mOpenId;
    private String mAvatarUrl;
    private String mThirdName;
    private String mThirdNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 when the resource is absent, which is what the two id != 0
        // checks below rely on.
        id = getResources().getIdentifier("login_video", "raw", getPackageName());
        if (id != 0) {
            setContentView(R.layout.juxian_activity_login);
            // setStatusBarColor and setNavigationBarColor need API 21; the layout flags let
            // content draw behind the transparent bars, so the background video can fill the
            // screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            // initView and onResume still look up and use vd_login, so this layout must also
            // provide every view id that initView reads.
            setContentView(R.layout.juxian_activity_login_video);
        }
        // Location starts before the views are set up, so a fix may already be stored by the time
        // the user taps login.
        startLocation();
        initView();
        setListeners();
        if (id != 0) {
            // playVideo only sets the source and the listeners; playback itself starts in
            // onResume, which runs after onCreate.
            playVideo();
        }
    }

    private void initView() {
        mLoginTv = (TextView) findViewById(R.id.login_tv);
        mLoginVideo = (CustomVideoView) findViewById(R.id.vd_login);
        mEnterpriseRegisterTv = (TextView) findViewById(R.id.login_enterprise_tv);
        mExperienceRegisterTv = (TextView) findViewById(R.id.login_company_tv);
        mFindPwdTv = (TextView) findViewById(R.id.login_forget_pwd_tv);
        mPhoneNumEt = (EditText) findViewById(R.id.login_phone_et);
        mPasswordEt = (EditText) findViewById(R.id.login_password_et);
        mWeChatLogin = (ImageView) findViewById(R.id.we_chat_login_iv);
        // Prefills the phone number saved by LoginUtils.setUserPhone after an earlier successful
        // login.
        mPhoneNumEt.setText(LoginUtils.getUserPhone(mActivity));
    }

    private void setListeners() {
        mLoginTv.setOnClickListener(this);
        mEnterpriseRegisterTv.setOnClickListener(this);
        mExperienceRegisterTv.setOnClickListener(this);
        mFindPwdTv.setOnClickListener(this);
        mWeChatLogin.setOnClickListener(this);
        // Registering on the WXEntryImpl singleton is how onCompleteWX gets called once WeChat
        // authorization returns.
        WXEntryImpl.getInstance().setThridLoginListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv://登录
                login();
                break;
            case R.id.login_forget_pwd_tv://找回密码
                JumpManager.jumpToFindPwd(this);
                break;
            case R.id.login_company_tv://公司注册
                JumpManager.jumpToRegisterCompany(this);
                break;
            case R.id.login_enterprise_tv://企业注册
                JumpManager.jumpToRegisterEnterprise(this);
                break;
            case R.id.we_chat_login_iv://微信登录
                wxLogin();
                break;
            default:
                break;
        }
    }

    private void playVideo() {
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + id);
        if (uri != null) {
            mLoginVideo.setVideoURI(uri);
        }
        mLoginVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is switched on once the player is prepared, so the background video
                // repeats with no gap to handle.
                mp.setLooping(true);
            }
        });
        mLoginVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        // Returning true marks the error as handled, so VideoView neither shows its default error
        // dialog nor calls the completion listener.
        mLoginVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 视频无法正常播放
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback whenever the screen returns to the foreground, pairing with the pause
        // in onPause.
        if (!mLoginVideo.isPlaying()) {
            mLoginVideo.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoginVideo.isPlaying()) {
            mLoginVideo.pause();
        }
    }

    //登录
    private void login() {
        // validateLogin also fills sPhoneNum and sPassword, which the request parameters below
        // read.
        if (validateLogin()) {
            // The dialog is closed in onFinished, which xUtils calls after success, error or
            // cancellation alike.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在登录...", true);

            RequestParams params = new RequestParams(Constants.URL_LOGIN);
            params.addBodyParameter("phone", sPhoneNum);
            params.addBodyParameter("token", PackConfig.getEnterpriseCode());
            // The server gets the hex MD5 of the 32-character hex MD5 of the typed password, not
            // the password itself.
            params.addBodyParameter("password", md5(md5(sPassword)));
            params.addBodyParameter("location", "" + mLoadLocation);
            params.addBodyParameter("latitude", "" + latitude);
            params.addBodyParameter("longitude", "" + longitude);
            CommonUtils.logRequestParameters(params, TAG + "聚现登录接口参数");
            x.http().post(params, new Callback.CommonCallback<String>() {
                // Starts at -1 so the status is never 200 before the response has been parsed.
                private int status = -1;
                private String message;

                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_LOGIN + "\n请求结果:" + result);
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "登录失败");
                        LogUtils.i(TAG, "登录失败");
                    } else {
                        try {
                            JSONObject root = new JSONObject(result);
                            // getString throws if "message" is missing; the catch below only
                            // prints the trace, so the user sees no toast, while onFinished still
                            // closes the dialog.
                            message = root.getString("message");
                            // optInt yields 0 when status is absent, which falls into the else
                            // branch and shows the message.
                            status = root.optInt("status");
                            if (status == 200) {
                                JSONObject resultObject = root.getJSONObject("result");
                                UserBean userBean = UserBean.objectFromData(resultObject.toString());
                                String id = userBean.getUserid();
                                String username = userBean.getNickname();
                                String sessionId = userBean.getSessionid();
                                String phone = userBean.getPhone();
                                String token = userBean.getToken();
                                String avatar = userBean.getAvatar();
                                String company = userBean.getCompany();
                                int companyid = userBean.getCompanyid();
                                String module = userBean.getModule();
                                // Each field of the returned user is saved through LoginUtils
                                // before leaving; setUserPwd stores the trimmed typed password,
                                // not its hash.
                                LoginUtils.setLogin(mActivity, true);//记录登录状态
                                LoginUtils.setUserId(mActivity, id);
                                LoginUtils.setUsername(mActivity, username);
                                LoginUtils.setUserToken(mActivity, token);
                                LoginUtils.setUserSession(mActivity, sessionId);
                                LoginUtils.setUserPhone(mActivity, phone);
                                LoginUtils.setUserAvatar(mActivity, avatar);
                                LoginUtils.setUserPwd(mActivity, sPassword);
                                LoginUtils.setUserCompany(mActivity, company);
                                LoginUtils.setUserCompanyId(mActivity, companyid);
                                LoginUtils.setUserCompanyModule(mActivity, module);
                                ToastUtils.displayCenterToast(mActivity, "登录成功!");
                                JumpManager.jumpToHome(mActivity);
                                // Finishing here keeps Back on the home screen from returning to
                                // the login page.
                                mActivity.finish();
                            } else {
                                ToastUtils.displayToast(mActivity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Uses the application context from x.app(), so the toast does not depend on
                    // this activity still being alive.
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                    LogUtils.i(TAG + "Login onError", ex.getMessage());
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

    /**
     * Returns "" for null or empty input and also if MD5 is unavailable; otherwise hashes the
     * bytes from the platform default charset and writes each of the 16 digest bytes as two
     * lowercase hex digits, giving 32 characters.
     */
    public static String md5(String string) {
        String result;
        if (TextUtils.isEmpty(string)) {
            result = "";
        } else {
            byte[] hash;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                hash = md.digest(string.getBytes());
                StringBuilder hex = new StringBuilder(hash.length * 2);
                for (byte b : hash) {
                    // toHexString drops the leading zero, so a byte 0x0A would give "a"; the pad
                    // makes it "0a". Masking with 0xFF turns a negative byte such as -1 into 255,
                    // which prints as "ff".
                    if ((b & 0xFF) < 0x10) {
                        hex.append("0");
                    }
                    hex.append(Integer.toHexString(b & 0xFF));
                }
                result = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    //验证登录信息
    private boolean validateLogin() {
        // Fields are trimmed and checked in order, phone first; the first empty one gets a toast
        // and focus, and only when both pass does login go on.
        boolean isValid = false;
        sPhoneNum = mPhoneNumEt.getText().toString().trim();
        sPassword = mPasswordEt.getText().toString().trim();
        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "请您输入手机号码");
            mPhoneNumEt.requestFocus();
        } else if (CommonUtils.isNull(sPassword)) {
            ToastUtils.displayToast(mActivity, "请您输入密码");
            mPasswordEt.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        // If WeChat is not installed, tapping the icon does nothing and shows no message.
        if (CommonUtils.isInstalledApp(this, "com.tencent.mm")) {
            // The app id is registered with WeChat before sendReq; the reply arrives
            // asynchronously through WXEntryImpl, not as a return value here.
            mWXApi = WXAPIFactory.createWXAPI(this, ConstantValues.WX_APP_ID, true);
            mWXApi.registerApp(ConstantValues.WX_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for the user's profile; state is sent with the request and
            // returned with the authorization result.
            req.scope = "snsapi_userinfo";
            req.state = "testjuxian";
            LogUtils.i(TAG, "发送授权登陆请求");
            mWXApi.sendReq(req);
        }
    }

    /**
     * The non-WeChat third-party callback does nothing here; login only continues through
     * onCompleteWX.
     */
    @Override
    public void onComplete(String thirdId, String thirdName, String name, String url) {
    }

    @Override
    public void onCompleteWX(String thirdId, String openid, String thirdName, String name, String url) {
        LogUtils.i(TAG, "thirdId,openid,thirdName,name,url->" + thirdId + "," + openid + "," + thirdName + "," + name + "," + url);
        mOpenId = openid;
        mAvatarUrl = url;
        mThirdName = thirdName;
        mThirdNickName = name;
        // The four fields are set first because wxLoginJuXian reads mOpenId and mThirdName from
        // them.
        wxLoginJuXian();
    }

    private void wxLoginJuXian() {
        // Same request and response handling as login, except the server is keyed by openid and
        // platform instead of phone and password.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在登录...", true);
        RequestParams params = new RequestParams(Constants.URL_WX_LOGIN);
        params.addBodyParameter("openid", mOpenId);
        params.addBodyParameter("platform", mThirdName);
        params.addBodyParameter("location", "" + mLoadLocation);
        params.addBodyParameter("latitude", "" + latitude);
        params.addBodyParameter("longitude", "" + longitude);
        CommonUtils.logRequestParameters(params, TAG + "聚现微信登录接口参数");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_WX_LOGIN + "\n请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "登录失败");
                    LogUtils.i(TAG, "登录失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        message = root.getString("message");
                        status = root.optInt("status");
                        if (status == 200) {
                            JSONObject resultObject = root.getJSONObject("result");
                            UserBean userBean = UserBean.objectFromData(resultObject.toString());
                            String id = userBean.getUserid();
                            String username = userBean.getNickname();
                            String sessionId = userBean.getSessionid();
                            String phone = userBean.getPhone();
                            String token = userBean.getToken();
                            String avatar = userBean.getAvatar();
                            String company = userBean.getCompany();
                            int companyid = userBean.getCompanyid();
                            String module = userBean.getModule();
                            LoginUtils.setLogin(mActivity, true);//记录登录状态
                            LoginUtils.setUserId(mActivity, id);
                            LoginUtils.setUsername(mActivity, username);
                            LoginUtils.setUserToken(mActivity, token);
                            LoginUtils.setUserSession(mActivity, sessionId);
                            LoginUtils.setUserPhone(mActivity, phone);
                            LoginUtils.setUserAvatar(mActivity, avatar);
                            // sPassword holds whatever validateLogin last read, or null if
                            // password login was never attempted on this screen.
                            LoginUtils.setUserPwd(mActivity, sPassword);
                            LoginUtils.setUserCompany(mActivity, company);
                            LoginUtils.setUserCompanyId(mActivity, companyid);
                            LoginUtils.setUserCompanyModule(mActivity, module);
                            ToastUtils.displayCenterToast(mActivity, "登录成功!");
                            JumpManager.jumpToHome(mActivity);
                            mActivity.finish();
                        } else if (status == 500) {
                            ToastUtils.displayToast(mActivity, message);
                        } else {
                            ToastUtils.displayToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                LogUtils.i(TAG + "wx_Login onError--->", ex.getMessage());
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


    /**
     * The null and isShowing checks let this run from onFinished without failing when no dialog
     * exists or it is already closed.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void startLocation() {
        // Uses the application context so the client is not tied to the activity's view; it is
        // stopped and unregistered in onDestroy.
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        initLocation();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        // A 1000 ms span asks for a new fix about every second, each one overwriting latitude,
        // longitude and mLoadLocation.
        option.setScanSpan(1000);// 设置发起定位请求的间隔
        option.setIsNeedAddress(true);// 需要地址信息
        option.setOpenGps(true);// 使用gps
        option.setLocationNotify(true);// gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
        option.setIsNeedLocationPoiList(true);// 需要POI结果
        option.setIgnoreKillProcess(false);// stop时杀死定位进程
        option.SetIgnoreCacheException(false);// 收集CRASH信息
        option.setEnableSimulateGps(false);// 过滤GPS仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Coordinates are overwritten on every callback before the type is checked, even when the fix
     * failed. GPS and network fixes produce city, district and street text, each listed failure
     * type gives a fixed message, and any other type leaves an empty string.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            StringBuffer sb = new StringBuffer(256);
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append(location.getCity()
                        + location.getDistrict() + location.getStreet());//GPS定位结果
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append(location.getCity()
                        + location.getDistrict() + location.getStreet());//网络定位结果
            } else if (location.getLocType() == 66) {
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == 167) {
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == 63) {
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            // So mLoadLocation may be an address, a status message or "", and that text is what
            // both login requests send.
            mLoadLocation = sb.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the video player so it releases its resources when the activity is destroyed.
        if (mLoginVideo != null) {
            mLoginVideo.stopPlayback();
        }
        // mLocationClient is created in onCreate, so it is non-null here; unregistering first
        // means no callback writes fields while the client stops.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
    }
}
