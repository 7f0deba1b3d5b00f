/*
 * Edits an existing topic: fields are prefilled from the launching intent, the user can change the
 * column, task type, responsible members and times, and the changes are posted to the server.
 * Column, type and member choices arrive from other activities through different routes. The type
 * and the members come back through onActivityResult, while onResume reads the column from
 * PreCreateLiveUtil. On publish, validateTask reads the form into fields, then initData posts
 * them. The start time is converted to a seconds timestamp by dataChange. A 200 reply sets result
 * 1, clears PreCreateLiveUtil and finishes.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ColumnBean;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.DateUtil;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TopicEditActivity extends BaseFragmentActivity implements View.OnClickListener {
	private String TAG = "TopicEditActivity";
	private TopicEditActivity mActivity = this;
	private EditText taskTitle, taskContent;
	private TextView publishTask;
	private TextView mBack;
	private TextView mTitle;
	private TextView taskType, taskMaker;
	private TextView taskDate,taskendDate;

	private EditText etcarnum;

	private LinearLayout lltaskMaker, llTaskType, lltaskDate,llendtime,llColumn;
	/**
	 * Request codes that onActivityResult uses to tell which picker returned.
	 */
	private static final int TASK_TYPE = 1;
	private static final int TASK_MAKER = 2;

	private ProgressDialog mDialog;

	/**
	 * Uses the default locale; currentDateStr and initStartDateTime are only initial values,
	 * because initView overwrites initStartDateTime.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
	String currentDateStr = formatter.format(curDate);

	private String initStartDateTime = currentDateStr;
	private int type = 0;
	/**
	 * Column id sent as "task_type"; onResume sets it from PreCreateLiveUtil or from the intent's
	 * column id.
	 */
	private int columnID = -1;

	private TextView tvColumn;
	private String columnName = "";
	private List<ColumnBean> columnList;

	private String users, userid;
	private String time,timeStr,endtimeStr;
	private String titleStr,taskContentStr;
	private String topicId;
	/**
	 * Column id from the intent, used when PreCreateLiveUtil holds no column name.
	 */
	private int columnId;
	private String carNum;
	private String typeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_activity_topic_edit);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
		setlisterner();
	}

	private void initView() {
		Intent intent = getIntent();
		String titles = intent.getStringExtra("name");
		String contents = intent.getStringExtra("content");
		intent.getStringExtra("data");
		String car = intent.getStringExtra("car");
		String column = intent.getStringExtra("column");
		users = intent.getStringExtra("users");
		userid = intent.getStringExtra("ids");
		time = intent.getStringExtra("time");
		topicId = intent.getStringExtra("id");
		columnId=intent.getIntExtra("columnid",0);
		// The "time" extra must be a numeric seconds string; if it is missing or not numeric,
		// parseLong throws and onCreate fails. It is multiplied by 1000 for milliseconds, so
		// "1700000000" becomes "1700000000000".
		long newTime = Long.parseLong(time);
		initStartDateTime = DateUtil.getStrTime2(""+newTime*1000);

		llColumn = (LinearLayout) findViewById(R.id.ll_column);
		tvColumn = (TextView) findViewById(R.id.column_type);
		etcarnum = (EditText) findViewById(R.id.create_car_input_title_tv);

		mTitle = (TextView) findViewById(R.id.my_top_title);
		mTitle.setText("选题编辑");
		mBack = (TextView) findViewById(R.id.my_top_back);
		mBack.setTypeface(IconfontUtils.getTypeface(mActivity));


		taskTitle = (EditText) findViewById(R.id.create_living_input_title_tv);
		taskContent = (EditText) findViewById(R.id.one_living_introduced_cb);
		taskType = (TextView) findViewById(R.id.tv_type);
		// Placeholder label until TaskTypeActivity returns a type name.
		taskType.setText("直播");
		taskMaker = (TextView) findViewById(R.id.tv_maker);
		taskMaker.setText(users);
		taskDate = (TextView) findViewById(R.id.tv_opentime);
		taskendDate = (TextView) findViewById(R.id.tv_endtime);

		publishTask = (TextView) findViewById(R.id.publish_task);
		taskDate.setText(initStartDateTime);
		// Both time fields start from the same value.
		taskendDate.setText(initStartDateTime);


		taskTitle.setText(titles);
		taskContent.setText(contents);
		tvColumn.setText(column);
		etcarnum.setText(car);

		lltaskMaker = (LinearLayout) findViewById(R.id.task_maker);
		llTaskType = (LinearLayout) findViewById(R.id.task_type);
		lltaskDate = (LinearLayout) findViewById(R.id.live_open_time);
		llendtime = (LinearLayout) findViewById(R.id.live_end_time);
	}
	private void setlisterner() {
		mBack.setOnClickListener(this);
		llColumn.setOnClickListener(this);
		llTaskType.setOnClickListener(this);
		lltaskMaker.setOnClickListener(this);
		lltaskDate.setOnClickListener(this);
		llendtime.setOnClickListener(this);
		publishTask.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on return from ColumnActivity. A non-empty stored column name wins,
		// and then the stored id (default 0) is kept. Otherwise the intent's column id is used and
		// the label set in initView stays.
		columnID = PreCreateLiveUtil.getInt(mActivity, "columnid", 0);
		columnName = PreCreateLiveUtil.getString(mActivity, "columnname", "");
		if(columnName.equals("")){
			columnID=columnId;
		}else{
			tvColumn.setText(columnName);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_column:
				Intent intentColumn = new Intent(mActivity,
						ColumnActivity.class);
				// Started without a request code; the chosen column is read back from
				// PreCreateLiveUtil in onResume.
				intentColumn.putExtra("type",4);
				startActivity(intentColumn);
				break;
			case R.id.task_maker:
				Intent intent = new Intent(mActivity,
						TopicerActivity.class);

				// The current ids and names are passed along so the member picker starts from the
				// present selection.
				intent.putExtra("userid", userid);
				intent.putExtra("username", users);
				startActivityForResult(intent, TASK_MAKER);
				break;
			case R.id.live_open_time:
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						TopicEditActivity.this, initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(taskDate);
				break;
			case R.id.live_end_time:
				DateTimePickDialogUtil dateEndTimePicKDialog = new DateTimePickDialogUtil(
						TopicEditActivity.this, initStartDateTime);
				dateEndTimePicKDialog.dateTimePicKDialog(taskendDate);
				break;
			case R.id.task_type:
				Intent intentType = new Intent(mActivity, TaskTypeActivity.class);
				intentType.putExtra("type",this.type);
				startActivityForResult(intentType, TASK_TYPE);
				break;
			case R.id.publish_task:
				initData();
				break;
			case R.id.my_top_back:
				// PreCreateLiveUtil is cleared on the back button, the back key and a successful save.
				PreCreateLiveUtil.clear(mActivity);
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a missing data intent is ignored; resultCode is not checked, and TaskTypeActivity
		// returns 0.
		if (data != null) {
			switch (requestCode) {
				case TASK_TYPE:
					// The type is kept so the next launch of TaskTypeActivity preselects it.
					type = data.getIntExtra("typeid", 0);
					typeName = data.getStringExtra("typename");
					taskType.setText(typeName);
					break;
				case TASK_MAKER:
					@SuppressWarnings("unchecked")
					List<WorkGroupBean> mlist = (List<WorkGroupBean>) data.getSerializableExtra("list");

					if (null != mlist && !mlist.isEmpty()) {
						// 获取实体成员
						// 获取姓名进行拼接
						StringBuilder sb = new StringBuilder();
						// Names are joined with commas and no trailing separator; members titled A
						// and B give "A,B".
						for (int i = 0; i < mlist.size(); i++) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							String memberTitle = mlist.get(i)
									.getTitle();
							sb.append(memberTitle);

						}
						users = sb.toString();
						taskMaker.setText(users);
						// 获取id
						StringBuilder sb2 = new StringBuilder();
						// Ids are joined in the same order as the names, so ids 5 and 9 give "5,9"
						// and match "A,B" position by position.
						for (int i = 0; i < mlist.size(); i++) {
							if (sb2.length() > 0) {
								sb2.append(",");
							}
							sb2.append(mlist.get(i).getUserid());

						}
						userid = sb2.toString();
					}
					break;
			}

		}
	}

	@Override
	public void onBackPressed() {
		PreCreateLiveUtil.clear(mActivity);
		super.onBackPressed();
	}


	/**
	 * Does nothing unless validation passes; the progress dialog is dismissed in onFinished.
	 */
	private void initData() {
		// validateTask also fills titleStr, taskContentStr, carNum and timeStr, so it must run
		// before these are sent.
		if (validateTask()) {
			mDialog = ProgressDialogUtils.creatProgressDialog(mActivity,
					"正在修改", false);
			RequestParams params = new RequestParams(
					Constants.GET_XUANTI_EDIT);
			String sessions = LoginUtils.getUserSession(mActivity);

			// The user's company id is sent as the "token" parameter.
			int token= LoginUtils.getUserCompanyid(mActivity);

			params.addBodyParameter("sessionid", sessions);
			params.addBodyParameter("id", ""+topicId);
			// Optional parameters are added only when non-empty, so a blank car number, member
			// list or start time is left out of the request.
			if (!CommonUtils.isNull(carNum)) {
				params.addBodyParameter("bespeak", "" + carNum);
			}
			// The "task_type" parameter carries columnID; the type chosen in TaskTypeActivity is
			// not part of this request.
			params.addBodyParameter("task_type", ""+columnID);
			params.addBodyParameter("token", ""+token);
			params.addBodyParameter("desc", taskContentStr);
			params.addBodyParameter("name", titleStr);
			if(!CommonUtils.isNull(userid)) {
				params.addBodyParameter("users", userid);
			}
			if(!CommonUtils.isNull(timeStr)) {
				// Sends the start as a seconds string built by dataChange from the displayed text.
				params.addBodyParameter("start", dataChange(timeStr));
			}
			CommonUtils.logRequestParameters(params, TAG
					+ "聚现登录接口参数");
			x.http().post(params,
					new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(
								Callback.CancelledException cex) {

						}

						@Override
						public void onError(Throwable ex,
											boolean isOnCallback) {
							ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
						}

						@Override
						public void onFinished() {
							// Runs after success or error, so the dialog is closed on either path.
							hideDialog();
						}

						@Override
						public void onSuccess(String result) {
							LogUtils.e(TAG, "请求地址:"
									+ Constants.GET_XUANTI_EDIT
									+ "\n请求结果:"
									+ result.toString());
							if (result == null) {
								ToastUtils.displayToast(mActivity, "发布失败");
								LogUtils.e(TAG, "发布失败");
							}else{
								try {
									JSONObject root = new JSONObject(result);
									String message = root.getString("message");
									int code = root.optInt("code");
									if (code == 200) {
										// Result code 1 tells the caller the edit was saved.
										setResult(1);
										PreCreateLiveUtil.clear(mActivity);
										finish();
									}else{
										ToastUtils.displayToast(mActivity, message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					});
		}
	}
	/**
	 * Parses text in the form "yyyy年MM月dd日 HH:mm" in the device time zone and returns seconds
	 * since the epoch as a string, or null if parsing fails.
	 */
	public String dataChange(String time) {

		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
				Locale.CHINA);
		String times = null;
		try {
			java.util.Date date = sdr.parse(time);

			// Keeps the first 10 digits of the 13-digit millisecond value, so 1700000000000
			// becomes "1700000000". A shorter value would make substring throw, and the catch then
			// leaves null.
			times = String.valueOf(date.getTime()).substring(0, 10);
		} catch (Exception e) {

			e.printStackTrace();

		}

		return times;
	}
	/**
	 * Safe to call when no dialog was created or it is already closed.
	 */
	private void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	/**
	 * Copies the form into titleStr, timeStr, endtimeStr, taskContentStr and carNum, then checks
	 * column, title and content in that order. Only the first failure is toasted, and only a
	 * missing title moves the focus.
	 */
	private boolean validateTask() {
		boolean valid = false;
		titleStr = taskTitle.getText().toString()
				.trim();  //发布选题名称

		timeStr=taskDate.getText().toString().trim();

		endtimeStr = taskendDate.getText().toString().trim();

		taskType.getText().toString().trim();// 发布选题的类型

		taskMaker.getText().toString().trim(); // 发布选题的负责人

		taskContentStr = taskContent.getText().toString().trim();  // 选题内容

		carNum = etcarnum.getText().toString().trim();  // 车次号
		String columnName = tvColumn.getText().toString().trim(); //选题栏目
		if (CommonUtils.isNull(columnName)) {
			ToastUtils.displayToast(mActivity, "请输入所属栏目");
		} else if (CommonUtils.isNull(titleStr)) {
			ToastUtils.displayToast(mActivity, "请输入选题名称");
			taskTitle.requestFocus();
		} else if (CommonUtils.isNull(taskContentStr)) {
			ToastUtils.displayToast(mActivity, "请输入选题内容");
		} else {
			valid=true;
		}
		return valid;
	}

	/**
	 * Parses a column list and selects its first entry. An empty array makes get(0) throw
	 * IndexOutOfBoundsException, which this JSONException catch does not handle.
	 */
	private void processData(String result) {
		try {
			JSONObject root = new JSONObject(result);
			String message = root.getString("message");
			int code = root.optInt("code");
			if (code == 200) {
				JSONArray arrayResult = root.getJSONArray("result");
				columnList = new ArrayList<ColumnBean>();
				for (int i = 0; i < arrayResult.length(); i++) {
					JSONObject columnObject = arrayResult
							.getJSONObject(i);
					String columnName = columnObject.getString("name");
					int columnId = columnObject.getInt("id");
					ColumnBean columnBean = new ColumnBean();
					columnBean.setColumnCode(columnId);
					columnBean.setColumnName(columnName);
					columnList.add(columnBean);
				}
				columnName = columnList.get(0).getColumnName();
				columnID = columnList.get(0).getColumnCode();
				tvColumn.setText(columnList.get(0).getColumnName());
			}else {
				ToastUtils.displayToast(mActivity, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
