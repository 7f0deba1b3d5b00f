/*
 * Collects text and picked files for a new post, hands them to UploadDynamicPhotoService, then
 * observes UploadDynamicPhotoManager until a final progress value closes the screen. The title,
 * button label, MIME type, pick handling and publish step are overridable hooks; VideoActivity
 * overrides them to reuse this layout and picker for a single video. pathOf turns a picked URI
 * into a file path and is also used by HeadSetActivity.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calberia.juxian.Manager.UploadDynamicPhotoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.DynamicPhotoGridAdapter;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.service.UploadDynamicPhotoService;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.PhotoGridView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 发布图文动态：内容加图片，交给UploadDynamicPhotoService上传
 */
public class PicTextActivity extends BaseFragmentActivity implements View.OnClickListener, Observer {
    /**
     * Package-visible request code for the picker, compared in onActivityResult.
     */
    static final int PICK = 1;
    /**
     * Id of the activity the post belongs to; -1 when the intent carries none.
     */
    protected int mActId;
    protected EditText mContentEt;
    protected TextView mAddTv;
    /**
     * Created in publish and dismissed in update, or in a subclass's own request callback.
     */
    protected ProgressDialog mDialog;
    /**
     * File paths in the order they were picked; picking the same file twice adds it twice.
     */
    private ArrayList<String> mPaths = new ArrayList<String>();
    private PhotoGridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_pic_text);
        mActId = getIntent().getIntExtra("id", -1);
        TextView back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(this));
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.my_top_title)).setText(title());
        TextView publish = (TextView) findViewById(R.id.my_top_store);
        publish.setText("发布");
        publish.setOnClickListener(this);
        mContentEt = (EditText) findViewById(R.id.et_content);
        mAddTv = (TextView) findViewById(R.id.tv_add);
        mAddTv.setText(addLabel());
        mAddTv.setOnClickListener(this);
        mGridView = (PhotoGridView) findViewById(R.id.dynamic_photo_grid_view);
    }

    protected String title() {
        return "发布图文";
    }

    protected String addLabel() {
        return "添加图片";
    }

    protected String mimeType() {
        return "image/*";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType()), PICK);
                break;
            case R.id.my_top_store:
                publish(mContentEt.getText().toString().trim());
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
            String path = pathOf(this, data.getData());
            if (path == null) {
                ToastUtils.displayToast(this, "无法读取所选文件");
            } else {
                picked(path);
            }
        }
    }

    protected void picked(String path) {
        mPaths.add(path);
        ArrayList<String> urls = new ArrayList<String>();
        for (String p : mPaths) {
            urls.add("file://" + p);
        }
        mGridView.setAdapter(new DynamicPhotoGridAdapter(this, urls));
    }

    protected void publish(String content) {
        // A post needs at least one image; text alone is refused.
        if (mPaths.isEmpty()) {
            ToastUtils.displayToast(this, "请添加图片");
            return;
        }
        ArrayList<UploadEntity> entities = new ArrayList<UploadEntity>();
        for (String p : mPaths) {
            entities.add(new UploadEntity(p));
        }
        mDialog = ProgressDialogUtils.creatProgressDialog(this, "正在发布...", false);
        // Registers before the service starts, so the observer is already in place when progress
        // is first notified.
        UploadDynamicPhotoManager.getObservable().addObserver(this);
        UploadDynamicPhotoService.startUploadService(this, new UploadInfo(mActId, content), entities, mDialog);
    }

    /** 图片上传进度：100 全部完成，0 失败 */
    @Override
    public void update(Observable o, Object progress) {
        int value = (Integer) progress;
        // Values from 1 to 99 leave the dialog up and the screen open.
        if (value == 100 || value == 0) {
            // Removing itself first keeps later notifications from requests still running away
            // from a finished screen.
            o.deleteObserver(this);
            mDialog.dismiss();
            ToastUtils.displayToast(this, value == 100 ? "发布成功" : "图片上传失败");
            // RESULT_OK is returned even after a failed upload.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * A file URI maps straight to its path. Any other URI is queried for MediaStore's DATA column,
     * and the result is null when there is no cursor or no row. The cursor is closed before
     * returning.
     */
    public static String pathOf(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving the screen before a final value arrives. Deleting an observer that is not
        // registered has no effect.
        UploadDynamicPhotoManager.getObservable().deleteObserver(this);
    }
}
