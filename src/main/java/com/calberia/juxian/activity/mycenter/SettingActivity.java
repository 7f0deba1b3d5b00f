/*
 * Settings screen with two switches, one for network-flow checking and one for location, plus rows
 * for live settings, clearing the cache, about us, and logging out. Each switch's state is saved
 * in PrefUtils under "mFlow_state" or "location_service_state" and is on by default; initViews
 * restores how the switches look from those values. setListeners runs after initViews, so the
 * setChecked calls that restore state happen before any listener is attached and do not fire the
 * toasts or service calls. From then on, each toggle updates the label, colour, saved value and
 * the matching service together.
 */
package com.calberia.juxian.activity.mycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.service.MyLocationService;
import com.calberia.juxian.service.NetworkStateService;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PrefUtils;
import com.calberia.juxian.util.ToastUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 设置
 */


public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String TAG = "SettingActivity";
    private SettingActivity mActivity = this;
    private TextView mBackIv, mTitleTv;
    private ImageView mDeleteIv;
    private CheckBox mFlowCb, mLocationCb;
    private LinearLayout mClearLl, mAboutUsLl;
    private TextView mExitLoginTv;
    /**
     * Read in setListeners and passed to the location service when the location switch is turned
     * on.
     */
    private String imei;
    private String systemModel;
    private LinearLayout setLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_setting);
        initViews();
        setListeners();
    }


    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);

        mFlowCb = (CheckBox) findViewById(R.id.my_flow_cb);
        mFlowCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        mLocationCb = (CheckBox) findViewById(R.id.my_close_location_cb);
        mLocationCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        mClearLl = (LinearLayout) findViewById(R.id.my_clean_cache_layout);
        mAboutUsLl = (LinearLayout) findViewById(R.id.my_about_us_layout);

        mExitLoginTv = (TextView) findViewById(R.id.my_set_exit_login_tv);

        setLive = (LinearLayout) findViewById(R.id.my_set_live);

        mTitleTv.setText(R.string.juxian_my_top_set);
        //退出登录的按钮显示
        boolean isLogin = LoginUtils.isLogin(mActivity);
        // The logout row reads as "exit login" only while logged in; otherwise it shows the
        // already-logged-out text, and tapping it then does nothing.
        if (isLogin) {
            mExitLoginTv.setText(R.string.juxian_my_exit_login);
        } else {
            mExitLoginTv.setText(R.string.juxian_my_exit_already);
        }

        //保留上次保存的位置信息的设置
        boolean locationState = PrefUtils.getBoolean(mActivity, "location_service_state", true);
        // Restoring this switch only sets its look; the location service is not started or stopped
        // here, unlike the flow switch below.
        if (!locationState) {
            mLocationCb.setChecked(false);
            mLocationCb.setText(R.string.juxian_switch_btn_off);
            mLocationCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_gray1));
        } else {
            mLocationCb.setChecked(true);
            mLocationCb.setText(R.string.juxian_switch_btn_on);
            mLocationCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));

        }

        boolean flowState = PrefUtils.getBoolean(mActivity, "mFlow_state", true);
        // Opening this screen also applies the saved flow setting: with the default (true) the
        // network-state service is started, and with false it is stopped.
        if (!flowState) {
            mFlowCb.setChecked(false);
            mFlowCb.setText(R.string.juxian_switch_btn_off);
            mFlowCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_gray1));
            NetworkStateService.stopNetworkStateService(mActivity);
        } else {
            mFlowCb.setChecked(true);
            mFlowCb.setText(R.string.juxian_switch_btn_on);
            mFlowCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
            NetworkStateService.startNetworkStateService(mActivity);
        }



    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mClearLl.setOnClickListener(this);
        mExitLoginTv.setOnClickListener(this);
        mAboutUsLl.setOnClickListener(this);
        // Captured before the location listener is attached, so the listener already has these
        // values when the user first turns location on.
        imei = CommonUtils.getIMEI(this);
        systemModel = CommonUtils.getSystemModel();
        setLive.setOnClickListener(this);

        // Label, colour, saved value and service change together, so the next opening of this
        // screen restores exactly what the user last chose.
        mFlowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mFlowCb.setText(R.string.juxian_switch_btn_on);
                    mFlowCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                    PrefUtils.setBoolean(mActivity, "mFlow_state", true);
                    NetworkStateService.startNetworkStateService(mActivity);
                } else {
                    mFlowCb.setText(R.string.juxian_switch_btn_off);
                    mFlowCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_gray1));
                    PrefUtils.setBoolean(mActivity, "mFlow_state", false);
                    NetworkStateService.stopNetworkStateService(mActivity);

                }
            }
        });

        mLocationCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Turning location on connects through MyLocationService with the device ID and
                // model; turning it off stops the service. In both cases the saved flag is written
                // afterwards.
                if (isChecked) {
                    mLocationCb.setText(R.string.juxian_switch_btn_on);
                    mLocationCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                    ToastUtils.displayCenterToast(mActivity, "开启定位..");
                    MyLocationService.getConnect(mActivity, imei, systemModel);
                    PrefUtils.setBoolean(mActivity, "location_service_state", true);
                } else {
                    mLocationCb.setText(R.string.juxian_switch_btn_off);
                    mLocationCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_gray1));
                    ToastUtils.displayCenterToast(mActivity, "关闭定位..");
                    MyLocationService.stop(mActivity);
                    PrefUtils.setBoolean(mActivity, "location_service_state", false);

                }
            }
        });
    }


    /**
     * Click handler shared by the back button and the rows, told apart by view ID; the two
     * switches use their own change listeners instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_set_live:
                JumpManager.jumpToSetLive(mActivity);
                break;
            case R.id.my_clean_cache_layout:
                // 清理缓存
                clearCache();
                break;
            case R.id.my_about_us_layout:
                // 关于我们
                JumpManager.jumpToAboutUs(mActivity);
                break;
            case R.id.my_set_exit_login_tv:
                // 退出登录
                exitLogin();
                break;
            case R.id.my_top_back:
                finish();
                break;
        }
    }


    /**
     * 退出登录
     */
    private void exitLogin() {
        // Runs only when logged in, so a second tap after logging out changes nothing.
        boolean isLogin = LoginUtils.isLogin(mActivity);
        if (isLogin) {
            // 注销绑定的账号
            MiPushClient.unsetAlias(mActivity, LoginUtils.getUserPhone(mActivity), null);
            LoginUtils.setLogin(mActivity, false);
            // Saved login values are overwritten with a single space rather than removed.
            LoginUtils.setUserId(mActivity, " ");
            LoginUtils.setUsername(mActivity, " ");
            LoginUtils.setUserToken(mActivity, " ");
            LoginUtils.setUserSession(mActivity, " ");
            JumpManager.jumpToLogin(mActivity);

            mExitLoginTv.setText(R.string.juxian_my_exit_already);
            // After the login screen is started, every activity tracked by ActivitiesManager is
            // popped, so the user cannot return to screens from the old session.
            ActivitiesManager.getInstance().popAllActivities();
        }
    }

    //清除缓存
    protected void clearCache() {
        // The success toast appears right away, before the disk cache has finished clearing.
        ToastUtils.displayToast(this, "清理成功!");
        // The memory cache is cleared on the calling thread, while the disk cache is cleared on a
        // new thread because deleting cached files is slower file work.
        ImageLoader.getInstance().clearMemoryCache();
          new Thread() {
			@Override
			public void run() {
				// The image loader's memory cache is cleared above; other app data are left as they are.
				ImageLoader.getInstance().clearDiskCache();
			}
		}.start();
    }


}
