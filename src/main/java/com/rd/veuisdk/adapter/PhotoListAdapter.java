/*
 * Backs a photo and video picker grid: each MediaItem is drawn as a square thumbnail loaded
 * through GalleryImageFetcher, with a duration label for videos and a numbered badge when
 * selected. setData rebuilds the list and, when SelectMediaActivity.showCamera is set and
 * hideCamera is false, puts a null entry first, which getView draws with a fixed drawable and no
 * badge.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.cache.GalleryImageFetcher;
import com.rd.gallery.IVideo;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.RotateImageView;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.NumItemView;
import com.rd.veuisdk.utils.TimeFormatter;

import java.util.ArrayList;

public class PhotoListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Never null after construction; when the placeholder is present, index 0 is null and the
     * caller's items start at 1.
     */
    private ArrayList<MediaItem> mediaItems;
    private GalleryImageFetcher imageFetcher;
    private boolean hideCamera;

    public PhotoListAdapter(Context context, GalleryImageFetcher imageFetcher,
                            boolean hideCamera) {
        super();
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.mediaItems = new ArrayList<MediaItem>();
        this.hideCamera = hideCamera;
    }

    /**
     * The caller's items are copied into the internal list, so later changes to the caller's list
     * appear only after another setData.
     */
    public void setData(ArrayList<MediaItem> mediaItems) {
        this.mediaItems.clear();
        // With the placeholder, 5 items give a count of 6 with the first cell fixed.
        if (SelectMediaActivity.showCamera && !hideCamera)
            this.mediaItems.add(null);
        this.mediaItems.addAll(mediaItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (null != this.mediaItems ? this.mediaItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return getMediaItem(position);
    }

    public MediaItem getMediaItem(int position) {
        return (null != this.mediaItems ? this.mediaItems.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Every row gets id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailHolder thumbnailHolder;
        // A recycled view must be a PreviewFrameLayout from this layout, or the cast throws.
        PreviewFrameLayout pfl = (PreviewFrameLayout) convertView;
        if (pfl == null) {
            pfl = (PreviewFrameLayout) LayoutInflater.from(context).inflate(
                    R.layout.select_photo_list_item, null);
            thumbnailHolder = new ThumbnailHolder();
            thumbnailHolder.thumbnail = (RotateImageView) pfl
                    .findViewById(R.id.ivPhotoListThumbnail);
            // Aspect ratio 1 keeps each cell square.
            pfl.setAspectRatio(1);
            pfl.setTag(thumbnailHolder);
        } else {
            thumbnailHolder = (ThumbnailHolder) pfl.getTag();
        }
        MediaItem item = mediaItems.get(position);
        // Looked up on every bind, since the holder keeps only the thumbnail.
        TextView vDuration = (TextView) pfl.findViewById(R.id.ivVideoDur);

        if (item != null) {

            // Sources that fail isValid get a fixed failure drawable, chosen by whether the source
            // is a video.
            if (item.source.isValid()) {
                // Both branches load the image; the tag records the last source set on this view.
                if (item.source.equals(thumbnailHolder.thumbnail.getTag())) {
                    imageFetcher.loadImage(item.source, thumbnailHolder.thumbnail);
                } else {
                    imageFetcher.loadImage(item.source, thumbnailHolder.thumbnail);
                    thumbnailHolder.thumbnail.setTag(item.source);
                }
            } else {
                if (item.source instanceof IVideo)
                    thumbnailHolder.thumbnail.setImageResource(R.drawable.gallery_video_failed);
                else
                    thumbnailHolder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
            }

            // The duration label shows only for IVideo sources; otherwise it is hidden and cleared
            // so a recycled cell shows no old time.
            if (item.source instanceof IVideo) {
                final IVideo v = (IVideo) item.source;
                vDuration.setVisibility(View.VISIBLE);
                vDuration.setText(TimeFormatter
                        .formatDuration((int) v.getDuration()));
            } else {
                vDuration.setVisibility(View.GONE);
                vDuration.setText(null);
            }
            updateSelection(pfl,item);

        } else {
            // The placeholder hides the duration and badge that a recycled view may still show.
            thumbnailHolder.thumbnail.setImageResource(R.drawable.word_broad);
            vDuration.setVisibility(View.GONE);
            NumItemView niv = ((NumItemView) pfl.findViewById(R.id.ivPhotoListSelected));
            niv.setVisibility(View.GONE);
        }

        return pfl;
    }

    private class ThumbnailHolder {
        RotateImageView thumbnail;
    }

    /**
     * Shows the number badge only for selected items. item must be non-null. This is public so a
     * single visible cell can be refreshed without rebinding the grid.
     */
    public void updateSelection(View v, MediaItem item) {
        if (v != null) {
            NumItemView niv = ((NumItemView) v.findViewById(R.id.ivPhotoListSelected));
            if (item.selected) {
                niv.setVisibility(View.VISIBLE);
                // number is 1-based and the badge index is 0-based: number 3 gives index 2.
                niv.setIndex(item.number - 1);
            }else{
                niv.setVisibility(View.GONE);
            }
            // The selected state is set in both branches, so it always matches the badge's
            // visibility.
            niv.setSelected(item.selected);
        }
    }

}
