/*
 * Shows the scenes of an edit in a draggable grid, each cell with a thumbnail, its 1-based number,
 * duration, type icon and, on the selected cell, a remove button. Thumbnails are rendered off the
 * UI thread by a two-thread pool through VirtualVideo.getSnapshot, stored in a ConcurrentHashMap
 * keyed by getSceneKey, and handed back through a Handler that draws one only if the cell still
 * shows the same position. Drag events reorder the inherited items list in onItemMoved, and
 * onItemDropped then marks and redraws the selection. A non-empty cache discarded by clearCache is
 * gone for good, and every later lookup misses.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.http.MD5;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.R;
import com.rd.veuisdk.ui.DraggableGridView;
import com.rd.veuisdk.ui.ExtListItemView;
import com.rd.veuisdk.utils.SizeConfig;
import com.rd.veuisdk.utils.TimeFormatter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScenePreviewAdapter extends ListBaseAdapter implements
        DraggableGridView.DragAdapter {
    private final String tag = "dragAdapter";
    private Context context;
    private final int defaultSize = 8;
    /**
     * Receives remove taps and is asked whether a single-media scene is text; a remove tap needs
     * it to be set.
     */
    private OnItemActionListener itemListener = null;

    public ScenePreviewAdapter(Context context, LayoutInflater inflater) {
        super(inflater);
        this.context = context;
    }

    @Override
    public void onItemMoved(int orgPosition, int switchPosition) {
        int count = getCount();
        if (count > 0) {
            // Moving forward shifts the scenes in between one step back: [A,B,C,D] moved from 1 to
            // 3 becomes [A,C,D,B].
            if (orgPosition < switchPosition) {
                Scene moved = items.get(orgPosition);
                for (int i = orgPosition; i < switchPosition; i++) {
                    if (i + 1 < count)
                        items.set(i, items.get(i + 1));
                }
                if (switchPosition < count)
                    items.set(switchPosition, moved);
            }

            // Moving backward shifts them one step forward, with orgPosition as the loop counter:
            // [A,B,C,D] from 3 to 0 becomes [D,A,B,C]. No redraw happens here; onItemDropped does
            // that.
            if (switchPosition < orgPosition) {
                Scene moved = items.get(orgPosition);
                for (; orgPosition > switchPosition; orgPosition--) {
                    if (orgPosition - 1 >= switchPosition)
                        items.set(orgPosition, items.get(orgPosition - 1));
                }
                if (switchPosition < count)
                    items.set(switchPosition, moved);
            }

        }

    }

    /**
     * -1 means no cell is selected; compared with cell positions in getView and in the Handler.
     */
    private int selectedIndex = -1;

    @Override
    public void onItemDropped(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_edit_priview, null);
        }
        // With no items the inflated view is returned unbound.
        if (items == null || getCount() == 0) {
            return convertView;
        }
        final Scene scene = items.get(position);

        final ExtListItemView itemView = convertView.findViewById(R.id.ivItemExt);
        TextView numText = convertView.findViewById(R.id.tvItemNum1);
        ImageView typeIcon = convertView.findViewById(R.id.ivItemType);
        TextView durationText = convertView.findViewById(R.id.tvDuration);
        RelativeLayout removeLayout = convertView.findViewById(R.id.rlRemove);


        if (scene != null) {
            // The view remembers the position it now shows, so a render for an earlier position
            // is not drawn on it.
            itemView.setTag(position);

            // On a cache miss the render runs on the pool, holding this position and this view for
            // the Handler's check.
            if (!bindCachedBitmap(itemView, getSceneKey(scene))) {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadBitmap(scene, position, itemView);
                            // Each worker waits 200 ms after a render before its next task; any
                            // exception from the render or the wait is dropped.
                            Thread.sleep(200);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            itemView.setSelected(selectedIndex == position);

            removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onRemove(position);
                }
            });

            // Numbers are 1-based: position 99 shows 100, which also gets the smaller text below.
            numText.setText((position + 1) + "");

            // getDuration is in seconds and is converted to milliseconds: 2.5 gives 2500.
            durationText.setText(TimeFormatter.formatDuration((long) (scene.getDuration() * 1000f), true, true));
            if (selectedIndex == position) {
                durationText.setGravity(Gravity.CENTER_HORIZONTAL);
                removeLayout.setVisibility(View.VISIBLE);
            } else {
                removeLayout.setVisibility(View.INVISIBLE);
                durationText.setGravity(Gravity.LEFT);
            }

            // The type icon is set only for single-media scenes, video first and otherwise text or
            // image as the listener answers; other scenes keep the icon the view already had.
            if (scene.getAllMedia().size() == 1 && scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                typeIcon.setImageResource(R.drawable.edit_item_video);
            } else if (scene.getAllMedia().size() == 1 && itemListener != null) {
                if (itemListener.isText(position)) {
                    typeIcon.setImageResource(R.drawable.edit_item_text);
                } else {
                    typeIcon.setImageResource(R.drawable.edit_item_image);
                }
            }

            // Three-digit numbers, from position 99 on, use 8 sp text.
            if (position >= 99) {
                numText.setTextSize(8);
            }
        } else {

            // A null item is drawn as the add button, with number and remove hidden.
            itemView.setBackgroundResource(R.drawable.edit_add_video_button);
            numText.setVisibility(View.INVISIBLE);
            removeLayout.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }

    /**
     * 绑定图片。
     */
    private boolean bindCachedBitmap(ExtListItemView itemView, String cacheKey) {
        // Returns true only when a live cached bitmap was drawn; false makes getView queue a
        // render.
        boolean loaded = false;
        Bitmap cachedBitmap = getCachedBitmap(cacheKey);
        if (cachedBitmap != null) {
            itemView.setBitmap(cachedBitmap);
            loaded = true;
        }
        return loaded;
    }

    /**
     * 返回场景缩略图。
     */
    private Bitmap getCachedBitmap(String key) {
        // A recycled bitmap counts as a miss, so the thumbnail is rendered again instead of drawn.
        // After clearCache there is no cache, and every key is a miss.
        Bitmap cachedBitmap = bitmapCache == null ? null : bitmapCache.get(key);
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            cachedBitmap = null;
        }
        return cachedBitmap;
    }

    /**
     * Snapshot time in seconds is the first media's duration capped at 1: 0.4 gives 0.4 and 5
     * gives 1.
     */
    private float getSceneDuration(Scene scene) {
        float duration = scene.getAllMedia().get(0).getDuration();
        duration = Math.min(1f, duration);
        return duration;
    }

    private String getSceneKey(Scene scene) {
        // Only the first media object enters the key: its path and trim range through MD5, then
        // snapshot time, media id and the scene's hashCode. removeCache finds an entry only if
        // these values are unchanged.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        return MD5.getMD5(mediaObject.getMediaPath()
                + mediaObject.getTrimStart() + "..." + mediaObject.getTrimEnd())
                + getSceneDuration(scene) + "id:" + mediaObject.getId()
                + "scene:" + scene.hashCode();
    }

    /**
     * Same effect as onItemDropped, for selection made outside a drag.
     */
    public void setSelected(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Runs on a pool thread. It renders when the key is absent or noCache is set; a hit sends a
     * message with no view, which the Handler ignores.
     */
    private void loadBitmap(Scene scene, int position, ExtListItemView itemView) {

        float timeStamp = getSceneDuration(scene);
        String key = getSceneKey(scene);
        Bitmap bitmap;
        if (!bitmapCache.containsKey(key) || noCache) {
            // Square bitmap with SizeConfig.thumbnailSize per side; it is recycled on every path
            // where it is not stored.
            bitmap = Bitmap.createBitmap(SizeConfig.thumbnailSize, SizeConfig.thumbnailSize, Bitmap.Config.ARGB_8888);
            VirtualVideo virtualVideo = new VirtualVideo();
            virtualVideo.addScene(scene);
            boolean ret = virtualVideo.getSnapshot(context, timeStamp, bitmap);
            if (ret) {
                // The cache is null after clearCache, so the bitmap is then recycled instead of
                // stored.
                if (bitmapCache != null) {
                    bitmapCache.put(key, bitmap);
                    handler.sendMessage(handler.obtainMessage(loadedMessage,
                            position, 0, itemView));
                } else {
                    bitmap.recycle();
                }
            } else {
                bitmap.recycle();
            }

            // Released on both the success and the failure path.
            virtualVideo.release();
        } else {
            handler.sendMessage(handler.obtainMessage(loadedMessage, position,
                    0));
        }
    }


    private final int loadedMessage = 6;
    private final int maxCacheSize = 8;
    /**
     * Shared by pool threads and the UI thread, hence the concurrent map; entries leave only
     * through removeCache and clearCache.
     */
    private ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();
    /**
     * Built without a Looper argument, so it runs on the creating thread and is where rendered
     * bitmaps reach the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case loadedMessage:
                    ExtListItemView imageView = (ExtListItemView) msg.obj;
                    // The message's position must equal the view's tag; a recycled view now
                    // showing another position is left alone.
                    if (imageView != null && Integer.valueOf(msg.arg1).equals(imageView.getTag())) {
                        Scene scene = getScene(msg.arg1);
                        if (scene != null && bitmapCache != null) {
                            imageView.setBitmap(bitmapCache.get(getSceneKey(scene)));
                            imageView.setSelected(selectedIndex == msg.arg1);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * A simple Executor for calling the thumbnail image loading methods.
     */
    private ExecutorService executor = null;

    /**
     * Created lazily with double-checked locking; the lock is ExecutorService.class, shared with
     * any other code locking that class.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }


    public void setNoCache(boolean noCache) {
        this.noCache = noCache;
    }

    /**
     * When true, loadBitmap renders even for cached keys and replaces the stored entry.
     */
    private boolean noCache = false;

    /**
     * Recycles every cached bitmap and drops the map, after which renders are not stored and every
     * lookup misses; an empty cache is left in place.
     */
    public void clearCache() {
        Bitmap bitmap = null;
        if (bitmapCache != null && bitmapCache.size() > 0) {

            Set<Map.Entry<String, Bitmap>> set = bitmapCache.entrySet();
            for (Map.Entry<String, Bitmap> entry : set) {
                bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
            set.clear();
        }
    }

    /**
     * Recycles the scene's thumbnail so its next bind renders again; does nothing when the cache
     * is gone or empty.
     */
    public void removeCache(Scene scene) {
        Bitmap bitmap = null;
        if (bitmapCache != null && bitmapCache.size() > 0 && scene != null) {
            String key = getSceneKey(scene);

            bitmap = bitmapCache.remove(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setOnItemActionListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Callbacks from the cells: onRemove gets the tapped position, and isText picks the text or
     * image icon for single-media scenes.
     */
    public interface OnItemActionListener {

        void onRemove(int position);

        boolean isText(int position);
    }

}
