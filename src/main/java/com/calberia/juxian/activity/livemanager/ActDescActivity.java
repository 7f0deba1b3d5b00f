/*
 * Shows the date of an activity and opens three screens from it: its dynamics list, the seat
 * picker and a preview. The seat picker is started for a result, and result code 3 brings back the
 * chosen seat, which is kept and shown in the seat label. The act bean comes serialized in the
 * intent and supplies the addresses, title, URL, introduction and head for those screens.
 */
package com.calberia.juxian.activity.livemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.live.SeatSetActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ActLiveBean;
import com.calberia.juxian.util.IconfontUtils;

/**
 * 活动详情：日期、动态管理、机位设置与预览入口
 */
public class ActDescActivity extends BaseFragmentActivity implements View.OnClickListener {
    private int mActId;
    private ActLiveBean mAct;
    /**
     * Seat 1 until the picker returns another one; it is sent back to the picker as the current
     * seat.
     */
    private int mSeatId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_act_desc);
        // -1 when the extra is missing; it is passed unchanged to the dynamics screen.
        mActId = getIntent().getIntExtra("actid", -1);
        TextView back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(this));
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.my_top_title)).setText("活动详情");
        ((TextView) findViewById(R.id.tv_actdes_date)).setText("活动时间：" + getIntent().getStringExtra("date"));
        findViewById(R.id.ll_dynamic_man).setOnClickListener(this);
        mAct = (ActLiveBean) getIntent().getSerializableExtra("act");
        findViewById(R.id.ll_seat_set).setOnClickListener(this);
        findViewById(R.id.ll_preview).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_dynamic_man) {
            startActivity(new Intent(this, DynamicManActivity.class).putExtra("id", mActId));
        } else if (v.getId() == R.id.ll_seat_set) {
            // seatnum is the number of addresses the act carries, sent together with the address
            // list itself.
            startActivityForResult(new Intent(this, SeatSetActivity.class).putExtra("address", mAct.getAddress())
                    .putExtra("seatid", mSeatId).putExtra("seatnum", mAct.getAddress().size()), 1);
        } else if (v.getId() == R.id.ll_preview) {
            PreviewActivity.startActivity(this, mAct.getTitle(), mAct.getUrl(), mAct.getIntroduce(), mAct.getHead());
        } else {
            // Reached by the back button, the only other view that has this listener.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The seat is taken from result code 3, not RESULT_OK, and the request code is not
        // checked. A missing seaturlid falls back to seat 1.
        if (resultCode == 3) {
            mSeatId = data.getIntExtra("seaturlid", 1);
            ((TextView) findViewById(R.id.tv_actdes_seat)).setText("机位" + mSeatId);
        }
    }
}
