/*
 * Edits a live stream's name, appointment and column. The appointment and the column are chosen on
 * other screens that write to PreCreateLiveUtil, and onResume reloads them each time this screen
 * comes back to the front. Saving requires a non-empty name, and then returns the column id and
 * label as the result; the name is only checked, not returned.
 */
package com.calberia.juxian.activity.livemsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ToastUtils;

/**
 * 直播设置：名称、栏目与预约；完成时返回所选栏目 lid、lidname
 */
public class CreateLiveSetActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText mNameEt;
    private TextView mAppointTv;
    private TextView mColumnTv;
    /**
     * Starts as the lidid extra, or -1 without it, and changes only after ColumnActivity has
     * stored a name.
     */
    private int mColumnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_create_live_set);
        TextView back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(this));
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.my_top_title)).setText("直播设置");
        findViewById(R.id.my_top_store).setOnClickListener(this);
        findViewById(R.id.ll_appoint).setOnClickListener(this);
        findViewById(R.id.ll_column).setOnClickListener(this);
        mNameEt = (EditText) findViewById(R.id.live_set_name_et);
        mColumnTv = (TextView) findViewById(R.id.tv_column);
        mColumnTv.setText(getIntent().getStringExtra("name"));
        mColumnId = getIntent().getIntExtra("lidid", -1);
        // Clearing the stored name keeps a column picked on an earlier visit from replacing the
        // one passed in.
        PreCreateLiveUtil.setString(this, "columnname", "");
        mAppointTv = (TextView) findViewById(R.id.tv_appoint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the stored appointment text, or the closed label when none is saved.
        mAppointTv.setText(PreCreateLiveUtil.getString(this, "isopen", "关闭"));
        if (!PreCreateLiveUtil.getString(this, "columnname", "").isEmpty()) {
            mColumnTv.setText(PreCreateLiveUtil.getString(this, "columnname", ""));
            // Keeps the current id when no id was stored with the name.
            mColumnId = PreCreateLiveUtil.getInt(this, "columnid", mColumnId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_back:
                finish();
                break;
            case R.id.ll_appoint:
                startActivity(new Intent(this, AppointActivity.class));
                break;
            case R.id.ll_column:
                startActivity(new Intent(this, ColumnActivity.class).putExtra("type", 4));
                break;
            case R.id.my_top_store:
                String name = mNameEt.getText().toString().trim();
                // A name of only spaces counts as empty because of the trim.
                if (name.isEmpty()) {
                    ToastUtils.displayToast(this, "请输入名称");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("lid", mColumnId);
                // The label's text: the name from the intent, or the last column picked.
                data.putExtra("lidname", mColumnTv.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
