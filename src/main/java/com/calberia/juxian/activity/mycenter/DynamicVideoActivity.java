/*
 * Plays the video at the url extra in a VideoView with standard media controls, starting as soon
 * as the screen is created; the back button closes the screen.
 */
package com.calberia.juxian.activity.mycenter;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.IconfontUtils;

/**
 * 播放动态视频（url）
 */
public class DynamicVideoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_dynamic_video);
        TextView back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoView videoView = (VideoView) findViewById(R.id.vd_dynamic);
        videoView.setMediaController(new MediaController(this));
        // Uri.parse throws on null, so the url extra must be present.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // Can be called before the video is prepared; VideoView starts playing once it is.
        videoView.start();
    }
}
