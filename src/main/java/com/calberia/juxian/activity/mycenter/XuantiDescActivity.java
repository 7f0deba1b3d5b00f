/*
 * Shows one topic's details, fetched by the id passed in the launching intent, and lets the user
 * approve, reject or complete it or open an edit screen, depending on the topic's status and the
 * user's rights. onCreate reads the intent extras and binds views in initView, then initData sends
 * a GET with the session and id. The JSON reply goes through processData into a TopicDescBean, and
 * setContent fills the views and caches the fields the edit screen needs. Action buttons confirm
 * through showDoalog, which calls checkTopic, and a code of 200 from that call reloads the details
 * through initData.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.bean.TopicDescBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.AlertDialog;
import com.calberia.juxian.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选题详情
 *
 */
public class XuantiDescActivity extends AppCompatActivity implements View.OnClickListener {
    private XuantiDescActivity mActivity = this;
    private TextView columnName, topicAssigner, topicContent, topicDate, topicName, mBack, mtitle;
    private RelativeLayout rlAscessTopic, rlKillTopic, rlComplete, rlCheckComplete,rlTopicEdit;
    private LinearLayout llTopic, lltopicCar;
    private LoadingView mLoadingView;
    ProgressDialog mDialog;
    private String topicId;
    private static final String TAG = "XuantiDescActivity";
    /**
     * topic_type is compared against CHECK_TOPIC in setContent to decide whether the review
     * buttons appear.
     */
    public static final int CHECK_TOPIC = 0;
    public static final int ASSIGN_TOPIC = 1;
    private TextView tvtopicState, topicRecever, topicReceverData, topicsubscribe, topiccompleteData, topiccompleteName, topicCompleteState,tvTopicer;
    /**
     * topicState holds the status string "0" to "3" from the server, and setContent branches on
     * it; topictime is forwarded to the edit screen.
     */
    private String topicColumn,topicState,topictime;
    private String topicUserNames,topicUserIds;
    private int columnId,topic_type;
    /**
     * These fields, together with topicColumn, topictime and the two user strings, are cached by
     * setContent only so that the edit click can pass them on as extras; they stay null or 0 until
     * the first successful load.
     */
    private String topicData,topicNameStr,topicCar,topicContentStr,xuantiID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_xuanti_desc);
        // initView must run first, because initData reads topicId and mLoadingView, which initView
        // assigns.
        initView();
        initData();
        setOnClicListener();
    }

    private void initData() {
        // Puts the loading view into its loading state; the callbacks below move it to success or
        // failure.
        mLoadingView.loading();
        RequestParams params = new RequestParams(Constants.URL_XAUNTI_ASSIGN);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("id", topicId);
        CommonUtils.logRequestParameters(params, TAG + "请求参数：");
        // The request is asynchronous, so initData returns before the reply arrives, and views are
        // filled only from onSuccess.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "请求地址：" + Constants.URL_XAUNTI_ASSIGN + "\n请求结果：" + result.toString());
                mLoadingView.loadSuccess();

                // processData returns null for a non-200 code or bad JSON, and setContent then
                // returns at once, so the views keep their previous contents even though the
                // loading view already shows success.
                setContent(processData(result));


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("出的错误", ex.toString());
                ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
                mLoadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // The failed state's retry tap reruns initData, which sends the request again and
        // re-registers this same listener.
        mLoadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    private void initView() {
        Intent intent = getIntent();
        topicId = intent.getStringExtra("id");
        // A missing "type" extra yields 0, which equals CHECK_TOPIC, so such a launch is treated
        // as a review launch in setContent.
        topic_type = intent.getIntExtra("type",0);
        // Sets result code 0 as the default this screen returns to its caller.
        setResult(0);
        columnName = (TextView) findViewById(R.id.tv_coloumn_name);
        topicAssigner = (TextView) findViewById(R.id.tv_xuantor_name);
        topicContent = (TextView) findViewById(R.id.tv_xuanti_content);
        topicDate = (TextView) findViewById(R.id.tv_xuanti_time);
        topicName = (TextView) findViewById(R.id.tv_xuanti_name);
        mBack = (TextView) findViewById(R.id.my_top_back);
        mtitle = (TextView) findViewById(R.id.my_top_title);
        rlAscessTopic = (RelativeLayout) findViewById(R.id.rl_access);
        rlKillTopic = (RelativeLayout) findViewById(R.id.rl_kill);
        rlComplete = (RelativeLayout) findViewById(R.id.rl_topic_complete);
        llTopic = (LinearLayout) findViewById(R.id.ll_xuanti_complete);
        mLoadingView = (LoadingView) findViewById(R.id.video_desc_loading_view);
        tvtopicState = (TextView) findViewById(R.id.tv_check);
        topicRecever = (TextView) findViewById(R.id.tv_checker);
        topicReceverData = (TextView) findViewById(R.id.tv_checker_time);
        topicsubscribe = (TextView) findViewById(R.id.tv_subscribe_car);
        topiccompleteData = (TextView) findViewById(R.id.tv_checker_complete_time);
        topiccompleteName = (TextView) findViewById(R.id.tv_checker_complete);
        topicCompleteState = (TextView) findViewById(R.id.tv_check_complete);
        rlCheckComplete = (RelativeLayout) findViewById(R.id.ll_check_complete);
        lltopicCar = (LinearLayout) findViewById(R.id.ll_subscribe);
        rlTopicEdit = (RelativeLayout) findViewById(R.id.rl_topic_edit);
        tvTopicer = (TextView) findViewById(R.id.tv_topicer_name);

        mtitle.setText("选题详情");

        // The back label is drawn with the icon font, so its text renders as an icon.
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
    }

    private void setOnClicListener() {
        mBack.setOnClickListener(this);
        rlComplete.setOnClickListener(this);
        rlKillTopic.setOnClickListener(this);
        rlAscessTopic.setOnClickListener(this);
        rlTopicEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_access:
                // Dialog types 1, 2 and 3 mean approve, reject and complete; checkTopic sends the
                // number unchanged as the "type" parameter.
                showDoalog(1);

                break;
            case R.id.rl_kill:
                showDoalog(2);
                break;
            case R.id.rl_topic_complete:
                showDoalog(3);
                break;
            case R.id.rl_topic_edit:
                // Extras come from the fields cached by setContent; request code 0 is sent, but
                // onActivityResult looks only at the result code.
                Intent intent = new Intent(mActivity, TopicEditActivity.class);
                intent.putExtra("column",topicColumn);
                intent.putExtra("data",topicData);
                intent.putExtra("name",topicNameStr);
                intent.putExtra("car",topicCar);
                intent.putExtra("content",topicContentStr);
                intent.putExtra("id",xuantiID);
                intent.putExtra("columnid",columnId);
                intent.putExtra("time",topictime);
                intent.putExtra("users",topicUserNames);
                intent.putExtra("ids",topicUserIds);
                startActivityForResult(intent, 0);
                break;
            case R.id.my_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the confirmation text by type, leaving it empty for any other value; only the positive
     * button triggers checkTopic, while the negative handler does nothing itself.
     */
    private void showDoalog(final int dialogtype) {
        String msg = "";
        switch (dialogtype) {
            case 1:
                msg = "确定通过选题？";
                break;
            case 2:
                msg = "确定不通过选题？";
                break;
            case 3:
                msg = "确定完成选题？";
                break;
            default:
                break;
        }
        new AlertDialog(mActivity).builder().setMsg(msg).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTopic(dialogtype);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from any started activity reloads the details; the default 0 causes
        // no reload.
        if(resultCode == 1){
            initData();
        }
    }



    /**
     * Returns the parsed bean only when "code" is 200. "message" is read with getString before the
     * code check, so a reply without it throws, and null is returned even for code 200. A missing
     * code reads as 0 and counts as failure; for example, {"code":500,"message":"m"} shows toast
     * "m" and returns null.
     */
    private TopicDescBean processData(String data){
        try {
            JSONObject root = new JSONObject(data);
            String message = root.getString("message");
            int code = root.optInt("code");
            if (code == 200) {
                JSONObject jsonResult = root.getJSONObject("result");
                return TopicDescBean.objectFromData(jsonResult.toString());
            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Publisher flag from the last load (1 means the user published the topic); setContent sets it
     * before the status branches use it.
     */
    private int isPublisher = 0;
    private void setContent(TopicDescBean bean) {
        if (bean == null) {
            return;
        }
        topicNameStr = bean.getName();
        topicCar = bean.getBespeak();
        topicContentStr = bean.getSummary();
        topicData = bean.getPublish_date();
        topicColumn = bean.getColumn();
        xuantiID = bean.getId();
        columnId = bean.getColumn_id();
        topictime = bean.getPublish_time();


        columnName.setText(bean.getColumn());
        topicDate.setText(bean.getPublish_date());
        topicContent.setText(Html.fromHtml("<b><tt>选题内容:</tt></b> "+bean.getSummary()));
        topicAssigner.setText(bean.getPublisher());
        topicName.setText(bean.getName());
        topicState = bean.getStatus();
        topicsubscribe.setText(bean.getBespeak());//预定
        isPublisher = bean.getIs_publisher();//是否是发布者
        topicUserIds = bean.getUsers_list();
        topicUserNames = bean.getUsers();
        tvTopicer.setText(topicUserNames);

        // The booking row is shown only when CommonUtils.isNull does not report the booking text
        // as empty.
        if (CommonUtils.isNull(bean.getBespeak())) {
            lltopicCar.setVisibility(View.GONE);

        } else {
            lltopicCar.setVisibility(View.VISIBLE);
        }

        // Status "0" is pending, "1" approved, "2" rejected, "3" completed; each branch sets the
        // visibility of every action row itself. Any other value leaves the rows as the layout or
        // the previous load left them.
        if (topicState.equals("0")) {//待审核
            tvtopicState.setText("等待审核");
            tvtopicState.setTextColor(getResources().getColor(R.color.juxian_theme_color));
            topicReceverData.setVisibility(View.GONE);
            topicRecever.setVisibility(View.GONE);
            // The approve and reject buttons show if the server grants review rights (jurisdiction
            // 1) or the screen was opened as CHECK_TOPIC; for example, jurisdiction 0 with type 0
            // still shows them, while jurisdiction 0 with type 1 hides them.
            if(bean.getJurisdiction() == 1||topic_type == CHECK_TOPIC){//是否审核权限
                llTopic.setVisibility(View.VISIBLE);
            }else {
                llTopic.setVisibility(View.GONE);
            }
            rlCheckComplete.setVisibility(View.GONE);
            rlComplete.setVisibility(View.GONE);
            rlTopicEdit.setVisibility(View.GONE);


        } else if(topicState.equals("1")) {//审核通过
            tvtopicState.setText("审核通过");
            tvtopicState.setTextColor(getResources().getColor(R.color.juxian_green));
            topicRecever.setText(bean.getReviewer());
            topicReceverData.setVisibility(View.VISIBLE);
            topicRecever.setVisibility(View.VISIBLE);
            topicReceverData.setText(bean.getReview_date());
            llTopic.setVisibility(View.GONE);
            // Only the topic's publisher gets the complete button on an approved topic.
            if(bean.getIs_publisher()==1) {//是否是发布者
                rlComplete.setVisibility(View.VISIBLE);
            }else {
                rlComplete.setVisibility(View.GONE);
            }
            rlCheckComplete.setVisibility(View.GONE);
            rlTopicEdit.setVisibility(View.GONE);

        } else if(topicState.equals("2")) {//不通过
            tvtopicState.setText("不通过");
            tvtopicState.setTextColor(getResources().getColor(R.color.juxian_manager_live_yes));
            topicRecever.setText(bean.getReviewer());
            topicRecever.setVisibility(View.VISIBLE);
            topicReceverData.setText(bean.getReview_date());
            topicReceverData.setVisibility(View.VISIBLE);
            llTopic.setVisibility(View.GONE);
            rlComplete.setVisibility(View.GONE);
            // A rejected topic can be edited only by its publisher; the edit click then sends the
            // cached fields to TopicEditActivity.
            if (isPublisher == 1) {
                rlTopicEdit.setVisibility(View.VISIBLE);//修改
            } else {
                rlTopicEdit.setVisibility(View.GONE);
            }
            rlCheckComplete.setVisibility(View.GONE);

        } else if(topicState.equals("3")) {//已完成
            // A completed topic keeps the approved header and reviewer, and also shows the
            // completion row, which names the publisher and shows the finish date.
            tvtopicState.setText("审核通过");
            tvtopicState.setTextColor(getResources().getColor(R.color.juxian_green));
            topicReceverData.setVisibility(View.VISIBLE);
            topicRecever.setVisibility(View.VISIBLE);
            topicRecever.setText(bean.getReviewer());
            topicReceverData.setText(bean.getReview_date());

            llTopic.setVisibility(View.GONE);
            rlComplete.setVisibility(View.GONE);
            rlTopicEdit.setVisibility(View.GONE);
            rlCheckComplete.setVisibility(View.VISIBLE);
            topiccompleteName.setText(bean.getPublisher());
            topiccompleteData.setText("完成时间:" + bean.getFinish_date());
            topicCompleteState.setText("选题完成");
            topicCompleteState.setTextColor(getResources().getColor(R.color.juxian_green));

        }
    }

    /**
     * 审核任务
     *
     * @param type 上传参数
     */
    private void checkTopic(int type) {
        // The progress dialog is created before the request and dismissed in onFinished through
        // dismissDialog.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在更新", false);

        RequestParams params = new RequestParams(Constants.URL_XAUNTI_CHECK);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("id", topicId);
        // The dialog type number is sent as its decimal string, for example 2 becomes "2".
        params.addBodyParameter("type", type+"");
        CommonUtils.logRequestParameters(params, TAG + "请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "请求地址：" + Constants.URL_XAUNTI_ASSIGN + "\n请求结果：" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // Only on code 200 are the details reloaded to reflect the new status; the
                    // server message is shown for success and failure alike.
                    if (code == 200) {
                        initData();
                    }
                    ToastUtils.displayCenterToast(mActivity, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("出的错误", ex.toString());
                ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
        // Sets the retry listener to initData, the same one initData registers.
        mLoadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }
    /**
     * Guards against a dialog that was never created or is already closed, so dismiss runs only on
     * a visible dialog.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
