/*
 * Screen for creating a quick live broadcast. The user enters a title, a start time from a
 * date-time dialog, on/off switches for rewards and payment, a price shown only while payment is
 * on, and an introduction. validateCreate reads these into string fields and turns the switches
 * into 0/1 flags, and createNow posts them with the user session to the personal-live URL. On
 * status 200 the returned result is parsed into a MyLive, passed as a Parcelable to
 * OneLiveActivity, and this screen finishes. The switches are CheckBoxes drawn with an icon font;
 * their listeners swap label and color so they look like toggles.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.MyLive;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 创建快速直播
 */
public class CreateLiveActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView mTopBackIv;
    private TextView mTopCancel;
    private TextView mTopTitle;
    private EditText mOneLivingInputTitleTv;
    private TextView mOneLivingTimeTv;
    private LinearLayout mOneLivingTimeLayout;
    private CheckBox mOneLivingExceptionalCb;
    private CheckBox mOneLivingPayCb;
    private EditText mOneLivingPriceEt;
    private EditText mOneLivingIntroducedCb;
    private TextView mOneLivingCreateNowTv;
    private View mPriceLine;
    private LinearLayout mPriceLayout;
    private static String TAG = "CreateLiveActivity";
    private ProgressDialog mDialog = null;
    private CreateLiveActivity mActivity = this;
    /**
     * Snapshots of the inputs, taken by validateCreate and sent by createNow; the price is forced
     * to "0" when payment is off.
     */
    private String sOneLivingInputTitleTv;
    private String sOneLivingTimeTv;
    private String sOneLivingPriceEt;
    private String sOneLivingIntroducedCb;

    /**
     * Does nothing when no dialog exists or it is already closed, so both onSuccess and onError
     * can call it.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");    //初始化Formatter的转换格式。
    Date curDate = new Date(System.currentTimeMillis());    //获取当前时间
    String curDateStr = formatter.format(curDate);         //完成转换
    /**
     * The creation moment, used as the initial start-time text and as the picker's starting value
     * every time it opens.
     */
    private String initStartDateTime = curDateStr;
    /**
     * 0/1 flags sent as awardable and paydable, set from the switches in validateCreate just
     * before each request.
     */
    private int exceptionalState = 0;
    private int payState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window to keep the focused field visible when the keyboard opens,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.juxian_activity_create_live);

        long currentTimeMillis = System.currentTimeMillis();
        // Logs the current time in milliseconds and in seconds, the unit dataChange produces for
        // start_time.
        LogUtils.i(TAG,"currentTimeMillis:" + currentTimeMillis + ",currentTimeMillis/1000:" + currentTimeMillis/1000);
        initView();
        setListener();
    }

    private void initView() {
        mTopBackIv = (TextView) findViewById(R.id.top_back_iv);
        // The back control is a glyph from the icon font, which is why a TextView gets this
        // typeface.
        mTopBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));

        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopCancel = (TextView) findViewById(R.id.top_cancel);
        mTopTitle.setText("创建快速直播");
        mOneLivingInputTitleTv = (EditText) findViewById(R.id.one_living_input_title_tv);
        mOneLivingTimeTv = (TextView) findViewById(R.id.one_living_time_tv);
        mOneLivingTimeLayout = (LinearLayout) findViewById(R.id.one_living_time_layout);
        mOneLivingExceptionalCb = (CheckBox) findViewById(R.id.one_living_exceptional_cb);
        mOneLivingExceptionalCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        // These labels set only the initial look, because the change listeners run on later
        // toggles. The reward switch starts drawn as off and the pay switch as on, which has to
        // agree with their checked states in the layout.
        mOneLivingExceptionalCb.setText(R.string.juxian_switch_btn_off);
        mOneLivingExceptionalCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_gray1));
        mOneLivingPayCb = (CheckBox) findViewById(R.id.one_living_pay_cb);
        mOneLivingPayCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        mOneLivingPayCb.setText(R.string.juxian_switch_btn_on);
        mOneLivingPayCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_theme_color));
        mOneLivingPriceEt = (EditText) findViewById(R.id.one_living_price_et);
        mOneLivingIntroducedCb = (EditText) findViewById(R.id.one_living_introduced_cb);
        mOneLivingCreateNowTv = (TextView) findViewById(R.id.one_living_create_now_tv);
        mPriceLine = findViewById(R.id.price_line);
        mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);

        // The start time shows the creation moment until a new time is picked.
        mOneLivingTimeTv.setText(""+initStartDateTime);
    }

    private void setListener() {
        mTopBackIv.setOnClickListener(this);
        mOneLivingTimeLayout.setOnClickListener(this);
        mOneLivingCreateNowTv.setOnClickListener(this);

        // Toggling payment shows or hides the price row and its divider together, and swaps the
        // switch's icon label and color.
        mOneLivingPayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LogUtils.i(TAG,"boolean :" + isChecked);
                if(isChecked) {
                    mPriceLine.setVisibility(View.VISIBLE);
                    mPriceLayout.setVisibility(View.VISIBLE);
                    mOneLivingPayCb.setText(R.string.juxian_switch_btn_on);
                    mOneLivingPayCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_theme_color));
                }else {
                    mPriceLine.setVisibility(View.GONE);
                    mPriceLayout.setVisibility(View.GONE);
                    mOneLivingPayCb.setText(R.string.juxian_switch_btn_off);
                    mOneLivingPayCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_gray1));

                }
            }
        });
        // The reward switch only changes its own look here; validateCreate reads its checked
        // state.
        mOneLivingExceptionalCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    mOneLivingExceptionalCb.setText(R.string.juxian_switch_btn_on);
                    mOneLivingExceptionalCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_theme_color));
                }else {
                    mOneLivingExceptionalCb.setText(R.string.juxian_switch_btn_off);
                    mOneLivingExceptionalCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_gray1));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three views given this listener in setListener: the time row, the create
        // button and the back glyph.
        switch (v.getId()) {
            case R.id.one_living_time_layout:
                showDatePicker();
                break;
            case R.id.one_living_create_now_tv:
                createNow();
                break;
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    private void showDatePicker() {
        // The picker always starts from the creation time, not the shown value. validateCreate
        // later reads whatever text mOneLivingTimeTv holds.
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this,
                initStartDateTime);
        dateTimePicKDialog.dateTimePicKDialog(mOneLivingTimeTv);

    }

    /**
     * Turns a yyyy年MM月dd日 HH:mm time into Unix seconds by keeping the first ten digits of its
     * millisecond value, or returns null after printing the exception if parsing fails. createNow
     * concatenates the result with an empty string, so a null result becomes the text null in the
     * request.
     */
    public String dataChange(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",   Locale.CHINA);
        String times = null;
        try {
            Date date=sdr.parse(time);
            // For example, 1700000000123 ms becomes "1700000000"; this equals seconds only while
            // the millisecond count has thirteen digits.
            times=String.valueOf(date.getTime()).substring(0,10);
        }catch (Exception e){
            e.printStackTrace();
        }
        return times;
    }

    private void createNow() {
        if (validateCreate()) {
            // dismissDialog is called from onSuccess and onError.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在创建...", true);
            // Reached only after validateCreate has refreshed every input field and both flags.
            RequestParams params = new RequestParams(Constants.URL_CREATE_PERSONAL_LIVE);
            String userSession = LoginUtils.getUserSession(mActivity);
            params.addBodyParameter("sessionid", userSession);
            params.addBodyParameter("title", sOneLivingInputTitleTv);
            params.addBodyParameter("start_time", ""+ dataChange(sOneLivingTimeTv));
            // The switch states go as "0" or "1". The price is the typed text, or "0" when payment
            // is off.
            params.addBodyParameter("awardable", ""+exceptionalState);
            params.addBodyParameter("paydable", ""+payState);
            params.addBodyParameter("price", sOneLivingPriceEt);
            params.addBodyParameter("introduce", sOneLivingIntroducedCb);
            CommonUtils.logRequestParameters(params, TAG + "创建个人直播");

            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                // Response fields kept on the anonymous callback; they start at -1 and null and
                // are overwritten on each parse.
                private int status = -1;
                private String message;

                @Override
                public void onSuccess(String result) {
                    dismissDialog();
                    LogUtils.i(TAG,"请求地址:" + Constants.URL_CREATE_PERSONAL_LIVE + "\n请求结果:" + result);
                    if(result == null){
                        ToastUtils.displayToast(mActivity, "提交失败，请重试");
                    } else {
                        JSONObject root = null;
                        try {
                            root = new JSONObject(result.toString());
                            message = root.getString("message");
                            // Success is read from status here, and optInt gives 0 when it is
                            // absent. getString for message throws when absent, which skips
                            // everything to the catch.
                            status = root.optInt("status");

                            if (status == 200){
                                JSONObject jsonObject = root.getJSONObject("result");
                                // The result object is serialized back to text for
                                // MyLive.objectFromData, then carried to OneLiveActivity as a
                                // Parcelable under createLive.
                                MyLive createLive = MyLive.objectFromData(jsonObject.toString());
                                Intent intent = new Intent(CreateLiveActivity.this,OneLiveActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("createLive", createLive);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // Finishing keeps the filled form off the back stack.
                                finish();
                            }
                            // The server message is toasted both after a success and for a status
                            // other than 200.
                            ToastUtils.displayCenterToast(mActivity,message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissDialog();
                    // Shown with the application context from x.app() rather than the activity.
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Reads the inputs into the fields createNow sends and derives both flags before any check, so
     * they are current even when validation fails. The checks run in the order title, price (only
     * while payment is on), introduction. Only the first empty one gets a toast and focus.
     */
    private boolean validateCreate() {
        boolean valid = false;
        // Only the title is not trimmed, so its surrounding spaces are sent as typed.
        sOneLivingInputTitleTv = mOneLivingInputTitleTv.getText().toString();
        sOneLivingTimeTv = mOneLivingTimeTv.getText().toString().trim();
        sOneLivingPriceEt = mOneLivingPriceEt.getText().toString().trim();
        sOneLivingIntroducedCb = mOneLivingIntroducedCb.getText().toString().trim();

        if(mOneLivingExceptionalCb.isChecked()) {
            exceptionalState = 1;
        } else {
            exceptionalState = 0;
        }

        // With payment off, the price becomes "0", so whatever was typed in the hidden price field
        // is not sent.
        if (mOneLivingPayCb.isChecked()) {
            payState = 1;

        } else {
            payState = 0;
            //如果不选择支付方式，价格请置为“0”
            sOneLivingPriceEt = "0";
        }

        if (CommonUtils.isNull(sOneLivingInputTitleTv)) {
            ToastUtils.displayToast(mActivity, "请您输入直播名称");
            mOneLivingInputTitleTv.requestFocus();
        }
        else if(mOneLivingPayCb.isChecked() && CommonUtils.isNull(sOneLivingPriceEt)) {
            ToastUtils.displayToast(mActivity, "请您输入视频单价");
            mOneLivingPriceEt.requestFocus();
        }
        else if (CommonUtils.isNull(sOneLivingIntroducedCb)) {
            ToastUtils.displayToast(mActivity, "请您输入活动介绍");
            mOneLivingIntroducedCb.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

}
