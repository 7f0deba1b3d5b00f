package com.calberia.juxian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberia.juxian.R;

/**
 * 直播管理：图文
 */
public class PicTextFragment extends BaseFragment {
    private static PicTextFragment picTextFragment;

    public static PicTextFragment getPicTextFragment() {
        if (picTextFragment == null) {
            picTextFragment = new PicTextFragment();
        }
        return picTextFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.juxian_empty_layout, container, false);
        ((TextView) view.findViewById(R.id.empty_tv)).setText("暂无图文");
        return view;
    }
}
