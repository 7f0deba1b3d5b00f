/*
 * Builds the circle's post list. Each CircleBean becomes a row with avatar, nick, a line of honor,
 * title and time, the text, and a PhotoGridView. Thumbnails, plus the video cover when there is a
 * video, go into the grid through a DynamicPhotoGridAdapter. Tapping a cell opens
 * DynamicVideoActivity for a video post, or ImagePreviewActivity at the tapped photo otherwise.
 */
package com.calberia.juxian.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.dynamic.ImagePreviewActivity;
import com.calberia.juxian.activity.mycenter.DynamicVideoActivity;
import com.calberia.juxian.bean.CircleBean;
import com.calberia.juxian.bean.ImageBean;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.bean.VideoBean;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.view.PhotoGridView;
import com.calberia.juxian.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 圈子动态列表
 */
public class CircleAdapter extends BaseAdapter {
    private ArrayList<CircleBean> mData;
    /**
     * Serves both as the inflation context and as the activity that starts the preview and video
     * screens.
     */
    private HomeActivity mActivity;

    public CircleAdapter(ArrayList<CircleBean> data, HomeActivity activity) {
        mData = data;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CircleBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The delete and pin controls of the shared layout are hidden only at first inflation;
            // recycled rows keep that state because nothing here shows them again.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_item_pic_dynamic, parent, false);
            convertView.findViewById(R.id.tv_delete_item).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_dynamic_totop).setVisibility(View.GONE);
        }
        // The header line joins honor, title and time with two spaces, e.g. "A", "B", "C" give "A
        // B  C"; a null part appears as the text "null".
        CircleBean bean = getItem(position);
        ImageLoader.getInstance().displayImage(bean.getAvatar(), (RoundImageView) convertView.findViewById(R.id.dynamic_photo_avatar_rv),
                ImageUtil.getNormalImageOptions());
        ((TextView) convertView.findViewById(R.id.tv_dynamic_name)).setText(bean.getNick());
        ((TextView) convertView.findViewById(R.id.tv_dynamic_formal)).setText(bean.getHonor() + "  " + bean.getTitle() + "  " + bean.getTime());
        ((TextView) convertView.findViewById(R.id.tv_dynamic_content)).setText(bean.getContent());
        PhotoGridView grid = (PhotoGridView) convertView.findViewById(R.id.dynamic_photo_grid_view);
        // urls feeds the grid with small images while photos holds the big versions in the same
        // order, so grid position i matches photos.get(i) for photo posts.
        ArrayList<String> urls = new ArrayList<String>();
        final ArrayList<PhotoBean> photos = new ArrayList<PhotoBean>();
        // A post without images leaves both lists empty.
        if (bean.getImages() != null) {
            for (ImageBean image : bean.getImages()) {
                urls.add(image.getSmall());
                photos.add(new PhotoBean(image.getBig()));
            }
        }
        final VideoBean video = bean.getVideo();
        if (video != null) {//视频动态：封面一格，点击播放
            // The cover is appended after any photos, so with both it is the last cell; on a video
            // post any tapped cell opens the player.
            urls.add(video.getPic());
        }
        // A post with neither images nor video hides the grid.
        grid.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
        // A new grid adapter and listener are set on every bind because the lists and video belong
        // to this row; the final locals let the listener capture them.
        grid.setAdapter(new DynamicPhotoGridAdapter(mActivity, urls));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (video != null) {
                    mActivity.startActivity(new Intent(mActivity, DynamicVideoActivity.class)
                            .putExtra("url", video.getUrl()).putExtra("photo", video.getPic()));
                    // Returning here keeps a video post from also opening the image preview.
                    return;
                }
                Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
                // PhotoBean is Serializable, so the ArrayList travels as a Serializable extra;
                // position picks the first page shown.
                intent.putExtra("selected_path_extra", photos);
                intent.putExtra("position_extra", position);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }
}
