/*
 * Shows stickers as a horizontal strip of tappable thumbnails, one selected at a time, with a
 * download overlay on each item. Each item is a StickerItemHolder kept in a SparseArray by its
 * position. Creating a holder inflates one row and appends it to the container found in
 * onFinishInflate, so rows appear in the order positions are first added, not in position order.
 * Taps pass through onItemClick and the rapid-click check into selectItem, which moves the checked
 * mark, asks the listener to release the old item, notifies the new one and scrolls it into view.
 * The download methods only toggle each holder's overlay, state icon and progress bar.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rd.cache.ImageResizer;
import com.rd.lib.ui.Rotatable;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;

/**
 * 贴纸列表控件。
 */
public class HorizontalListViewFuSticker extends HorizontalScrollView implements Rotatable {
    private boolean hasJellyBeanMr2 = true;

    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * Maps item position to holder, and positions need not be contiguous. A position never added
     * returns null, and every public method then does nothing.
     */
    private SparseArray<StickerItemHolder> holders;

    private StickerItemHolder selectedHolder;
    private int selectedPosition = -1;
    /**
     * While false, selecting the item that is already selected re-checks it but sends no listener
     * callback.
     */
    private boolean reselectable = false;

    private StickerSelectListener listener;

    int itemLayoutRes = R.layout.camera_filter_list_item;

    
    private int normalTextColor;
    private int selectedTextColor;
    /**
     * Time of the last click that isRapidClick accepted. It starts at 0, so the first click is
     * never counted as rapid.
     */
    private long lastClickTime;

    
    private boolean checkable = false;

    
    private boolean touchLocked = false;


    /**
     * 构造函数。
     *
     * @param context 上下文。
     * @param attrs   属性集合。
     */
    public HorizontalListViewFuSticker(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders = new SparseArray<StickerItemHolder>();
        hasJellyBeanMr2 = CoreUtils.hasJELLY_BEAN_MR2();
        
        // Every holder inflates whatever layout this field holds when the holder is created, so it
        // must be set before the first addItem.
        itemLayoutRes = R.layout.record_fu_sticker_list_item_land;

        Resources res = context.getResources();
        normalTextColor = res.getColor(R.color.record_menu_txtcolor_n);
        selectedTextColor = res.getColor(R.color.main_orange);
    }

