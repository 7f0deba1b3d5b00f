package com.calberia.juxian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载状态: a spinner while loading, nothing once loaded, and a "tap to retry" message after a
 * failure, whose click goes to the listener given to setOnFailedClickListener.
 */
public class LoadingView extends FrameLayout {
    private final LinearLayout loadingLayout;
    private final TextView failedView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.addView(new ProgressBar(context));
        TextView loadingText = new TextView(context);
        loadingText.setText("加载中...");
        loadingText.setTextColor(Color.GRAY);
        loadingLayout.addView(loadingText);
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        failedView = new TextView(context);
        failedView.setText("加载失败，点击重试");
        failedView.setTextColor(Color.GRAY);
        failedView.setGravity(Gravity.CENTER);
        addView(failedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loading();
    }

    public void loading() {
        setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
    }

    public void loadSuccess() {
        setVisibility(View.GONE);
    }

    public void loadFailed() {
        setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    public void setOnFailedClickListener(OnClickListener listener) {
        failedView.setOnClickListener(listener);
    }
}
