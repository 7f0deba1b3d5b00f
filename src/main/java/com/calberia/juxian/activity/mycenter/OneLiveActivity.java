/*
 * Shows a personal live that has just been created. The MyLive parcelled under the "createLive"
 * extra fills the title, start-time and introduction text views beneath the top bar.
 */
package com.calberia.juxian.activity.mycenter;

import android.os.Bundle;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.MyLive;

/**
 * 创建成功的个人直播（createLive）
 */
public class OneLiveActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_one_live);
        setTopBar("我的直播");
        // Read as a Parcelable, so MyLive.CREATOR rebuilds title, date and introduce in the order
        // writeToParcel wrote them.
        MyLive live = getIntent().getExtras().getParcelable("createLive");
        ((TextView) findViewById(R.id.tv_actdes_title)).setText(live.getTitle());
        ((TextView) findViewById(R.id.tv_actdes_date)).setText("开始时间：" + live.getDate());
        ((TextView) findViewById(R.id.tv_videodesc_content)).setText(live.getIntroduce());
    }
}
