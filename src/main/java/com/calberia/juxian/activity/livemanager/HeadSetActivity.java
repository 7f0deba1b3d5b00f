package com.calberia.juxian.activity.livemanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.IconfontUtils;

/**
 * 头图设置：选一张图片，完成时返回其地址（path）
 */
public class HeadSetActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final int PICK = 1;
    private ImageView mHeadIv;
    private Uri mPicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_head_set);
        TextView back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(this));
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.my_top_title)).setText("头图设置");
        findViewById(R.id.my_top_store).setOnClickListener(this);
        mHeadIv = (ImageView) findViewById(R.id.iv_head);
        mHeadIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
                break;
            case R.id.my_top_store:
                if (mPicked != null) {
                    setResult(RESULT_OK, new Intent().putExtra("path", mPicked.toString()));
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && data != null && data.getData() != null) {
            mPicked = data.getData();
            mHeadIv.setImageURI(mPicked);
        }
    }
}
