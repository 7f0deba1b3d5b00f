/*
 * Hosts the four main tabs as fragments in one container and switches between them by showing and
 * hiding, so each fragment keeps its views and state. The selected index is saved across
 * recreation. An intent opened from a push sets a refresh flag, which fragments can read through
 * getRefreshId while resuming, before onPostResume clears it. While alive, the activity registers
 * itself with MyApplication and sets the push alias to the user's phone.
 */
package com.calberia.juxian.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.MyApplication;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.fragment.CircleFragment;
import com.calberia.juxian.fragment.LiveManagerFragment;
import com.calberia.juxian.fragment.PersonnalCenterFragment;
import com.calberia.juxian.fragment.WorkGroupFragment;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：圈子、工作群组、直播管理、我的，四个Tab由底部栏切换
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "HomeActivity";
    private static final String STATE_TAB = "tab";
    /** 推送日志，最新的在最前 */
    public static List<String> logList = new ArrayList<String>();

    private TextView[] mTabs;
    private Fragment[] mFragments;
    /**
     * -1 until the first showTab call; afterwards it is the index saved in onSaveInstanceState.
     */
    private int mIndex = -1;
    /** 1：圈子回到顶部并刷新 */
    private int mRefreshId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_home);
        MyApplication.setMainActivity(this);
        // Uses the logged-in user's phone number as the push alias.
        MiPushClient.setAlias(this, LoginUtils.getUserPhone(this), null);
        // On recreation the fragment manager already holds the tagged fragments, so showTab shows
        // those and these new instances are not added.
        mFragments = new Fragment[]{CircleFragment.getCircleFragment(), WorkGroupFragment.getWorkGroupFragment(),
                LiveManagerFragment.getLiveManagerFragment(), PersonnalCenterFragment.getPersonalCenterFragment()};
        mTabs = new TextView[]{(TextView) findViewById(R.id.tv_home_circle), (TextView) findViewById(R.id.tv_home_work),
                (TextView) findViewById(R.id.tv_home_live), (TextView) findViewById(R.id.tv_home_mine)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.tv_location).setOnClickListener(this);
        readPush(getIntent());
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_TAB));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readPush(intent);
        // Only a push intent switches back to the first tab; any other new intent keeps the
        // current tab.
        if (mRefreshId == 1) {
            showTab(0);
        }
    }

    //推送打开首页时圈子刷新
    private void readPush(Intent intent) {
        // Any non-zero value of the extra counts as a push; a missing extra gives 0.
        mRefreshId = intent.getIntExtra("xiaomi", 0) != 0 ? 1 : 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, mIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_location) {//单位位置
            startActivity(new Intent(this, PublicUseActivity.class).putExtra("kump_id", R.id.tv_location));
        }
        // Also runs after the location button, but no tab matches that view, so nothing switches.
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                showTab(i);
            }
        }
    }

    /** 已加入的Tab只隐藏，不销毁 */
    public void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // Tags are TAG plus the index, for example HomeActivity0, so the lookup also finds
            // fragments restored after recreation.
            Fragment added = fm.findFragmentByTag(TAG + i);
            if (i == index) {
                if (added == null) {
                    ft.add(R.id.home_content_fl, mFragments[i], TAG + i);
                } else {
                    ft.show(added);
                }
            } else if (added != null) {
                ft.hide(added);
            }
            mTabs[i].setSelected(i == index);
        }
        // Allowing state loss lets a switch that happens after onSaveInstanceState, for example
        // from onNewIntent, go ahead instead of throwing.
        ft.commitAllowingStateLoss();
        mIndex = index;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mRefreshId = 0;//Tab的onResume已读过
    }

    public int getRefreshId() {
        return mRefreshId;
    }

    /** 推送消息到达后由MyApplication.DemoHandler调用 */
    public void refreshLogInfo() {
        if (!logList.isEmpty()) {
            LogUtils.i(TAG, logList.get(0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global reference, so push handling no longer reaches a destroyed activity.
        MyApplication.setMainActivity(null);
    }
}
