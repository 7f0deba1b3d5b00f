/*
 * Reuses the post screen for a single video. Picking keeps only the latest path and shows its file
 * name. Publishing first creates the post with the number of chunks, then passes the post id from
 * the reply to a new UploadDynamicVideoService. The screen closes as soon as the post exists, and
 * no upload progress is observed here.
 */
package com.calberia.juxian.activity.livemanager;

import android.content.Intent;

import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadDynamicVideoService;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发布视频动态：先建动态，再由UploadDynamicVideoService分片上传视频
 */
public class VideoActivity extends PicTextActivity {
    /**
     * Only the latest pick counts; picking again replaces it.
     */
    private String mPath;

    @Override
    protected String title() {
        return "发布视频";
    }

    @Override
    protected String addLabel() {
        return "选择视频";
    }

    @Override
    protected String mimeType() {
        return "video/*";
    }

    @Override
    protected void picked(String path) {
        mPath = path;
        mAddTv.setText(new File(path).getName());
    }

    @Override
    protected void publish(String content) {
        if (mPath == null) {
            ToastUtils.displayToast(this, "请选择视频");
            return;
        }
        // File.length returns 0 for a missing file, which makes the chunk count 0.
        long size = new File(mPath).length();
        mDialog = ProgressDialogUtils.creatProgressDialog(this, "正在发布...", false);
        RequestParams params = new RequestParams(Constants.URL_UP_DYNAMIC);
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(this));
        params.addBodyParameter("id", "" + mActId);
        params.addBodyParameter("type", "3");
        params.addBodyParameter("content", content);
        // Ceiling division. If CHUNK_SIZE were 100, a 250-byte file gives (250 + 99) / 100 = 3
        // chunks.
        params.addBodyParameter("total", "" + (size + UploadDynamicVideoService.CHUNK_SIZE - 1) / UploadDynamicVideoService.CHUNK_SIZE);
        params.addBodyParameter("path", mPath);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    if (root.optInt("code") == 200) {
                        // If result or its id is missing, getJSONObject or getInt throws into the
                        // catch, and the generic failure toast is shown.
                        new UploadDynamicVideoService(VideoActivity.this, root.getJSONObject("result").getInt("id"), mPath,
                                new ArrayList<String>());
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        ToastUtils.displayToast(VideoActivity.this, root.optString("message"));
                    }
                } catch (JSONException e) {
                    ToastUtils.displayToast(VideoActivity.this, "发布失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.displayToast(VideoActivity.this, "网络连接不可用，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs in every outcome, including after finish on success.
                mDialog.dismiss();
            }
        });
    }
}
