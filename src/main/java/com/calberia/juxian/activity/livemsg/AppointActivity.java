/*
 * Lets the user turn a single "show appointment" setting on or off and saves the choice in
 * PreCreateLiveUtil storage under the key "isopen". init reads the stored string to set the
 * ischecked flag and colour the two options. Tapping an option row changes only the flag and the
 * colours. The complete button writes the flag back as one of two strings and closes the screen,
 * while the back button closes it without saving.
 */
package com.calberia.juxian.activity.livemsg;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;

public class AppointActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView title;
    private TextView mBack;
    private TextView mRtitle;
    AppointActivity mActivity = this;
    private CheckBox cb_open;
    private CheckBox cb_close;
    private RelativeLayout rlClose;
    private RelativeLayout rlOpen;
    private boolean ischecked;//true为选择开启 false为选择关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_appoint);
        init();
        setListener();
    }

    private void init() {

        mBack = (TextView) findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        title = (TextView) findViewById(R.id.my_top_title);
        mRtitle = (TextView) findViewById(R.id.my_top_store);
        mRtitle.setVisibility(View.VISIBLE);
        mRtitle.setText(R.string.complete);
        title.setText("显示预约功能");

        cb_open = (CheckBox) findViewById(R.id.live_open_cb);
        // Flips the open box's checked state once at startup. Later selection is shown only
        // through text colours, not through the checked state.
        cb_open.toggle();
        cb_open.setTypeface(IconfontUtils.getTypeface(mActivity));
        cb_close = (CheckBox) findViewById(R.id.live_close_cb);
        cb_close.setTypeface(IconfontUtils.getTypeface(mActivity));
        rlClose = (RelativeLayout) findViewById(R.id.rl_close);
        rlOpen = (RelativeLayout) findViewById(R.id.rl_open);

        // The default is an empty string. "开启" selects open; "关闭", the empty default or any other
        // value selects closed.
        String isopenStr = PreCreateLiveUtil.getString(mActivity, "isopen", "");
        if (isopenStr.equals("开启")){
            ischecked = true;
            cb_open.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_theme_color));
            cb_close.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_app_bg));
        } else if (isopenStr.equals("关闭")){
            ischecked = false;
            cb_close.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_theme_color));
            cb_open.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_app_bg));
        }else {
            ischecked = false;
            cb_close.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_theme_color));
            cb_open.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_app_bg));
        }
    }

    private void setListener() {
        mBack.setOnClickListener(mActivity);
        mRtitle.setOnClickListener(mActivity);
        rlOpen.setOnClickListener(mActivity);
        rlClose.setOnClickListener(mActivity);

    }

    /**
     * The row taps change only the in-memory flag and the colours, and nothing is saved until
     * my_top_store is tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_close:
                cb_close.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_theme_color));
                cb_open.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_app_bg));
                ischecked = false;
                break;
            case R.id.rl_open:
                cb_open.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_theme_color));
                cb_close.setTextColor(IconfontUtils.getColor(mActivity,R.color.juxian_app_bg));
                ischecked = true;
                break;
            // Saves before finishing. The back case finishes without calling completeBt, so the
            // earlier stored value stays.
            case R.id.my_top_store:
                completeBt();
                finish();
                break;
            case R.id.my_top_back:
                finish();
                break;
        }
    }

    /**
     * The else-if branch covers every case the first branch does not, so exactly one of the two
     * strings is always written.
     */
    private void completeBt() {
        if (ischecked){
            PreCreateLiveUtil.setString(mActivity,"isopen","开启");
        }else if (!ischecked){
            PreCreateLiveUtil.setString(mActivity,"isopen","关闭");
        }
    }
}
