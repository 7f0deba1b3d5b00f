package com.calberia.juxian.activity.livemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.IconfontUtils;

/**
 * 活动详情：日期与动态管理入口
 */
public class ActDescActivity extends BaseFragmentActivity implements View.OnClickListener {
    private int mActId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_act_desc);
        mActId = getIntent().getIntExtra("actid", -1);
        TextView back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(this));
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.my_top_title)).setText("活动详情");
        ((TextView) findViewById(R.id.tv_actdes_date)).setText("活动时间：" + getIntent().getStringExtra("date"));
        findViewById(R.id.ll_dynamic_man).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_dynamic_man) {
            startActivity(new Intent(this, DynamicManActivity.class).putExtra("id", mActId));
        } else {
            finish();
        }
    }
}
