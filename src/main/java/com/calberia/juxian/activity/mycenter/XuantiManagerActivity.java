/*
 * Shows the topic management hub: two entries labelled with counts fetched from the server, plus a
 * top action that opens the creation screen. onCreate binds views, requests the counts once with
 * the user session, and then wires the clicks. The counts are loaded only from onCreate, so they
 * are not refreshed when the user returns from the screens this one opens.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.PagerSlidingTabStrip;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选题管理主页面
 *
 */
public class XuantiManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    private XuantiManagerActivity mActivity = this;
    private TextView mTitle, mBack;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabLayout;
    private LinearLayout assigntask,  mytask;
    private TextView mMyTaskNum,mAssiTaskNum;
    private ProgressDialog mDialog;
    private String TAG = "MyTaskActivity";
    /**
     * Counts default to 0 and are replaced only by a successful reply.
     */
    private int mytaskNum=0;
    private int myAssiNum=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.juxian_activity_xuanti_manager);
        initView();
        initData();

        setListerner();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.my_top_title);
        mTitle.setText("选题管理");
        mBack = (TextView) findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        assigntask = (LinearLayout) findViewById(R.id.ll_assigntsk);
        mytask = (LinearLayout) findViewById(R.id.ll_mytask);
        mMyTaskNum = (TextView) findViewById(R.id.tv_mytask_num);
        mAssiTaskNum = (TextView) findViewById(R.id.tv_assigntask_num);
    }

    private void setListerner() {
        mBack.setOnClickListener(this);
        mytask.setOnClickListener(this);
        assigntask.setOnClickListener(this);
        // The top-right store view is looked up here rather than kept in a field, and it opens
        // CreatBaoTiActivity.
        findViewById(R.id.my_top_store).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mytask:
                startActivity(new Intent(mActivity,XuanTiCheckActivity.class));
                break;
            case R.id.ll_assigntsk:
                startActivity(new Intent(mActivity, AssignXuanTiActivity.class));

                break;

            case R.id.my_top_store:
                startActivity(new Intent(mActivity, CreatBaoTiActivity.class));
                break;
            case R.id.my_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // The progress dialog is created before the login check; onFinished dismisses it once a
        // request has been sent.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity,"加载中...", false);

        RequestParams params = new RequestParams(Constants.URL_XAUNTI_NUM);
        // Connection attempts time out after 10000 ms, which is 10 seconds.
        params.setConnectTimeout(10000);
        // Without a login only a toast is shown and no request is made, so the count labels keep
        // their layout text.
        if (!LoginUtils.isLogin(mActivity)) {
            ToastUtils.displayToast(mActivity, "您尚未登录");
        } else {
            final String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);
            params.addBodyParameter("sessionid", session);
            CommonUtils.logRequestParameters(params, TAG + "活动列表");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "请求地址:"+Constants.URL_XAUNTI_NUM+"\n请求结果:" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String message = jsonObject.getString("message");
                        // A missing "code" reads as 0 and falls into the failure branch; a missing
                        // "message" throws before this line, and the catch below skips the update.
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject resultObject = jsonObject.getJSONObject("result");
                            // "number2" feeds the my-tasks label and "number1" the assigned label,
                            // each wrapped in parentheses; for example, number2 = 3 gives "(3)". A
                            // missing key throws and leaves both labels unchanged.
                            mytaskNum = resultObject.getInt("number2");
                            myAssiNum = resultObject.getInt("number1");
                            mMyTaskNum.setText("(" + mytaskNum + ")");
                            mAssiTaskNum.setText("(" + myAssiNum + ")");
                        } else {
                            ToastUtils.displayToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e("任务数据量", ex.toString());
                    ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after onSuccess or onError, so the dialog closes in both
                    // cases.
                    dismissDialog();
                }
            });

        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
