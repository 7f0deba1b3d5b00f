/*
 * One page of the large-photo preview. It shows the image at a set position of a PhotoBean list in
 * a plain ImageView loaded through Universal Image Loader.
 */
package com.calberia.juxian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 大图预览的一页
 */
public class BigPhotoFragment extends Fragment {
    private int mPosition;
    private List<PhotoBean> mImages;

    /**
     * Both setPosition and setImages must run before the view is created, since onCreateView reads
     * mImages.get(mPosition).
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    public void setImages(List<PhotoBean> images) {
        mImages = images;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        // FIT_CENTER keeps the whole image visible at its own aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(mImages.get(mPosition).getPath(), imageView, ImageUtil.getNormalImageOptions());
        return imageView;
    }
}
