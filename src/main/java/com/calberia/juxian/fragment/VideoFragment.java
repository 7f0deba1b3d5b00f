package com.calberia.juxian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberia.juxian.R;

/**
 * 直播管理：视频
 */
public class VideoFragment extends BaseFragment {
    private static VideoFragment videoFragment;

    public static VideoFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        return videoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.juxian_empty_layout, container, false);
        ((TextView) view.findViewById(R.id.empty_tv)).setText("暂无视频");
        return view;
    }
}
