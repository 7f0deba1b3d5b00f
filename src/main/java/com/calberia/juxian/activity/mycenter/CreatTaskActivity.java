/*
 * Screen for creating a task: the user types a title and content, picks start and end times
 * through a date-time dialog, and picks a task type and an executor from two child screens started
 * for a result. onActivityResult keeps the returned type id and executor id in fields.
 * validateTask copies the current field texts into fields, and initData posts them to the
 * task-publishing URL with the session and the company id from LoginUtils. The end time is sent as
 * Unix seconds through dataChange. On response code 200 it opens the task detail screen with the
 * returned task id and closes itself.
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
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 任务发起
 */
public class CreatTaskActivity extends BaseFragmentActivity implements View.OnClickListener{

    private String TAG = "CreatTaskActivity";
    private TextView mTitle, mBack;
    private TextView publishTask,taskType,taskMaker,taskDate,taskendDate;
    private CreatTaskActivity mActivity = this;
    /**
     * These values are computed once, when the activity object is built. initStartDateTime
     * therefore holds the creation moment in the same pattern dataChange parses, and serves as the
     * initial text of both time fields and as the starting value of every picker.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    Date curDate = new Date(System.currentTimeMillis());
    String curDateStr = formatter.format(curDate);
    private String initStartDateTime = curDateStr;
    String titleStr, timeStr, endtimeStr;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the two child
     * screens' results apart.
     */
    private static final int TASK_TYPE = 1;
    private static final int TASK_MAKER = 2;
    private EditText taskTitle, taskContent;
    private LinearLayout llTaskType, lltaskMaker, lltaskDate, llendtime;
    private ProgressDialog mDialog;
    private String typeName, makerName;
    /**
     * Task type id sent as task_type. It stays 0 until TaskTypeActivity returns one, and it is
     * passed to that screen as the current choice.
     */
    private int type = 0;
    /**
     * Executor id sent as executor; it is 0 until TaskMakerActivity returns a result.
     */
    private int makerId;
    String taskContentStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_creat_task);
        // With pan mode the window shifts to keep the focused field visible when the keyboard
        // opens, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Views must be found before listeners are attached, because setlisterner uses the fields
        // set here.
        initView();
        setlisterner();
    }

    /**
     * Instantiate control
     */
    private void initView()
    {
        mTitle = (TextView)findViewById(R.id.my_top_title);
        mTitle.setText("任务发起");
        mBack = (TextView) findViewById(R.id.my_top_back);

        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));

        taskTitle = (EditText)findViewById(R.id.create_living_input_title_tv);
        taskContent =(EditText) findViewById(R.id.one_living_introduced_cb);
        taskType = (TextView) findViewById(R.id.tv_type);
        taskType.setText("直播");
        taskMaker = (TextView) findViewById(R.id.tv_maker);

        taskDate = (TextView) findViewById(R.id.tv_opentime);
        taskendDate = (TextView) findViewById(R.id.tv_endtime);
        publishTask = (TextView)findViewById(R.id.publish_task);
        // Both time fields start at the creation time. validateTask reads whatever text these
        // views hold when publish is pressed.
        taskDate.setText(initStartDateTime);
        taskendDate.setText(initStartDateTime);

        lltaskMaker = (LinearLayout)findViewById(R.id.task_maker);
        llTaskType = (LinearLayout)findViewById(R.id.task_type);
        lltaskDate = (LinearLayout)findViewById(R.id.live_open_time);
        llendtime = (LinearLayout)findViewById(R.id.live_end_time) ;
    }

    /**
     * Set Listener
     */
    private void setlisterner()
    {
        mBack.setOnClickListener(this);
        llTaskType.setOnClickListener(this);
        lltaskMaker.setOnClickListener(this);
        lltaskDate.setOnClickListener(this);
        llendtime.setOnClickListener(this);
        publishTask.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the cases match the views given this listener in
        // setlisterner.
        switch (v.getId()){
            case R.id.task_maker:
                Intent intent = new Intent(mActivity, TaskMakerActivity.class);
                startActivityForResult(intent, TASK_MAKER);
                break;

            case R.id.live_open_time:
                // Each picker opens at the activity's creation time, not at the value currently
                // shown in the field.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this,
                        initStartDateTime);
                dateTimePicKDialog.dateTimePicKDialog(taskDate);
                break;

            case R.id.live_end_time:
                DateTimePickDialogUtil dateEndTimePicKDialog = new DateTimePickDialogUtil(this,
                        initStartDateTime);
                dateEndTimePicKDialog.dateTimePicKDialog(taskendDate);
                break;

            case R.id.task_type:
                Intent intentType = new Intent(mActivity,TaskTypeActivity.class);
                intentType.putExtra("type",type);
                startActivityForResult(intentType,TASK_TYPE);
                break;

            case R.id.publish_task:
                initData();
                break;

            case R.id.my_top_back:
                finish();
                break;

            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied whenever an Intent comes back, whatever the resultCode; a result
        // with no data leaves the earlier choice in place.
        if(data != null)
        {
            switch (requestCode) {
                case TASK_TYPE:
                    // Missing extras fall back to id 0 and a null name.
                    type = data.getIntExtra("typeid", 0);
                    typeName = data.getStringExtra("typename");
                    taskType.setText(typeName);
                    break;
                case TASK_MAKER:
                    makerName = data.getStringExtra("maker");
                    makerId = data.getIntExtra("id", 0);
                    taskMaker.setText(makerName);
                    break;
                default:
                    break;
            }
        }
    }

    private void initData() {
        if(validateTask()) {
            // The dialog is kept in mDialog so that hideDialog can close it from onFinished.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在发布", false);
            RequestParams params = new RequestParams(Constants.URL_PUBLISH_TASK);

            String sessions = LoginUtils.getUserSession(mActivity);
            // Company id from the login data, sent under the token key.
            int token = LoginUtils.getUserCompanyid(mActivity);

            params.addBodyParameter("sessionid", sessions);
            params.addBodyParameter("executor", "" + makerId);
            params.addBodyParameter("task_type", "" + type);
            params.addBodyParameter("token", "" + token);
            params.addBodyParameter("desc", taskContentStr);
            params.addBodyParameter("name", titleStr);
            // Of the two times, only the end time is sent, as Unix seconds; if parsing fails,
            // dataChange returns null and null goes into this body parameter.
            params.addBodyParameter("end", dataChange(endtimeStr));

            CommonUtils.logRequestParameters(params, TAG + "聚现登录接口参数");
            // xUtils posts asynchronously and delivers these callbacks on the main thread, so
            // views and toasts are touched directly.
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "请求地址:" + Constants.URL_PUBLISH_TASK + "\n请求结果:" + result);
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "发布失败");
                        LogUtils.e(TAG, "发布失败");
                    } else {
                        JSONObject root = null;
                        try {
                            root = new JSONObject(result);
                            // getString throws when message is absent, which jumps to the catch
                            // with no toast. code is read with optInt, which gives 0 when it is
                            // missing.
                            String message = root.getString("message");
                            int status = root.optInt("code");
                            // Success is code 200: the new task_id opens TaskDescActivity with
                            // type "1". This screen then finishes, so back does not return to the
                            // filled form.
                            if (status == 200) {
                                JSONObject jsonObject = root.getJSONObject("result");
                                String taskid = jsonObject.getString("task_id");

                                Intent intent = new Intent(mActivity, TaskDescActivity.class);
                                intent.putExtra("id", taskid);
                                intent.putExtra("type","1");
                                ToastUtils.displayToast(mActivity, "发布成功");
                                startActivity(intent);
                                finish();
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
                    // Every request failure gets the same network message.
                    ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancellation, so this is the single place the
                    // progress dialog is closed.
                    hideDialog();
                }
            });
        }
    }

    /**
     * Parses a time in the yyyy年MM月dd日 HH:mm pattern and returns Unix seconds as a string by
     * keeping the first ten digits of the millisecond value. For example, 1700000000123 ms gives
     * "1700000000". This matches dividing by 1000 only while the millisecond count has thirteen
     * digits. On a parse failure the exception is printed and null is returned.
     */
    public String dataChange(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",   Locale.CHINA);
        String times = null;
        try {
            java.util.Date date=sdr.parse(time);
            times=String.valueOf(date.getTime()).substring(0,10);
        }catch (Exception e){
            e.printStackTrace();
        }

        return times;
    }

    private void hideDialog()
    {
        // Does nothing when no dialog was created or it is already closed.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    /**
     * Copies the current view texts into the fields that initData sends, then checks them in a
     * fixed order. Only the first empty one gets a toast. Returns true only when all six are
     * non-empty. The start-time and type checks pass as long as those views keep their preset
     * text.
     */
    private boolean validateTask(){
        boolean valid = false;
        titleStr     = taskTitle.getText().toString().trim();
        timeStr      = taskDate.getText().toString().trim();
        endtimeStr = taskendDate.getText().toString().trim();
        String tasktypeStr  = taskType.getText().toString().trim();
        String taskmakerStr = taskMaker.getText().toString().trim();
        taskContentStr    = taskContent.getText().toString().trim();

        if(CommonUtils.isNull(titleStr)){
            ToastUtils.displayToast(mActivity, "请输入任务名称");
            taskTitle.requestFocus();
        }else if (CommonUtils.isNull(timeStr)){
            ToastUtils.displayToast(mActivity, "请输入任务开始时间");
        }else if(CommonUtils.isNull(endtimeStr)){
            ToastUtils.displayToast(mActivity, "请输入任务截止时间");
        }else if (CommonUtils.isNull(tasktypeStr)){
            ToastUtils.displayToast(mActivity, "请输入任务类型");
        }
        else if (CommonUtils.isNull(taskmakerStr)){
            ToastUtils.displayToast(mActivity, "请输入任务执行者");
        }
        else if (CommonUtils.isNull(taskContentStr)){
            ToastUtils.displayToast(mActivity, "请输入任务内容");
        }
        else {
            valid = true;
        }
        return valid;
    }
}
