/*
 * Adds a video upload to the list screen. The list comes from URL_SOURCE_VIDEO, and the upload
 * label either starts a file pick or retries a failed upload. After a pick, onActivityResult
 * registers the video with the server to get a source id. upload() then passes the path, the id
 * and a fail list to UploadDynamicVideoService along with the shared observable. update() receives
 * the progress integers as an Observer, registered from onCreateView to onDestroyView, turns them
 * into label text, and reloads the list at 100.
 */
package com.calberia.juxian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberia.juxian.Manager.UploadVideoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemanager.PicTextActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadDynamicVideoService;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 直播管理：视频（素材视频列表；选一个视频，由UploadVideoManager分片上传并显示进度）
 */
public class VideoFragment extends PicTextFragment implements View.OnClickListener, Observer {
    private static final int PICK = 1;
    /**
     * Separate from PicTextFragment's instance: each class has its own static field.
     */
    private static VideoFragment videoFragment;
    private TextView mUploadTv;
    private String mPath;
    /**
     * Server id of the video being uploaded, set from the add-source reply before the first
     * upload(). A retry reuses it.
     */
    private int mSourceId;
    private int mShown; // the highest share shown for this upload: the chunks' replies come back in any order

    public static VideoFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        return videoFragment;
    }

    /** The shared instance goes with the screen it was on; the next one gets a new one. */
    @Override
    public void onDetach() {
        super.onDetach();
        if (videoFragment == this) {
            videoFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mUploadTv = (TextView) view.findViewById(R.id.tv_upload_video);
        mUploadTv.setVisibility(View.VISIBLE);
        mUploadTv.setOnClickListener(this);
        // Paired with deleteObserver in onDestroyView, so the registration lasts exactly as long
        // as mUploadTv's view.
        UploadVideoManager.getObservable().addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UploadVideoManager.getObservable().deleteObserver(this);
    }

    @Override
    protected RequestParams params() {
        return new RequestParams(Constants.URL_SOURCE_VIDEO);
    }

    @Override
    protected String row(JSONObject item) {
        // State 1 shows the name alone. Any other state, including a missing one (optInt gives 0),
        // appends the unfinished mark.
        return item.optString("name") + (item.optInt("state") == 1 ? "" : "（未完成）");
    }

    @Override
    public void onClick(View v) {
        // The retry path needs both a picked path and the failure text that update() sets on
        // progress 0. The manager's list is copied here because upload() clears it next.
        if (mPath != null && mUploadTv.getText().toString().startsWith("上传失败")) {
            // 只重传失败的片段
            upload(new ArrayList<String>(UploadVideoManager.getObservable().getList()));
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled pick, which returns no data, are ignored.
        if (requestCode != PICK || data == null || data.getData() == null) {
            return;
        }
        mPath = PicTextActivity.pathOf(getActivity(), data.getData());
        if (mPath == null) {
            ToastUtils.displayToast(getActivity(), "无法读取所选文件");
            return;
        }
        RequestParams params = new RequestParams(Constants.URL_ADD_SOURCE_VIDEO);
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(getActivity()));
        params.addBodyParameter("name", new File(mPath).getName());
        // Ceiling division by the chunk size C: a file of 2C+1 bytes gives (2C+1+C-1)/C = 3
        // chunks, a file of exactly 2C bytes gives 2, and an empty file gives 0.
        params.addBodyParameter("total", "" + (new File(mPath).length() + UploadDynamicVideoService.CHUNK_SIZE - 1) / UploadDynamicVideoService.CHUNK_SIZE);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    // Only "code" is checked here, whereas PicTextFragment's load also accepts
                    // "status".
                    if (root.optInt("code") == 200) {
                        mSourceId = root.getJSONObject("result").getInt("id");
                        upload(new ArrayList<String>());
                    } else {
                        ToastUtils.displayToast(getActivity(), root.optString("message"));
                    }
                } catch (JSONException e) {
                    ToastUtils.displayToast(getActivity(), "上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.displayToast(getActivity(), "网络连接不可用，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void upload(ArrayList<String> failList) {
        mUploadTv.setText("上传 0%");
        // Reset before the new service starts, so this run's first reports are not dropped as
        // lower than the previous run's peak.
        mShown = 0;
        // Cleared so the list collects only this run's failures. A retry's caller has already
        // taken its copy.
        UploadVideoManager.getObservable().getList().clear();
        new UploadDynamicVideoService(getActivity(), mSourceId, mPath, failList, UploadVideoManager.getObservable());
    }

    /** UploadVideoManager的进度：100 完成，0 失败 */
    @Override
    public void update(Observable o, Object arg) {
        int progress = (Integer) arg;
        // Replies arrive out of order, so a share not above mShown is dropped, as is any share
        // once the failure text shows: 40 then 30 leaves the label at 40. 0 is always let through
        // and marks the failure.
        if (progress != 0 && (progress <= mShown || mUploadTv.getText().toString().startsWith("上传失败"))) {
            return;
        }
        mShown = progress;
        if (progress == 100) {
            mUploadTv.setText("上传成功");
            // Reloads the list so the new video's row and state appear.
            load();
        } else {
            mUploadTv.setText(progress == 0 ? "上传失败，点击重试" : "上传 " + progress + "%");
        }
    }
}
