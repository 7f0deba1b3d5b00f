/*
 * Lists the device's photos in a grid, bucket by bucket, and tracks which ones the user picks.
 * loadMedia runs on a pool thread and calls loadBucket for each bucket; loadBucket appends valid
 * images to mediaItems, sorts the list newest first and posts notifyRunnable to refresh the
 * adapter. The fragment's own monitor, together with loading and loadCancelled, lets one load run
 * at a time, and a cancel stops a load between images. Picks are kept in selectedImages by item id
 * and reported to the host activity through PhotoSelectListener. A popup lists the buckets, which
 * are read on a separate thread and shown through the main-thread handler.
 */
package com.rd.veuisdk.new_;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.cache.GalleryImageFetcher;
import com.rd.cache.ImageCache;
import com.rd.gallery.IImage;
import com.rd.gallery.IImageList;
import com.rd.gallery.ImageManager;
import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.adapter.BucketAdapter;
import com.rd.veuisdk.adapter.PhotoListAdapter;
import com.rd.veuisdk.utils.SortOrderHelper;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.BounceGridView;
import com.rd.veuisdk.ui.BucketListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 图片选择
 */
public class PhotoSelectFragment extends SelectBaseFragment {
    // 图片选取事件
    private PhotoSelectListener listener;
    // 模式选择
    private SelectModeProvider modeProvider;


    private final String TAG = "PhotoSelectFragment";

    // 图片列表
    private BounceGridView gridView;
    /**
     * Created anew in each onCreateView with the fragment's imageFetcher. It receives mediaItems
     * through notifyRunnable.
     */
    private PhotoListAdapter photoAdapter;
    /**
     * loading is written only inside synchronized(this), since loads run on pool threads.
     * Both are volatile, so a cancel reads one and reaches a load between its images without
     * waiting for the lock.
     */
    private volatile boolean loading;
    private volatile boolean loadCancelled;
    /**
     * Shown or hidden only through handler messages, since loads finish off the main thread.
     */
    private RelativeLayout emptyView;
    // 所有图片的
    private SparseArray<IImage> selectedImages = new SparseArray<>();

    /**
     * Sorts by date taken, newest first. For dates 100 and 200, compare gives Long.compare(200,
     * 100) = 1, so the item dated 200 comes first.
     */
    private static Comparator<MediaItem> dateTakenComparator = new Comparator<MediaItem>() {
        public int compare(MediaItem item1, MediaItem item2) {
            return Long.compare(item2.source.getDateTaken(), item1.source.getDateTaken());
        }
    };

    /**
     * Filled from background threads under its own lock, which notifyRunnable takes to hand the
     * adapter a copy.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();

    private TextView bucketNameView;// 图片分类视图
    /**
     * Written by both loadMedia and the bucket popup thread. Each use only reads bucket ids from
     * it and then closes it.
     */
    private IImageList imageList;// 系统媒体列表
    /**
     * Kept parallel with bucketIds: index i in both lists is the same bucket. The popup list shows
     * that bucket at position i + 2.
     */
    private ArrayList<String> bucketNames = new ArrayList<String>();// 图片分类名称列表
    private ArrayList<String> bucketIds = new ArrayList<String>();// 图片分类ID列表
    private PopupWindow bucketPopup;// 图片分类
    private BucketAdapter bucketAdapter;// 图片分类adp
    private ImageView bucketArrow;// 分类箭头
    private View anchorView;// 锚点view
    /**
     * Created in onCreate and set to null in onDestroy. Scrolling, onResume and onPause all use it
     * in between.
     */
    private GalleryImageFetcher imageFetcher;

    /**
     * Message codes sent from worker threads; the handler below acts on them on the main thread.
     */
    private final int MSG_SHOW_EMPTY = 5;
    private final int MSG_HIDE_EMPTY = 6;
    private final int MSG_SHOW_BUCKETS = 11;

