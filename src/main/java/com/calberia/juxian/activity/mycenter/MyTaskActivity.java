/*
 * Fetches two task counts once at creation and shows them in parentheses beside two entries, whose
 * taps open the matching list screens; the top-bar store button opens the task form and back
 * finishes. onCreate must run initView before initData, because the network callback writes into
 * the count views that initView looks up. initData holds a dialog reference so the request's
 * onFinished can close it through dismissDialog. The nested pager adapter serves a fixed fragment
 * list with optional titles.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Summary screen: shows the two task counts, opens the detail list for each entry and, from the top
 * bar, the task form.
 */
public class MyTaskActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private MyTaskActivity mActivity = this;
	private LinearLayout assigntask;
	private LinearLayout mytask;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabLayout;
	private TextView mTitle;
	private TextView mMyTaskNum;
	private TextView mAssiTaskNum;
	private TextView mBack;
	private ProgressDialog mDialog;
	private String TAG = "MyTaskActivity";
	/**
	 * Both counts stay 0 until a reply with code 200 arrives; mytaskNum is filled from "number2"
	 * and myAssiNum from "number1".
	 */
	private int mytaskNum = 0;
	private int myAssiNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juxian_activity_my_task);
		initView();
		// Must follow initView: the success callback writes straight into mMyTaskNum and
		// mAssiTaskNum.
		initData();
		setListerner();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.my_top_title);
		mTitle.setText("我的任务");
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
		findViewById(R.id.my_top_store).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mytask:
			startActivity(new Intent(mActivity, MymakeTaskActivity.class));
			break;
		case R.id.ll_assigntsk:
			startActivity(new Intent(mActivity, AssignTaskActivity.class));
			break;
		case R.id.my_top_store:
			startActivity(new Intent(mActivity, CreatTaskActivity.class));
			break;
		case R.id.my_top_back:
			finish();
			break;
		}
	}

	private void initData() {
		// Kept in a field so dismissDialog can close it from the request's onFinished callback.
		mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "加载中...",
				false);
		RequestParams params = new RequestParams(Constants.URL_TASK_NUM);
		params.setConnectTimeout(10000);
		// Without a login only a toast appears and no request is sent, so the count labels keep
		// their layout text.
		if (!LoginUtils.isLogin(mActivity)) {
			ToastUtils.displayToast(mActivity, "您尚未登录");
		} else {
			String session = LoginUtils.getUserSession(mActivity);
			LoginUtils.getUserToken(mActivity);
			params.addBodyParameter("sessionid", session);
			CommonUtils.logRequestParameters(params, TAG + "活动列表");
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					LogUtils.i(TAG,
							"请求地址:" + Constants.URL_TASK_NUM + "\n请求结果:"
									+ result.toString());
					try {
						JSONObject jsonObject = new JSONObject(result.toString());
						// A missing "message" throws JSONException, caught below, so nothing is
						// shown; a missing "code" reads as 0 through optInt and goes to the toast
						// branch.
						String message = jsonObject.getString("message");
						int code = jsonObject.optInt("code");
						if (code == 200) {
							JSONObject resultObject = jsonObject.getJSONObject("result");
							// The keys cross over: for {"number1":3,"number2":5} the my-task label
							// shows "(5)" and the assigned label shows "(3)".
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
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
					// Runs after success, error or cancel, so every request that is sent closes
					// the dialog.
					dismissDialog();
				}
			});
		}
	}

	/***
	 * 关闭ProgressDialog
	 */
	private void dismissDialog() {
		// The null and isShowing checks make a repeat call, or a call before the dialog exists, do
		// nothing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Pages come from the given fragment list in order, and titles from a parallel array when one
	 * is supplied.
	 */
	public class AbFragmentPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragmentList = null;

		private int currentPageIndex = 0;

		private String[] titles = null;

		/**
		 * 构造方法.
		 * 
		 * @param mFragmentManager
		 *            FragmentManager
		 * @param fragmentList
		 *            Fragment集合
		 * @param titles
		 *            标题
		 */
		public AbFragmentPagerAdapter(FragmentManager mFragmentManager,
				ArrayList<Fragment> fragmentList, String[] titles) {
			super(mFragmentManager);
			this.mFragmentList = fragmentList;
			this.titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = "";
			// A non-empty array needs an entry for every position, or indexing throws; a null or
			// empty array falls back to the base PagerAdapter title, which is null.
			if (titles != null && titles.length > 0) {
				title = titles[position];
			} else {
				title = super.getPageTitle(position);
			}
			return title;
		}

		/**
		 * Replaces the base behaviour: only the fragment's root view is removed from the
		 * container, and the fragment is not detached through the fragment manager.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = mFragmentList.get(position).getView();
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions past the end return the first fragment; an empty list throws here instead.
			if (position < mFragmentList.size()) {
				fragment = mFragmentList.get(position);
			} else {
				fragment = mFragmentList.get(0);
			}
			return fragment;
		}
	}

}
