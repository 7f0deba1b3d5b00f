/*
 * An Android screen that shows one task's details and lets the user start, finish or delete that
 * task through server requests. onCreate reads the task id and a type flag from the launching
 * Intent, binds the views, attaches click handlers, then calls initData. initData fetches the
 * details, processData parses them, and setTaskDescContent fills the labels and stores the numeric
 * status in state. The bottom button calls updateTask, which picks its request type from state and
 * calls initData again on success. The edit button calls deleteTask, which closes the screen on
 * success.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.TaskDescBean;
import com.calberia.juxian.bean.VideoDescBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;
import com.calberia.juxian.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One onClick method handles every registered button, routing by view id, so adding a button needs
 * both a listener registration and a new case.
 */
public class TaskDescActivity extends BaseFragmentActivity implements View.OnClickListener{
    // 返回,标题
    private TextView topBack, toptitle;
    // 标题
    private TextView title, updateState, tvdate, tvwatch,dateLength,summary;
     private String date;
    //视频大小，栏目，位置
    private TextView videoSize, column, location;
    //底部视频预览，编辑，分享
    private TextView tvpreview, tvedit, tvShare;
    //处理者、发布者、截止时间
    private TextView avatarName, publishAvatarName,endtime;
     //头像
    private RoundImageView avatar, publishAvatar;
    private ImageLoader imageLoader;
    //加载页面
    private LoadingView loadingView;
    //显示图片的配置
    private DisplayImageOptions mOptions;
    private ProgressDialog mDialog;
    /**
     * Anonymous request callbacks use this reference as their Context, because inside them "this"
     * is the callback object, not the activity.
     */
    private TaskDescActivity mActivity = this;
    private int videoId;
    //标题
    private String titleName;
    private String coverpicture;
    private String taskId;
    /**
     * Read by init with type.equals, so the "type" extra must be present. "1" locks the process
     * button and "2" hides the edit button; any other value keeps the layout's defaults.
     */
    private String type;
    private TextView tvDelete;
    private VideoDescBean videoBean;
    private String TAG = "TaskDescActivity-->";
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private String content;
    /**
     * Status from the last successful load: 0 means not started and 1 means in progress; anything
     * else is shown as finished. It stays 0 until data arrives, and updateTask reads it to choose
     * what to send.
     */
    private int state;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_task_desc);
        init();
        setOnListener();
        // The order matters: init must find the views before setOnListener attaches handlers to
        // them, and initData comes last because its callback writes into those views.
        initData();
    }
    private void init() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        // Result code 0 is the value of Activity.RESULT_CANCELED, and deleteTask sets the same
        // code. The caller therefore gets 0 whether the user just backs out or deletes the task.
        setResult(0);
        topBack = (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        toptitle = (TextView) findViewById(R.id.my_top_title);
        title = (TextView) findViewById(R.id.tv_actdes_title);
        updateState = (TextView) findViewById(R.id.tv_videodesc_state);
        tvdate = (TextView) findViewById(R.id.tv_actdes_date);
        tvwatch = (TextView) findViewById(R.id.tv_videodes_watch);
        dateLength = (TextView) findViewById(R.id.tv__video_time_long);
        videoSize = (TextView) findViewById(R.id.tv_videosize);
        column = (TextView) findViewById(R.id.tv_videodes_column);
        location = (TextView) findViewById(R.id.tv_videodes_location);
        summary = (TextView) findViewById(R.id.tv_videodesc_content);
        tvShare = (TextView) findViewById(R.id.tv_video_cover_share);

        tvpreview = (TextView) findViewById(R.id.tv_video_cover_update);
        tvedit = (TextView) findViewById(R.id.tv_task_cover_edit);

        avatarName = (TextView) findViewById(R.id.tv_maker);
        avatar = (RoundImageView) findViewById(R.id.task_head);

        publishAvatar = (RoundImageView) findViewById(R.id.task_head_publisher);
        publishAvatarName = (TextView)findViewById(R.id.tv_publisher);

        endtime = (TextView) findViewById(R.id.tv_actdes_date_end);


        // Switches between loading, failed and success displays; initData wires its failed state
        // to a retry.
        loadingView = (LoadingView) findViewById(R.id.video_desc_loading_view);
        //实例化  默认图片配置
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.juxian_ic_login_default)//加载中或加载失败，使用默认图片
                .showImageOnLoading(R.mipmap.juxian_ic_login_default)
                .showImageOnFail(R.mipmap.juxian_ic_login_default).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500)).build();
        // For type "2" the edit/delete button is hidden and the process button looks active. For
        // type "1" it is greyed out, but setOnListener's setOnClickListener makes the view
        // clickable again, so the type check in onClick is what actually blocks type "1".
        if(type.equals("2")){
            tvedit.setVisibility(View.GONE);
            tvpreview.setBackgroundResource(R.drawable.juxian_bottom_actinfo_round);//正常状态   提交任务处理
            tvpreview.setClickable(true);
        }else if(type.equals("1")){
            tvpreview.setBackgroundResource(R.drawable.juxian_bottom_actinfo_normal_round);
            tvpreview.setClickable(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setOnListener() {
        topBack.setOnClickListener(this);
        tvpreview.setOnClickListener(this);//预览
        tvedit.setOnClickListener(this);//编辑
    }


    @Override
    public void onClick(View v) {
        // Only three ids reach this switch, because only the back, process and edit views get this
        // listener.
        switch (v.getId()) {
            case R.id.my_top_back:
                //返回
                finish();
                break;
            //开始、结束按钮
            case R.id.tv_video_cover_update:
                 // This relies on the label that setTaskDescContent writes for any status other
                 // than 0 or 1. Renaming that text breaks the guard. Before data loads, the
                 // layout's default text applies.
                 if(!updateState.getText().toString().equals("已完成")) {
                     //未完成的任务
                if (!type.equals("1")) {
                    // Reached only when the label is not the finished text and type is not "1". In
                    // practice state is then 0 or 1, which are the two values updateTask turns
                    // into a request type.
                    updateTask();
                }
                }
                 break;
            //编辑，删除按钮
            case R.id.tv_task_cover_edit:
                // This view is hidden for type "2", so delete is only reachable on screens opened
                // with another type. The request is sent at once, with no confirmation step in
                // this method.
                deleteTask();

                break;
        }
    }

    //数据设置
    private void setTaskDescContent(TaskDescBean taskDescBean) {
        /**
         * 设置title
         */
        titleName = taskDescBean.getName();
        // Stored for updateTask, which turns 0 into a start request and 1 into an end request.
        state = taskDescBean.getStatus();
        date = taskDescBean.getCreatetime();
        tvdate.setText("开始时间：" + date);
        content = taskDescBean.getDesc();
         toptitle.setText("任务详情");
        // Any status other than 0 or 1, including unexpected values such as 5, falls into the
        // finished label, and onClick relies on that label text.
        if (state==0) {
            updateState.setText("未处理");
            updateState.setTextColor(getResources().getColor(R.color.juxian_manager_live_no));
        } else if(state==1) {
            updateState.setText("处理中");
            updateState.setTextColor(getResources().getColor(R.color.juxian_manager_live_yes));

        }else{
            updateState.setText("已完成");
            updateState.setTextColor(getResources().getColor(R.color.juxian_manager_live_end));

        }
        // The style only changes the background; clickability is left as init set it.
        if(updateState.getText().toString().equals("已完成")||type.equals("1")){
            tvpreview.setBackgroundResource(R.drawable.juxian_bottom_actinfo_normal_round);//不可处理
        }else{
            tvpreview.setBackgroundResource(R.drawable.juxian_bottom_actinfo_round);//正常状态   开始处理
        }
        // Status 2 gets a single word, and values outside 0–2 leave whatever text the button had
        // before. For example, status 5 shows the finished label while the button keeps the
        // layout's default text.
        if(state==0){
            tvpreview.setText("开始\n任务");
        }else if(state==1){
            tvpreview.setText("结束\n任务");
        }else if(state==2){
            tvpreview.setText("结束");
        }
        avatarName.setText("处理者："+taskDescBean.getExecutor());
        publishAvatarName.setText("发布者："+taskDescBean.getPublisher());
        title.setText(titleName);
        summary.setText("任务描述 :\n"+content);
        endtime.setText("截止时间："+taskDescBean.getEnd());
    }


    /**
     * Does nothing when no dialog was created or it is already closed, so both the callbacks and
     * the not-logged-in branches can call it.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    //网络请求获得数据
    private void initData() {
        // The loading display is switched on before the login check; only the request callback
        // later switches it to success or failure.
        loadingView.loading();
        final RequestParams params = new RequestParams(Constants.URL_MYTASK_DESC);
        params.setConnectTimeout(10 * 1000);

        if (LoginUtils.isLogin(mActivity)) {
            String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);

            params.addBodyParameter("sessionid", session);
            params.addBodyParameter("id",taskId+"");
            CommonUtils.logRequestParameters(params, TAG + "活动列表");
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "请求地址:" + Constants.URL_MYTASK_DESC + "\n请求结果:" + result.toString());
                    // Null covers both a non-200 code, where processData has already shown the
                    // server message, and a parse error. Either way the failed view is shown and
                    // tapping it calls initData again.
                    TaskDescBean bean = processData(result);
                    if (bean == null) {
                        loadingView.loadFailed();
                        return;
                    }
                    setTaskDescContent(bean);
                    loadingView.loadSuccess();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e(TAG, "onError:" + ex.toString());
                    loadingView.loadFailed();


                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
            // The retry listener is registered on every call, so each later call replaces it with
            // an identical one.
            loadingView.setOnFailedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        } else {

            ToastUtils.displayToast(mActivity, "您尚未登录");

        }
    }
    /**
     * 对json解析，返回任务详情，失败时返回null。
     *
     * @param data
     * @return 任务详情
     */
    private TaskDescBean processData(String data) {

        // The reply must carry "message", because getString throws and the method returns null
        // otherwise. "code" is read with optInt, which gives 0 when it is missing, so that case
        // ends in the message toast. For example, {"code":200,"message":"ok","result":{...}}
        // yields a bean, while a 200 reply without "result" throws and returns null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            String message = jsonObject.getString("message");

            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                return TaskDescBean.objectFromData(jsonObjectResult.toString());
            } else {
                ToastUtils.displayToast(mActivity,message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 开始处理--结束处理
     *
     */
    private void updateTask() {
        // Kept in mDialog so that dismissDialog, called from onFinished or from the not-logged-in
        // branch, can close it.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在更新...", false);
        RequestParams params = new RequestParams(Constants.URL_UPDATE_TASK);
        params.setConnectTimeout(10 * 1000);
        if (LoginUtils.isLogin(mActivity)) {
            String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);
            params.addBodyParameter("sessionid", session);
            params.addBodyParameter("id", taskId+"");
            // Only states 0 and 1 add a "type" parameter; any other state sends the request
            // without one.
            if(state==0){
                //开始任务
                params.addBodyParameter("type", "1");
            }else if(state==1){
                //结束任务
                params.addBodyParameter("type","2");
            }
            CommonUtils.logRequestParameters(params, TAG + "活动列表");
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "请求地址:" + Constants.URL_UPDATE_TASK + "\n请求结果:" + result.toString());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result.toString());
                        String message = jsonObject.getString("message");
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            // Reloading refreshes state and the button text, so the next tap sends
                            // the next step. For example, state 0 sends type "1", the reload
                            // returns state 1, and the next tap sends type "2".
                            initData();
                            //请求信息
                            ToastUtils.displayToast(mActivity,message);
                        } else {
                            ToastUtils.displayToast(mActivity,message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e("更新任务", ex.toString());
                    ToastUtils.displayToast(mActivity,"网络连接不可用，请稍后重试");
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                   // Runs after both success and error, so the progress dialog closes on every
                   // completed request.
                   dismissDialog();
                }
            });

        } else {
            //未登录
            dismissDialog();
            ToastUtils.displayToast(mActivity, "您尚未登录");
        }

    }
    /**
     * 删除任务
     *
     */
    private void deleteTask() {
        // Created before the login check, like in updateTask, and closed by onFinished or the else
        // branch below.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在删除", false);
        RequestParams params = new RequestParams(Constants.URL_DELETE_TASK);
        params.setConnectTimeout(10 * 1000);
        if (LoginUtils.isLogin(mActivity)) {

            String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);
            params.addBodyParameter("sessionid", session);
            params.addBodyParameter("id", taskId + "");
            CommonUtils.logRequestParameters(params, TAG + "活动列表");
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "请求地址:" + Constants.URL_DELETE_TASK + "\n请求结果:" + result.toString());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result.toString());
                        String message = jsonObject.getString("message");
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            // The activity is closed before the toast is shown; the toast only
                            // needs the activity as a Context, so it still appears.
                            setResult(0);
                            finish();
                            ToastUtils.displayToast(mActivity, "删除成功");
                        } else {
                            ToastUtils.displayToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures leave the screen open and the task unchanged, so the user
                    // can tap edit again.
                    ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dismissDialog();
                }
            });

        } else {
            //未登录
            dismissDialog();
            ToastUtils.displayToast(mActivity, "您尚未登录");
        }
    }

}
