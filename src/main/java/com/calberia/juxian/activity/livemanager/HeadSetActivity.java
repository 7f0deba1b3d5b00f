/*
 * Lets the user pick one image with the system content picker and previews it. On save it turns
 * the content URI into a file path and posts the file as a multipart upload for the activity id
 * from the intent. A 200 reply returns RESULT_OK with the local path and closes the screen; any
 * other reply shows the server message and leaves the screen open to try again. A progress dialog
 * covers the request and is dismissed in onFinished, whatever the outcome.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 头图设置：为活动（id）选一张图片，完成时上传为活动的头图
 */
public class HeadSetActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request code compared in onActivityResult.
     */
    private static final int PICK = 1;
    private ImageView mHeadIv;
    /**
     * Kept as a URI until save, so the path lookup runs only when the user uploads.
     */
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
                // pathOf returns null when the provider gives no row for the data column; that
                // case shows the same toast as picking nothing.
                String path = mPicked == null ? null : PicTextActivity.pathOf(this, mPicked);
                if (path == null) {
                    ToastUtils.displayToast(this, "请选择头图");
                } else {
                    upload(path);
                }
                break;
            default:
                finish();
                break;
        }
    }

    private void upload(final String path) {
        final ProgressDialog dialog = ProgressDialogUtils.creatProgressDialog(this, "正在上传...", false);
        RequestParams params = new RequestParams(Constants.URL_ACT_HEAD);
        params.setMultipart(true);
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(this));
        // Sends -1 when the intent carries no id.
        params.addBodyParameter("id", "" + getIntent().getIntExtra("id", -1));
        params.addBodyParameter("file", new File(path));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject root = null;
                try {
                    root = new JSONObject(result);
                } catch (JSONException e) {
                    LogUtils.e("HeadSetActivity", result);
                }
                // Shows the server's message for both success and failure replies; a body that is
                // not JSON shows the generic failure text.
                ToastUtils.displayToast(HeadSetActivity.this, root == null ? "上传失败" : root.optString("message"));
                if (root != null && root.optInt("code") == 200) {
                    // Returns the local file path, not a server address.
                    setResult(RESULT_OK, new Intent().putExtra("path", path));
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.displayToast(HeadSetActivity.this, "网络连接不可用，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns null data, which keeps the previous choice.
        if (requestCode == PICK && data != null && data.getData() != null) {
            mPicked = data.getData();
            // The preview loads straight from the URI, so it can appear even when pathOf later
            // cannot resolve a file.
            ImageLoader.getInstance().displayImage(mPicked.toString(), mHeadIv, ImageUtil.getNormalImageOptions());
        }
    }
}