    @Override
    public void setEnabled(boolean enabled) {
        
        // Item views are disabled as well, so taps stop reaching onItemClick. selectItem also
        // checks isEnabled and ignores programmatic selection while the list is disabled.
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).getView().setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        // The layout must contain a LinearLayout with this id. Holders add their rows to it, so
        // addItem and clear need onFinishInflate to have run first.
        container = (LinearLayout) findViewById(R.id.llfiltersContainer);
    }

    /**
     * 清理内容。
     */
    public void clear() {
        container.removeAllViews();
        holders.clear();
    }

    /**
     * 释放资源。
     */
    public void release() {
        // The list must not be used after this. holders and container are null, so any later add,
        // select or download-state call throws a NullPointerException.
        clear();
        container = null;
        holders = null;
        inflater = null;
        selectedHolder = null;
        listener = null;
    }

    /**
     * 新增贴纸项。
     *
     * @param position   贴纸索引。
     * @param imageResId 缩略图资源。
     */
    public void addItem(int position, int imageResId) {
        // Adding a position that already exists reuses its holder and only swaps the image. The
        // row keeps its place and no second view is inflated.
        StickerItemHolder holder = holders.get(position);
        if (null == holder) {
            holders.put(position, new StickerItemHolder(position, imageResId));
        } else {
            holder.setImage(imageResId);
        }
    }

    /**
     * 新增贴纸项。
     *
     * @param position     贴纸索引。
     * @param previewImage 缩略图路径。
     * @param imageResizer 加载器。
     */
    public void addItem(int position, String previewImage, ImageResizer imageResizer) {
        StickerItemHolder holder = holders.get(position);
        if (null == holder) {
            holders.put(position, new StickerItemHolder(position, previewImage, imageResizer));
        } else {
            holder.loadImage(previewImage, imageResizer);
        }
    }


    /**
     * 设置选中的贴纸项。
     *
     * @param position 贴纸索引。
     * @param fromUser 是否由用户触发。
     */
    public void selectItem(int position, boolean fromUser) {
        // A position with no holder, or a disabled list, leaves the selection, the listener and
        // the scroll position untouched.
        StickerItemHolder holder = holders.get(position);
        if (null != holder && isEnabled()) {
            boolean isSameItem = false;

            if (null != selectedHolder) {
                isSameItem = selectedHolder.getPosition() == position;

                
                // The previous item is unchecked even when it is the same one. The next step
                // checks it again, so reselecting leaves it checked.
                selectedHolder.setChecked(false);
            }

            holder.setChecked(true);

            // Notifies only when the selection moves to a different position, or on reselection if
            // reselectable is set.
            if (null != listener && (!isSameItem || isSameItem && reselectable)) {
                // onItemUnselect receives the previous view and position, or null and -1 when
                // nothing was selected yet. Returning true stops the onItemSelected call, but the
                // checked mark and the selection still move to the new item.
                if (!(listener.onItemUnselect(selectedHolder != null ? selectedHolder.getView() : null,
                        selectedHolder != null ? selectedHolder.getPosition() : -1))) {
                    listener.onItemSelected(holder.getView(), position, fromUser);
                }
            }

            selectedPosition = position;
            selectedHolder = holder;

            // Scrolls just enough to show the whole item plus the container padding: left is the
            // scrollX that aligns the item's left edge, right the scrollX that aligns its right
            // edge. Example: width 200, padding 10, item spanning 300..400, scrollX 0. left 290 is
            // not below 0, and right 400-200+10=210 is above 0, so it scrolls to 210. With scrollX
            // 350 instead, 290 < 350, so it scrolls back to 290.
            int scrollX = getScrollX();
            int left = holder.getItemLeft() - container.getPaddingLeft();
            int right = holder.getItemRight() - getWidth() + container.getPaddingRight();

            if (left < scrollX) {
                smoothScrollTo(left, getScrollY());
            } else if (right > scrollX) {
                smoothScrollTo(right, getScrollY());
            }

        }
    }

    @Override
    public void setOrientation(int orientation) {
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).setOrientation(orientation);
        }
    }

    /**
     * 设置贴纸监听器。
     *
     * @param listener 监听器。
     */
    public void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    private void onItemClick(StickerItemHolder holder) {
        // isRapidClick runs first on every click, so it records the times of accepted clicks. The
        // item is selected when the click is not rapid or when checkable is false.
        if (!isRapidClick() || !checkable) {
            this.selectItem(holder.getPosition(), true);
        }
    }


    /**
     * Reports a click that comes within 1500 ms of the last accepted click. Rapid clicks do not
     * move the timestamp, so the window counts from the last accepted one: clicks at T, T+1000 and
     * T+1600 are accepted, rapid, accepted. A gap of zero or less counts as not rapid.
     */
    private boolean isRapidClick() {
        boolean rapid = false;
        long currentClickTime = System.currentTimeMillis();
        long elapseTime = currentClickTime - lastClickTime;
        if (0 < elapseTime && elapseTime < 1500) {// 上一次点击事件在1500ms之内;
            rapid = true;
        } else {
            lastClickTime = currentClickTime;
        }
        return rapid;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any multi-touch gesture is claimed by the scroll view, so the row under the finger
        // receives a cancel and no item click fires.
        if (ev.getPointerCount() > 1) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Owns one inflated row and its child views. Its position is fixed at creation and is also the
     * key it is stored under.
     */
    @SuppressWarnings("unused")
    private class StickerItemHolder implements Rotatable {
        private int position; 
        private View itemView; 
        private RotateImageView image; 
        private View downLayout; 
        private CircleProgressBarView progressBar; 
        private ImageView stateIcon; 
        private int state = 0; 

        public StickerItemHolder(int position, int resid) {
            bindView(position);

            image.setImageResource(resid);
        }

        public StickerItemHolder(int position, String imagePath, ImageResizer resizer) {
            bindView(position);

            resizer.loadImage(imagePath, image);
        }

        public int getPosition() {
            return position;
        }

        public int getItemLeft() {
            return itemView.getLeft();
        }

        public int getItemRight() {
            return itemView.getRight();
        }

        public View getView() {
            return itemView;
        }

        private void bindView(int position) {
            // Inflated without a parent and then appended to the end of the container, so rows
            // appear in creation order.
            itemView = inflater.inflate(itemLayoutRes, null);
            container.addView(itemView);

            this.position = position;

            image = (RotateImageView) itemView.findViewById(R.id.ivItemImage);

            // The download overlay, progress bar and state icon are looked up once here and
            // toggled only by the outer class's download methods.
            progressBar = (CircleProgressBarView) itemView.findViewById(R.id.down_pbar);
            stateIcon = (ImageView) itemView.findViewById(R.id.down_state);
            downLayout = itemView.findViewById(R.id.down_item_layout);

            itemView.setClickable(true);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(StickerItemHolder.this);
                }
            });


        }

        @Override
        public void setOrientation(int orientation) {
            image.setOrientation(orientation);
        }

        public void setImage(int resid) {
            image.setImageResource(resid);
        }

        public void loadImage(String url, ImageResizer resizer) {
            resizer.loadImage(url, image);
        }

        
        /**
         * The row's ivItemImage must actually be an ExtSquareImageView, or this cast throws
         * ClassCastException.
         */
        public void setChecked(boolean checked) {
            ((ExtSquareImageView) image).setChecked(checked);
        }

    }

    /**
     * 贴纸选择监听器。
     */
    public interface StickerSelectListener {
        /**
         * 选中项改变时回调。
         *
         * @param itemView   选中项视图。
         * @param position   选中项在列表中的索引。
         * @param byUserTrig 标识是否由用户关闭触发。
         */
        void onItemSelected(View itemView, int position, boolean byUserTrig);

        /**
         * 取消前一项選中时回调
         *
         * @param oldItemView   选中项视图。
         * @param oldPosition   选中项在列表中的索引。
         */
        boolean onItemUnselect(View oldItemView, int oldPosition);
    }


    /**
     * 隐藏下载信息，一般下载完成时调用
     *
     * @param position 动态贴纸位置
     **/
    public void setItemDownloaded(int position, boolean ok) {
        // ok hides the whole overlay. Otherwise the overlay shows the state icon, and the progress
        // bar is hidden and reset to 0, the same state resetItemState sets.
        StickerItemHolder holder = holders.get(position);
        if (holder != null) {
            if (ok) {
                holder.downLayout.setVisibility(GONE);
            } else {
                holder.downLayout.setVisibility(VISIBLE);
                holder.stateIcon.setVisibility(VISIBLE);
                holder.progressBar.setVisibility(GONE);
                holder.progressBar.setProgress(0);

            }
        }
    }

    /**
     * 设置条目正在下载中，显示进度条
     **/
    public void setItemDownloading(int position) {
        // Puts the overlay in progress mode: icon hidden, bar visible from 0. setItemProgress sets
        // the same mode, so it also works without this call first.
        StickerItemHolder holder = holders.get(position);
        if (holder != null) {
            holder.downLayout.setVisibility(VISIBLE);

            holder.stateIcon.setVisibility(GONE);
            holder.progressBar.setVisibility(VISIBLE);
            holder.progressBar.setProgress(0);

        }
    }

    /** 设置进度值 */
    public void setItemProgress(int position, int value) {
        StickerItemHolder holder = holders.get(position);
        if (holder != null) {
            holder.downLayout.setVisibility(VISIBLE);

            holder.stateIcon.setVisibility(GONE);
            holder.progressBar.setVisibility(VISIBLE);
            holder.progressBar.setProgress(value);
        }
    }


    /** 设置是否已经下载完*/
    public void hideItemDownload(int position) {
        // Hides only the overlay. The icon and the bar keep their last visibility and progress for
        // the next time the overlay is shown.
        StickerItemHolder holder = holders.get(position);
        if (holder != null) {
            holder.downLayout.setVisibility(GONE);
        }
    }

    /** 恢复到开始下载状态*/
    public void resetItemState(int position) {
        // Returns the item to its not-yet-downloaded look: overlay and icon shown, bar hidden at
        // 0.
        StickerItemHolder holder = holders.get(position);
        if (holder != null && holder.downLayout != null) {
            holder.downLayout.setVisibility(VISIBLE);
            holder.stateIcon.setVisibility(VISIBLE);
            holder.progressBar.setVisibility(GONE);
            holder.progressBar.setProgress(0);

        }
    }

}
