/*
 * A form screen for submitting a topic (选题). It collects a column, a title, content, an optional
 * 'bespeak' text, assignees and a start time, then posts them to the server. Column id and name
 * are read from PreCreateLiveUtil on each resume; if no name is stored, the column list is fetched
 * and its first entry is preselected. Task type and assignees come back from sub-screens through
 * onActivityResult. Submitting runs validateTask and then initData; on success it opens the topic
 * detail screen and finishes. The PreCreateLiveUtil store is cleared on every way out: back
 * button, top back view and successful publish.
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

public class CreatBaoTiActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String TAG = "CreatBaoTiActivity";
    /**
     * Holds this activity so the anonymous callbacks and util calls can use it as their Context.
     */
    private CreatBaoTiActivity mActivity = CreatBaoTiActivity.this;
    private ProgressDialog mDialog;
    private TextView mTitle;
    private TextView mBack;
    private TextView publishTask;
    private TextView taskDate;
    private TextView taskendDate;
    private TextView taskMaker;
    private TextView taskType;
    private EditText taskContent;
    private EditText taskTitle;

    private EditText etcarnum;
    /**
     * formatter, curDate and nowDateTimeStr are field initializers, so they run in declaration
     * order when the instance is built. That gives both time labels and the picker seed the
     * creation time, formatted for example as 2024年01月05日 09:30 style text. Reordering these lines
     * would format a null date.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    //实例化一个Date
    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    String nowDateTimeStr = formatter.format(curDate);
    /**
     * Used both as the initial text of the start and end labels and as the starting value handed
     * to each DateTimePickDialogUtil.
     */
    private String initStartDateTime = nowDateTimeStr;
    /**
     * Request codes that onActivityResult uses to tell the type picker and the assignee picker
     * apart.
     */
    private static final int TASK_TYPE = 1;
    private static final int TASK_MAKER = 2;
    private LinearLayout llTaskType, lltaskDate, lltaskMaker,llendtime;
    private int makerId;
    private String makerName;
    private int type = 0;
    private String typeName;
    /**
     * Starts at -1, but onResume overwrites it before any click, using a default of 0 when nothing
     * is stored.
     */
    private int columnID = -1;
    private String columnName = "";
    private LinearLayout llColumn;
    private TextView tvColumn;
    private List<ColumnBean> columnList;
    private String carNum;
    /**
     * Comma-joined assignee titles and user ids from the last non-empty selection. Both are sent
     * back to TopicerActivity so it can show the current choice.
     */
    private String mTopicerStr = "";
    private String mUseridStr = "";
    String titleStr, timeStr, endtimeStr, taskContentStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_creat_bao_ti);
        // ADJUST_PAN shifts the window so the focused EditText stays visible instead of the layout
        // being resized.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initView must run first, because setlisterner dereferences the views it finds.
        initView();
        setlisterner();
    }

    private void initView() {
        llColumn = (LinearLayout) findViewById(R.id.ll_column);
        tvColumn = (TextView) findViewById(R.id.column_type);
        etcarnum = (EditText) findViewById(R.id.create_car_input_title_tv);
        mTitle = (TextView) findViewById(R.id.my_top_title);
        mTitle.setText("提交选题");
        mBack = (TextView) findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        taskTitle = (EditText) findViewById(R.id.create_living_input_title_tv);
        taskContent = (EditText) findViewById(R.id.one_living_introduced_cb);
        taskType = (TextView) findViewById(R.id.tv_type);
        taskType.setText("直播");
        taskMaker = (TextView) findViewById(R.id.tv_maker);
        taskDate = (TextView) findViewById(R.id.tv_opentime);
        taskendDate = (TextView) findViewById(R.id.tv_endtime);

        publishTask = (TextView) findViewById(R.id.publish_task);
        taskDate.setText(initStartDateTime);
        taskendDate.setText(initStartDateTime);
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
        // Runs on first start and on every return from another screen, so a column stored by
        // another screen is shown here. An empty stored name triggers a network fetch of the
        // default column instead.
        columnID = PreCreateLiveUtil.getInt(mActivity, "columnid", 0);
        columnName = PreCreateLiveUtil.getString(mActivity, "columnname", "");
        if (columnName.equals("")) {
            initColumnData();
        } else {
            tvColumn.setText(columnName);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_column://获取栏目
                // Started without a request code, so its result never reaches onActivityResult.
                // This screen only learns of a column through what onResume reads from
                // PreCreateLiveUtil.
                Intent intentColumn = new Intent(mActivity, ColumnActivity.class);
                intentColumn.putExtra("type", 4);
                startActivity(intentColumn);
                break;
            case R.id.task_maker:
                Intent intent = new Intent(mActivity, TopicerActivity.class);
                intent.putExtra("userid",  mUseridStr);
                intent.putExtra("username", mTopicerStr);
                startActivityForResult(intent, TASK_MAKER);
                break;
            case R.id.live_open_time:
                // Both pickers are seeded with the creation time, not with the text currently
                // shown. The dialog writes its choice straight into the given TextView, which
                // validateTask reads later.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        this, initStartDateTime);
                dateTimePicKDialog.dateTimePicKDialog(taskDate);
                break;
            case R.id.live_end_time:
                DateTimePickDialogUtil dateEndTimePicKDialog = new DateTimePickDialogUtil(
                        this, initStartDateTime);
                dateEndTimePicKDialog.dateTimePicKDialog(taskendDate);
                break;
            case R.id.task_type:
                Intent intentType = new Intent(mActivity, TaskTypeActivity.class);
                intentType.putExtra("type", type);
                startActivityForResult(intentType, TASK_TYPE);
                break;
            case R.id.publish_task://发布选题
                initData();
                break;
            case R.id.my_top_back:
                // Clears the shared create-live store before leaving so a later visit starts
                // without a stale column.
                PreCreateLiveUtil.clear(mActivity);
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned Intent is applied. A null Intent, for example
        // when the picker is closed without setting one, leaves the current values unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case TASK_TYPE:
                    // typeid falls back to 0 if the extra is absent, and the label shows whatever
                    // typename holds, even null.
                    type = data.getIntExtra("typeid", 0);
                    typeName = data.getStringExtra("typename");
                    taskType.setText(typeName);
                    break;
                case TASK_MAKER:
                    List<WorkGroupBean> mlist = (List<WorkGroupBean>) data.getSerializableExtra("list");
                    // An empty or missing list keeps the previous assignees rather than clearing
                    // them.
                    if (mlist != null && !mlist.isEmpty()) {
                        // Two passes over the same list keep names and ids in the same order. For
                        // members titled A and B with user ids 3 and 7, the label becomes A,B and
                        // mUseridStr becomes 3,7.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < mlist.size(); i++) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(mlist.get(i).getTitle());
                        }

                        mTopicerStr = sb.toString();
                        taskMaker.setText(mTopicerStr);
                        StringBuilder sb2 = new StringBuilder();
                        for (int i = 0; i < mlist.size(); i++) {
                            if (sb2.length() > 0) {
                                sb2.append(",");
                            }
                            sb2.append(mlist.get(i).getUserid());
                        }

                        mUseridStr = sb2.toString();
                    }
                    break;

            }
        }

    }

    @Override
    public void onBackPressed() {
        // Clears the shared store on the system back key too, matching the top back view.
        PreCreateLiveUtil.clear(mActivity);
        super.onBackPressed();
    }

    /**
     * Nothing is sent and no dialog is created unless validation passes. carNum, mUseridStr and
     * timeStr are optional and are only added when non-empty.
     */
    private void initData() {
        // validateTask also copies the current field texts into titleStr, timeStr, taskContentStr
        // and carNum, which the parameters below rely on.
        if (validateTask()) {
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在发布", false);
            RequestParams params = new RequestParams(Constants.URL_XUANTI_UP);
            String sessions = LoginUtils.getUserSession(mActivity);
            // The company id is what is sent under the token key.
            int token = LoginUtils.getUserCompanyid(mActivity);


            params.addBodyParameter("sessionid", sessions);
            if (!CommonUtils.isNull(carNum)) {
                params.addBodyParameter("bespeak", carNum + "");
            }

            // The selected column id is sent as task_type; the type chosen in TaskTypeActivity is
            // not part of this request.
            params.addBodyParameter("task_type", columnID + "");
            params.addBodyParameter("token", token + "");
            params.addBodyParameter("desc", taskContentStr);
            params.addBodyParameter("name", titleStr);
            if (!CommonUtils.isNull(mUseridStr)) {

                params.addBodyParameter("users", mUseridStr);
            }

            if (!CommonUtils.isNull(timeStr)) {
                // timeStr is the displayed 年月日 text, converted to a seconds string by dataChange.
                params.addBodyParameter("start", dataChange(timeStr));//时间
            }


            CommonUtils.logRequestParameters(params, TAG + "聚现登录接口参数");

            // The dialog created above is dismissed in onFinished, which runs after success, error
            // or cancel alike.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "请求地址:" + Constants.URL_XUANTI_UP
                            + "\n请求结果:" + result);
                    if (result != null) {
                        try {
                            JSONObject root = new JSONObject(result);
                            // message is read with getString before the code check. A response
                            // without that key throws into the catch block and stays on this
                            // screen, even with code 200.
                            String message = root.getString("message");
                            if (root.optInt("code") == 200) {

                                JSONObject resultObject = root.getJSONObject("result");
                                String taskid = resultObject.getString("topic_id");

                                // The new topic id from result.topic_id is passed to the detail
                                // screen, opened in ASSIGN_TOPIC mode, and this form then closes.
                                Intent intent = new Intent(mActivity, XuantiDescActivity.class);
                                intent.putExtra("id", taskid);
                                intent.putExtra("type", XuantiDescActivity.ASSIGN_TOPIC);
                                ToastUtils.displayToast(mActivity, "发布成功");
                                startActivity(intent);

                                PreCreateLiveUtil.clear(mActivity);
                                finish();

                            } else {
                                ToastUtils.displayToast(mActivity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.displayToast(mActivity, "发布失败");
                        LogUtils.e(TAG, "发布失败");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    hideDialog();
                }
            });

        }

    }

    /**
     * Parses text in the same pattern as the labels and returns epoch seconds as a string, or null
     * if parsing fails. Parsing stops at minutes, so the seconds are always zero.
     */
    public String dataChange(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        String times = null;
        try {
            java.util.Date date = sdr.parse(time);
            // getTime gives 13-digit milliseconds for current times. Keeping the first 10 digits
            // drops the last three, so 1700000000000 becomes 1700000000.
            times = String.valueOf(date.getTime()).substring(0, 10);//秒用后三位000替换
        } catch (Exception e) {
            e.printStackTrace();

        }
        return times;
    }

    private void hideDialog() {
        // mDialog stays null until a validated publish, so both checks are needed before
        // dismissing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Checks, in this order, column, title and content, and shows a toast only for the first one
     * that is empty. The start time and 'bespeak' text are not required.
     */
    private boolean validateTask() {
        boolean flag = false;
        titleStr = taskTitle.getText().toString().trim();
        timeStr = taskDate.getText().toString().trim();
        endtimeStr = taskendDate.getText().toString().trim();
        taskType.getText().toString().trim();
        taskMaker.getText().toString().trim();
        taskContentStr = taskContent.getText().toString().trim();
        carNum = etcarnum.getText().toString().trim();
        // A local that shadows the columnName field. It tests the label text, so a column set by
        // processData or onResume passes.
        String columnName = tvColumn.getText().toString().trim();
        if (CommonUtils.isNull(columnName)) {
            ToastUtils.displayToast(mActivity, "请输入所属栏目");
        } else if (CommonUtils.isNull(titleStr)) {
            ToastUtils.displayToast(mActivity, "请输入选题名称");
            taskTitle.requestFocus();
        } else if (CommonUtils.isNull(taskContentStr)) {
            ToastUtils.displayToast(mActivity, "请输入选题内容");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Asks for type 3 columns for the user's company; processData handles the reply. Failures are
     * only logged, so the column label stays empty and validation will ask for one.
     */
    private void initColumnData() {
        RequestParams params = new RequestParams(Constants.GET_XUANTI_COLUMN);
        String session = LoginUtils.getUserSession(mActivity);
        LoginUtils.getUserToken(mActivity);
        int comapanyid = LoginUtils.getUserCompanyid(mActivity);
        params.addBodyParameter("type", "3");

        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", comapanyid + "");

        CommonUtils.logRequestParameters(params, TAG + "活动列表");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.COLUMN_LIST + "\n请求结果:" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "onError:" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }

        });
    }

    private void processData(String json) {
        try {

            JSONObject root = new JSONObject(json);
            String message = root.getString("message");
            if (root.optInt("code") == 200) {
                JSONArray arrayResult = root.getJSONArray("result");
                columnList = new ArrayList<>();
                for (int i = 0; i < arrayResult.length(); i++) {

                    JSONObject columnObject = arrayResult.getJSONObject(i);
                    // This local shadows the field only inside the loop. The assignment after the
                    // loop writes the field.
                    String columnName = columnObject.getString("name");
                    int columnId = columnObject.getInt("id");
                    ColumnBean columnBean = new ColumnBean();
                    columnBean.setColumnCode(columnId);
                    columnBean.setColumnName(columnName);
                    columnList.add(columnBean);
                }
                // the first column is preselected when there is one
                if (!columnList.isEmpty()) {
                    columnName = columnList.get(0).getColumnName();
                    columnID = columnList.get(0).getColumnCode();
                    tvColumn.setText(columnList.get(0).getColumnName());
                }

            } else {
                ToastUtils.displayToast(mActivity, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