    /**
     * Bound to the main looper, so these view changes run on the UI thread whichever thread sent
     * the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_EMPTY:
                    emptyView.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        // Also refreshes the adapter, so a list emptied by a new load does not
                        // keep showing old items.
                        getActivity().runOnUiThread(notifyRunnable);
                    }
                    break;
                case MSG_HIDE_EMPTY:
                    emptyView.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_BUCKETS:
                    // anchorView is set by showBucketPopup before its thread sends this message.
                    bucketPopup.showAsDropDown(anchorView);
                    bucketArrow.setImageResource(R.drawable.select_bucket_dropup);
                    break;
            }
        }

    };


    private Runnable notifyRunnable = new Runnable() {
        public void run() {
            // The lock stops loaders from changing the list while the adapter takes it.
            synchronized (mediaItems) {
                photoAdapter.setData(mediaItems);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both interfaces, or these casts throw
        // ClassCastException.
        listener = (PhotoSelectListener) activity;
        modeProvider = (SelectModeProvider) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.select_media_title_photo);
        // Done in onCreate because onCreateView passes the fetcher to each new PhotoListAdapter.
        initImageFetcher();
    }

    public void refreshAdapter() {
        if (photoAdapter != null)
            photoAdapter.notifyDataSetChanged();
    }


    /**
     * 初始化 图片异步缓存类
     */
    private void initImageFetcher() {
        // 图片源加载缓存机制
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.05f);
        // Thumbnails are decoded at the grid cell's width and height.
        imageFetcher = new GalleryImageFetcher(getActivity(), getResources().getDimensionPixelSize(
                R.dimen.video_list_grid_item_width), getResources().getDimensionPixelSize(
                R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(null);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated on every call, so all view fields and the adapter are rebound here.
        rootView = inflater.inflate(R.layout.photo_select_layout, null);
        photoAdapter = new PhotoListAdapter(getActivity(), imageFetcher, modeProvider.isSingleMode());
        gridView = (BounceGridView) findView(R.id.gridVideosSelector);
        emptyView = (RelativeLayout) findView(R.id.rlNoVideos);
        bucketNameView = (TextView) findView(R.id.tvPhotoBuckname);
        bucketArrow = (ImageView) findView(R.id.ivSelectBucket);
        // Starts as the album label, matching the DCIM-bucket load that onStart starts.
        bucketNameView.setText(R.string.ablum);
        LinearLayout bucketView = (LinearLayout) rootView.findViewById(R.id.llPhotoBucket);
        bucketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBucketPopup(v);
            }
        });
        // A recreated view starts with no selection: the host is told of each pick dropped, and
        // the items onStart shows again are unticked.
        if (selectedImages.size() > 0) {
            for (int i = 0; i < selectedImages.size(); i++) {
                listener.onItemDeselected(new MediaItem(selectedImages.valueAt(i)));
            }
            listener.onSelectionChanged();
        }
        selectedImages.clear();
        // Items kept from an earlier load are unticked under the list's lock, because a load may
        // still be adding to it.
        synchronized (mediaItems) {
            for (MediaItem item : mediaItems) {
                item.selected = false;
            }
        }
        gridView.setOnItemClickListener(gridItemClickListener);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumbnail decoding pauses only during a fling and resumes on any other scroll
                // state.
                if (scrollState == SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        gridView.setAdapter(photoAdapter);
        // Shares the bucketNames list, which the popup thread fills later.
        bucketAdapter = new BucketAdapter(getActivity(), bucketNames, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On return to the page, already loaded items are reused; a load starts when nothing is
        // loaded, or when a pause cut the last load short.
        if (mediaItems.size() > 0 && !loadCancelled)
            notifyRunnable.run();
        else
            startLoading();
    }

    private void startLoading() {
        // true selects DCIM bucket ids, the same set as the album choice in the popup.
        loadInBackground(true);
    }

    protected void loadInBackground(final boolean dcim) {
        // Runs off the main thread because loadMedia queries the media store and may block waiting
        // for a running load.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                loadMedia(dcim);
            }
        });
    }

    /**
     * Takes effect between images in loadBucket and between buckets in loadMedia, not at once.
     * With no load running there is nothing to cut, and the flag is cleared.
     */
    protected void cancelLoading() {
        // Copies the running state. With a load running, the flag becomes true; with none, it
        // becomes false.
        loadCancelled = loading;
    }


    /**
     * Only one load runs at a time: a call made while loading is true waits for the running load,
     * which its caller has cancelled, to stop. dcim picks DCIM bucket ids over all bucket ids.
     */
    protected void loadMedia(boolean dcim) {
        synchronized (this) {
            // Woken by notifyAll when the running load clears loading, either in this method or
            // after a popup single-bucket load.
            while (loading) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupted wait gives up without loading anything.
                    return;
                }
            }
            // Claimed under the monitor, so a second caller waits above. The cancel flag and the
            // old items are cleared before any bucket is read.
            loading = true;
            loadCancelled = false;
            synchronized (mediaItems) {
                mediaItems.clear();
            }
        }
        if (getActivity() != null) {
            final ImageManager.ImageListParam p = ImageManager.allPhotos(
                    SortOrderHelper.getSortOrder(false), true);
            imageList = ImageManager.makeImageList(getActivity().getContentResolver(), p);
            // Maps bucket id to bucket name. dcim narrows it to DCIM buckets.
            HashMap<String, String> buckets = dcim ? imageList.getDCIMBucketIds() : imageList.getBucketIds();
            // Only the ids are needed; each bucket opens its own list in loadBucket.
            imageList.close();
            for (Map.Entry<String, String> entry : buckets.entrySet()) {
                String key = entry.getKey();
                if (key == null) {
                    continue;
                }
                // Holds the monitor for the whole bucket, so another caller entering loadMedia
                // blocks until the bucket is done.
                loadBucket(key);
                synchronized (this) {
                    // loadBucket returns early on a cancel; this check then ends the loop over the
                    // remaining buckets.
                    if (loadCancelled) {
                        break;
                    }
                }
            }
            synchronized (this) {
                // Cleared on every path that set it, and waiters are woken, so the next load can
                // start.
                loading = false;
                notifyAll();
            }
            // Tells the UI whether any image was found. A cancelled load reports whatever it
            // gathered.
            if (mediaItems == null || mediaItems.size() == 0) {
                handler.sendEmptyMessage(MSG_SHOW_EMPTY);
            } else {
                handler.sendEmptyMessage(MSG_HIDE_EMPTY);
            }
        } else {
            // A load that finds no activity ends too, so a later load does not wait for it.
            synchronized (this) {
                loading = false;
                notifyAll();
            }
        }
    }


    protected void loadBucket(String bucketId) {
        synchronized (this) {
            // Checked under the monitor; a detached fragment has no content resolver to query.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            final ImageManager.ImageListParam p = ImageManager
                    .allPhotos(SortOrderHelper.getSortOrder(false));
            p.mBucketId = bucketId;
            final IImageList list = ImageManager.makeImageList(activity.getContentResolver(), p);
            try {
                for (int i = 0; i < list.getCount(); i++) {
                    IImage image = list.getImageAt(i);
                    MediaItem mediaItem = new MediaItem(image);
                    // Invalid images are skipped but still reach the cancel check below.
                    if (image.isValid()) {
                        synchronized (mediaItems) {
                            mediaItems.add(mediaItem);
                        }
                        // An image already in selectedImages is ticked again and reported to the
                        // host. The append replaces its existing entry.
                        mediaItem.selected = (selectedImages.get(mediaItem.id) != null);
                        if (mediaItem.selected) {
                            listener.onItemSelected(mediaItem);
                            selectedImages.append(mediaItem.id, mediaItem.source);
                        }
                    }
                    // 取消加载或页面已销毁时，不再排序和刷新列表
                    synchronized (this) {
                        // Checked after every image. Returning here skips the sort and the
                        // refresh, while finally still closes the list.
                        if (loadCancelled || getActivity() == null) {
                            return;
                        }
                    }
                }
                synchronized (mediaItems) {
                    // The whole list is sorted after each bucket, so items from all buckets loaded
                    // so far stay newest first.
                    Collections.sort(mediaItems, dateTakenComparator);
                }
                if (getActivity() != null) {
                    // The adapter is refreshed once per bucket, so the grid fills in as buckets
                    // arrive.
                    getActivity().runOnUiThread(notifyRunnable);
                }
            } finally {
                // Runs on every exit, including the early returns above.
                list.close();
            }
        }
    }

    public void stopLoading() {
        cancelLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets thumbnail tasks run again after onPause told them to exit early.
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // If a load is running, it is cut short and loadCancelled stays true, which makes onStart
        // start a fresh load.
        cancelLoading();
        // Unpausing first lets paused tasks wake up and see the exit-early flag.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    /**
     * Returns the fragment's own array, not a copy, so the caller's changes alter the selection.
     */
    public SparseArray<IImage> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter is detached before the cache is cleaned, and the fetcher is dropped last.
        gridView.setAdapter(null);
        imageFetcher.cleanUpCache();
        imageFetcher = null;
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleItemClick(view, position);
        }
    };

    protected void handleItemClick(View view, int position) {
        // Cell 0 is the adapter's extra cell (showCamera, not single mode): it opens
        // ExtPhotoActivity with request code 105 instead of toggling an item.
        if (position == 0 && SelectMediaActivity.showCamera && !modeProvider.isSingleMode()) {
            // 第一个
            getActivity().startActivityForResult(new Intent(getActivity(), ExtPhotoActivity.class), 105);
        } else {
            if (photoAdapter.getCount() > 0) {
                MediaItem item = photoAdapter.getMediaItem(position);
                if (item != null) {
                    // The tick is flipped and drawn first; the host's answer below may flip it
                    // back.
                    item.selected = !item.selected;
                    photoAdapter.updateSelection(view, item);
                    if (item.selected) {
                        // Only an image not yet recorded is offered to the host.
                        if (selectedImages.get(item.id) == null) {
                            // 0 records the image and refreshes the grid. 2 undoes the tick. 1
                            // records the image and asks the host to commit.
                            int canSelect = listener.canSelect(item);
                            if (canSelect == 0) {
                                selectedImages.append(item.id, item.source);
                                photoAdapter.notifyDataSetChanged();
                            } else {
                                if (canSelect == 2) {
                                    item.selected = !item.selected;
                                    photoAdapter.updateSelection(view, item);
                                } else {
                                    if (canSelect == 1) {
                                        selectedImages.append(item.id, item.source);
                                        listener.onSelectionCommitted();
                                    }
                                }
                            }
                            // 更新列表
                            listener.onSelectionChanged();
                        }
                    } else {
                        // The host hears of the removal, then a cleared selection, before the grid
                        // is refreshed.
                        if (selectedImages.get(item.id) != null) {
                            selectedImages.remove(item.id);
                            listener.onItemDeselected(item);
                            listener.onClearSelection();
                            photoAdapter.notifyDataSetChanged();
                            // 更新列表
                            listener.onSelectionChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示 图片分类菜单
     *
     * @param view 相当填点
     */
    private void showBucketPopup(View view) {
        // 显示popup
        anchorView = view;
        // A new popup and list are built on every tap of the bucket bar.
        View popupView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_window, null);
        // 开启线程拿出所有图片分类
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The thread stops if the fragment is detached by the time it runs.
                if (getActivity() == null) {
                    return;
                }
                final ImageManager.ImageListParam p = ImageManager.allPhotos(
                        SortOrderHelper.getSortOrder(false), true);
                imageList = ImageManager.makeImageList(getActivity()
                        .getContentResolver(), p);
                // All bucket ids, not only DCIM ones, because the popup offers every bucket.
                HashMap<String, String> buckets = imageList.getBucketIds();

                imageList.close();
                // Both lists are cleared and refilled here off the main thread, then shown through
                // the handler.
                bucketNames.clear();
                bucketIds.clear();
                Set<Map.Entry<String, String>> entries = buckets.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    if (key == null) {
                        continue;
                    }
                    bucketIds.add(key);
                    bucketNames.add(buckets.get(key));
                }
                // 发送消息 显示
                handler.sendEmptyMessage(MSG_SHOW_BUCKETS);
            }
        }).start();

        BucketListView bucketListView = (BucketListView) popupView
                .findViewById(R.id.lvBucket);
        bucketListView.setAdapter(bucketAdapter);
        // true makes the popup focusable.
        bucketPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        bucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position为0则为：全部图片、1是全部相册 2后的pos则与bucketNames的pos相对应
                if (position == 0) {
                    // 如果点了全部图片
                    bucketNameView.setText(R.string.allphoto);
                    // 刷新媒体素材列表
                    cancelLoading();
                    // Position 0 loads every bucket; position 1 below loads only DCIM buckets.
                    // Both cancel first so the running load stops at its next image.
                    loadInBackground(false);
                } else {
                    if (position == 1) {
                        // 全部相册
                        bucketNameView.setText(R.string.ablum);
                        cancelLoading();
                        loadInBackground(true);
                    } else {
                        // Positions from 2 map to bucket index position - 2. For example, position
                        // 4 shows bucketNames index 2 and loads bucketIds index 2.
                        bucketNameView
                                .setText(bucketNames.get(position - 2));
                        // A single bucket is loaded right here on the main thread, not through
                        // loadMedia, so the loading flag is not set. A background load is
                        // cancelled first and stops at its next image.
                        cancelLoading();
                        synchronized (PhotoSelectFragment.this) {
                            // The main thread blocks until the cancelled background load clears
                            // loading and calls notifyAll.
                            while (loading) {
                                try {
                                    PhotoSelectFragment.this.wait();
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                            synchronized (mediaItems) {
                                mediaItems.clear();
                            }
                            // Reset under the monitor so the cancel made above does not stop the
                            // load started below.
                            loadCancelled = false;
                        }
                        // loadBucket takes the same monitor again, which Java allows because
                        // monitors are reentrant.
                        loadBucket(bucketIds.get(position - 2));
                    }
                }

                // For positions 0 and 1 the load still runs on a pool thread; loadMedia sends its
                // own empty or non-empty message when it ends.
                photoAdapter.notifyDataSetChanged();
                if (mediaItems == null || mediaItems.size() == 0) {
                    handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                } else {
                    handler.sendEmptyMessage(MSG_HIDE_EMPTY);
                }
                //隐藏popupwindow
                bucketPopup.dismiss();
            }
        });
//		 设置空白处可以触发事件。
        bucketPopup.setTouchable(true);
//		 设置PopupWindow的背景
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        // Alpha 0 makes the popup background transparent.
        dw.setAlpha(0);
        bucketPopup.setBackgroundDrawable(dw);
        // Restores the arrow that MSG_SHOW_BUCKETS switched when the popup opened.
        bucketPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复箭头
                bucketArrow
                        .setImageResource(R.drawable.select_bucket_dropdown);
            }
        });
    }

    /**
     * Must be implemented by the host activity; onAttach casts the activity to it.
     */
    public interface PhotoSelectListener {
        // 当条件允许时回调以下函数
        public void onItemSelected(MediaItem media);

        public void onItemDeselected(MediaItem media);

        // 清理当前的选择，相当于重置
        public void onClearSelection();

        // 提交当前的选择
        public void onSelectionCommitted();

        public void onSelectionChanged();

        /**
         * handleItemClick treats 0, 1 and 2 as distinct answers.
         */
        public int canSelect(MediaItem media);// 条件判断
    }

    /**
     * Same as choosing position 1 in the bucket popup: the album label and a reload of DCIM
     * buckets.
     */
    public void resetBucket() {
        // 恢复为全部相册
        bucketNameView.setText(R.string.ablum);
        // 刷新媒体素材列表
        cancelLoading();
        loadInBackground(true);
    }
}
