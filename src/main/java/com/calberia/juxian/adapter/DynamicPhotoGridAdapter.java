/*
 * Feeds an image grid. Each URL becomes a square ImageView a quarter of the screen width wide,
 * loaded through Universal Image Loader with the shared normal options.
 */
package com.calberia.juxian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calberia.juxian.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态图片九宫格
 */
public class DynamicPhotoGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mUrls;

    public DynamicPhotoGridAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public String getItem(int position) {
        return mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is an ImageView this adapter made earlier, so the cast holds; only new
        // views get sized and configured.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            // On a 1080-pixel-wide screen each cell is 1080 / 4 = 270 pixels square; integer
            // division drops any remainder.
            int size = mContext.getResources().getDisplayMetrics().widthPixels / 4;
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // CENTER_CROP fills the square, cutting off the edges of non-square images.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Runs on every bind, so a recycled cell loads the URL of its new position.
        ImageLoader.getInstance().displayImage(getItem(position), imageView, ImageUtil.getNormalImageOptions());
        return imageView;
    }
}
