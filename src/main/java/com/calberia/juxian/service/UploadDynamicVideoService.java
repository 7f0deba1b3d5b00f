package com.calberia.juxian.service;

import android.content.Context;

import com.calberia.juxian.Manager.UploadDynamicVideoManager;
import com.calberia.juxian.bean.Part;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.Uploader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 动态视频分片上传: cuts the video into CHUNK_SIZE parts and hands each to
 * UploadDynamicVideoManager, which posts it unless failTrunks names other chunks only. Made by
 * the post screen (all chunks) and by a retry (the 1-based numbers of the chunks not yet stored).
 */
public class UploadDynamicVideoService {
    public static final int CHUNK_SIZE = 1024 * 1024;
    private static final String TAG = "UploadDynamicVideoService";

    public UploadDynamicVideoService(Context context, int sourceId, String path, ArrayList<String> failTrunks) {
        this(context, sourceId, path, failTrunks, UploadDynamicVideoManager.getObservable());
    }

    /** The same cutting for another uploader (UploadVideoManager: a source video). */
    public UploadDynamicVideoService(Context context, int sourceId, String path, ArrayList<String> failTrunks, Uploader uploader) {
        upload(context, sourceId, path, failTrunks, uploader);
    }

    private void upload(Context context, int sourceId, String path, ArrayList<String> failTrunks, Uploader uploader) {
        File file = new File(path);
        int total = (int) ((file.length() + CHUNK_SIZE - 1) / CHUNK_SIZE);
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            for (int i = 0; i < total; i++) {
                byte[] content = new byte[(int) Math.min(CHUNK_SIZE, file.length() - (long) i * CHUNK_SIZE)];
                in.seek((long) i * CHUNK_SIZE);
                in.readFully(content);
                uploader.upload(new Part(context, sourceId, path, file.getName(), content, i, total, failTrunks, null));
            }
            uploader.done(file.getName(), total);
        } catch (IOException e) {
            LogUtils.e(TAG, "读取视频出错" + e.getMessage());
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
        }
    }
}
