/*
 * Gives SplitHandler a scene holding the one file and waits for its callbacks. onComplete packs
 * each piece's trim range into a flat float array and finishes with RESULT_OK. onCancel finishes
 * without setting a result, so the caller receives RESULT_CANCELED. The other callbacks are left
 * empty.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;

import java.util.ArrayList;

/**
 * The split screen: splits the file given in EXTRA_MEDIA (a path) and returns the pieces in
 * EXTRA_RANGES, the start and end of each in seconds of the file, one pair after another.
 */
public class SplitActivity extends Activity implements SplitHandler.SplitCallback {
    public static final String EXTRA_MEDIA = "media";
    public static final String EXTRA_RANGES = "ranges";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kit_split);
        SplitHandler splitHandler = new SplitHandler(this, findViewById(R.id.mroot_priview_layout), this);
        // The path from EXTRA_MEDIA becomes the only media of the scene.
        splitHandler.setScene(new Scene().addMedia(new MediaObject(getIntent().getStringExtra(EXTRA_MEDIA))));
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onComplete(ArrayList<MediaObject> videos) {
        // Two floats are stored per piece: piece i has its trim start at 2i and its trim end at
        // 2i+1, so three pieces give six values.
        float[] ranges = new float[videos.size() * 2];
        for (int i = 0; i < videos.size(); i++) {
            ranges[2 * i] = videos.get(i).getTrimStart();
            ranges[2 * i + 1] = videos.get(i).getTrimEnd();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RANGES, ranges));
        finish();
    }

    @Override
    public void onPreview(int time) {
    }

    @Override
    public void onSplit(ArrayList<MediaObject> videos, int timePosition) {
    }

    @Override
    public void onSeek(int time) {
    }

    @Override
    public void onScrollBegin() {
    }

    @Override
    public void onPreviewSeek(int time) {
    }
}
