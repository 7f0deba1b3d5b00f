/*
 * Shows filters as a horizontal strip of circular thumbnails with captions, one selected at a
 * time, with download progress drawn on each thumbnail. Holders are kept in a SparseArray by
 * position and append their row to the container found in onFinishInflate, so rows appear in the
 * order positions are first added. selectItem moves the checked mark and the caption highlight,
 * calls the listener and scrolls the item into view. Taps reach it through onItemClick, optionally
 * debounced. After disableZeroItem, item 0 never looks checked, and choosing it leaves the
 * previous item highlighted.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.cache.ImageResizer;
import com.rd.lib.ui.Rotatable;
import com.rd.veuisdk.R;

public class HorizontalListViewMV extends HorizontalScrollView implements Rotatable {
    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * Maps position to holder. An unknown position returns null, and every public method then does
     * nothing.
     */
    private SparseArray<FilterItemHolder> holders;

    private FilterItemHolder selectedHolder;
    private int selectedPosition = -1;
    /**
     * Set through setReselectable. When true, selecting the item that is already selected notifies
     * the listener again.
     */
    private boolean reselectable = false;

    private FilterSelectListener listener;

    private int itemLayoutRes = R.layout.filter_list_item;

    private int normalTextColor;
    private int selectedTextColor;
    
    private long lastClickTime;
    
    /**
     * While false, onItemClick skips isRapidClick entirely, so lastClickTime is not updated.
     */
    private boolean debounceClicks = false;

    
    private boolean showChecked = false;

    
    /**
     * Set once by disableZeroItem and never cleared. It is read by selectItem and by
     * FilterItemHolder.setChecked.
     */
    private boolean zeroItemDisabled = false;

    /**
     * 构造函数。
     *
     * @param context 上下文。
     * @param attrs   属性集合。
     */
    public HorizontalListViewMV(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders = new SparseArray<FilterItemHolder>();

        // Holders inflate this layout. It must contain an ExtCircleImageView ivItemImage and a
        // TextView tvItemCaption for the casts in bindView.
        itemLayoutRes = R.layout.filter_list_item;

        Resources res = context.getResources();
        normalTextColor = res.getColor(R.color.borderline_color);
        selectedTextColor = res.getColor(R.color.main_orange);
    }

    /**
     * 忽略短时间内重复点击事件
     **/
    public void setDebounceClicks(boolean value) {
        debounceClicks = value;
    }

    /**
     * @link View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        
        // Item views are disabled too, so taps stop. selectItem also does nothing while the list
        // is disabled.
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).getView().setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * 设置是否可重选。该属性为true时，对选中项多次选择会触发通知事件。
     *
     * @param value 是否可重选。
     */
    public void setReselectable(boolean value) {
        reselectable = value;
    }

    @Override
    protected void onFinishInflate() {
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
        clear();
        container = null;
        holders = null;
        inflater = null;
        selectedHolder = null;
        listener = null;
    }

    /**
     * 新增滤镜项。
     *
     * @param position   滤镜索引。
     * @param imageResId 缩略图资源。
     * @param caption    名称。
     */
    public void addItem(int position, int imageResId, String caption) {
        // Reusing a position updates its image and caption in place, and the row keeps its slot in
        // the container.
        FilterItemHolder holder = holders.get(position);
        if (null == holder) {
            FilterItemHolder newHolder = new FilterItemHolder(position, imageResId);
            holders.put(position, newHolder);
            newHolder.setCaption(caption);
        } else {
            holder.setImage(imageResId);
            holder.setCaption(caption);
        }
    }

    /**
     * 新增滤镜项。
     *
     * @param position     滤镜索引。
     * @param previewImage 缩略图路径。
     * @param caption      名称。
     * @param imageResizer 加载器。
     */
    public void addItem(int position, String previewImage, String caption, ImageResizer imageResizer) {
        FilterItemHolder holder = holders.get(position);
        if (null == holder) {
            FilterItemHolder newHolder = new FilterItemHolder(position, previewImage, imageResizer);
            holders.put(position, newHolder);
            newHolder.setCaption(caption);
        } else {
            holder.loadImage(previewImage, imageResizer);
            holder.setCaption(caption);
        }
    }

    /**
     * 设置选中的滤镜项。
     *
     * @param position 滤镜索引。
     */
    public void selectItem(int position) {
        selectItem(position, false);
    }

    /**
     * 取消选中的滤镜项.
     *
     * @param position 滤镜索引。
     */
    public void deselectItem(int position) {
        // Clears only the look of this one item: image unchecked and caption back to the normal
        // color. selectedHolder may still point at it, so selecting it again counts as reselecting
        // and notifies only if reselectable is set.
        FilterItemHolder holder = holders.get(position);
        if (null != holder) {
            holder.setChecked(false);

            holder.caption.setTextColor(normalTextColor);
        }
    }

    /**
     * 设置选中的滤镜项。
     *
     * @param position 滤镜索引。
     * @param fromUser 是否由用户触发。
     */
    public void selectItem(int position, boolean fromUser) {
        FilterItemHolder holder = holders.get(position);
        if (null != holder && isEnabled()) {
            boolean isSameItem = false;
            boolean keepSelection = false;

            if (null != selectedHolder) {
                isSameItem = selectedHolder.getPosition() == position;
                // keepSelection holds only when item 0 is chosen under zeroItemDisabled while some
                // item is already selected. With nothing selected, item 0 becomes selectedHolder
                // as usual.
                keepSelection = position == 0 && zeroItemDisabled;

                // With keepSelection set, the old item stays checked and keeps its highlighted
                // caption.
                if (!keepSelection) {
                    selectedHolder.setChecked(false);

                    selectedHolder.caption.setTextColor(normalTextColor);
                }
            }

            // For item 0 under zeroItemDisabled, the image stays unchecked, because
            // FilterItemHolder.setChecked forces false.
            holder.setChecked(true);
            // Captured before selectedHolder is reassigned, so onItemUnselect receives the
            // previously selected item rather than the new one.
            FilterItemHolder oldHolder = selectedHolder;
            if (!keepSelection) {
                selectedHolder = holder;

                selectedHolder.caption.setTextColor(selectedTextColor);
            }

            // Example with zeroItemDisabled, item 3 selected, then 0 chosen: item 3 stays checked
            // and highlighted, and isSameItem is false. onItemUnselect gets item 3, and unless it
            // returns true, onItemSelected gets item 0. A true return only stops onItemSelected,
            // because the visual change has already happened.
            if (null != listener && (!isSameItem || isSameItem && reselectable)) {
                if (!(listener.onItemUnselect(oldHolder != null ? oldHolder.getView() : null,
                        oldHolder != null ? oldHolder.getPosition() : -1))) {
                    listener.onItemSelected(holder.getView(), position, fromUser);
                }
            }

            // Updated even when keepSelection keeps the old holder. selectedPosition can then be 0
            // while selectedHolder is another item, and setCaption(String) follows
            // selectedPosition.
            selectedPosition = position;

            // Scrolls the smallest distance that shows the item with the container padding. For
            // width 200, padding 10 and an item at 300..400 with scrollX 0, right is 210, so the
            // list scrolls to 210.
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

    /**
     * 设置选中项的名称。
     *
     * @param caption 名称。
     */
    public void setCaption(String caption) {
        // Before any selection, selectedPosition is -1, which has no holder, so the call does
        // nothing.
        setCaption(selectedPosition, caption);
    }

    /**
     * 设置指定索引项的名称。
     *
     * @param caption 名称。
     * @param index   索引。
     */
    public void setCaption(int index, String caption) {
        FilterItemHolder holder = holders.get(index, null);
        if (null != holder) {
            holder.caption.setText(caption);
        }
    }

    /**
     * 设置列表项。
     *
     * @param position    滤镜索引。
     * @param imageResId  图片资源。
     * @param captionResId 标题资源。
     */
    public void setItemContent(int position, int imageResId, int captionResId) {
        // Replaces the image and caption from resources. When showChecked is set, the image is
        // also marked checked.
        FilterItemHolder holder = holders.get(position, null);
        if (null != holder) {
            if (showChecked) {
                holder.image.setChecked(true);
            }
            holder.image.setImageResource(imageResId);
            holder.caption.setText(captionResId);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).setOrientation(orientation);
        }
    }

    /**
     * 设置滤镜监听器。
     *
     * @param listener 监听器。
     */
    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    private void onItemClick(FilterItemHolder holder) {
        // Debounces only when debounceClicks is on. A click then counts as rapid and is dropped
        // when it comes within 10 ms of the last accepted click.
        if (!debounceClicks || !isRapidClick()) {
            selectItem(holder.getPosition(), true);
        }
    }

    
    /**
     * Rapid clicks do not refresh lastClickTime, so the 10 ms window runs from the last accepted
     * click. A gap of zero or less counts as not rapid.
     */
    private boolean isRapidClick() {
        boolean rapid = false;
        long currentClickTime = System.currentTimeMillis();
        long elapseTime = currentClickTime - lastClickTime;
        if (0 < elapseTime && elapseTime < 10) {// 上一次点击事件在10ms之内;
            rapid = true;
        } else {
            lastClickTime = currentClickTime;
        }
        return rapid;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Two or more pointers hand the gesture to the scroll view, so no item row gets a click
        // from it.
        if (ev.getPointerCount() > 1) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 滤镜项子控件视图容器类。
     */
    @SuppressWarnings("unused")
    private class FilterItemHolder implements Rotatable {

        private int position; 
        private View itemView; 
        private ExtCircleImageView image; 
        private TextView caption; 
        private int state = 0; 

        public FilterItemHolder(int position, int resid) {
            bindView(position);

            image.setImageResource(resid);
        }

        public FilterItemHolder(int position, String imagePath, ImageResizer resizer) {
            bindView(position);

            resizer.loadImage(imagePath, image);
        }


        /**
         * 返回滤镜索引。
         */
        public int getPosition() {
            return position;
        }

        /**
         * 返回滤镜项左边界。
         */
        public int getItemLeft() {
            return itemView.getLeft();
        }

        /**
         * 返回滤镜项右边界。
         */
        public int getItemRight() {
            return itemView.getRight();
        }

        /**
         * 返回滤镜项容器视图控件。
         */
        public View getView() {
            return itemView;
        }

        private void bindView(int position) {
            itemView = inflater.inflate(itemLayoutRes, null);
            container.addView(itemView);

            this.position = position;

            image = (ExtCircleImageView) itemView.findViewById(R.id.ivItemImage);
            // The border width comes from a dimension resource and is truncated to whole pixels.
            image.setBorderWidth((int) getResources().getDimension(R.dimen.circlebuttonborderwidth));

            caption = (TextView) itemView.findViewById(R.id.tvItemCaption);

            itemView.setClickable(true);
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClick(FilterItemHolder.this);
                }
            });

            // Gives item 0 a default image. The resource constructor then overwrites it with
            // resid, while the path constructor hands the view to the resizer.
            if (this.position == 0) {
                image.setImageResource(R.drawable.none_filter_p);
            }
        }

        @Override
        public void setOrientation(int orientation) {
            image.setOrientation(orientation);
        }

        /**
         * 设置图片。
         *
         * @param resid 图片资源。
         */
        public void setImage(int resid) {
            image.setImageResource(resid);
        }

        /**
         * 加载图片。
         *
         * @param url     图片路径。
         * @param resizer 加载器。
         */
        public void loadImage(String url, ImageResizer resizer) {
            resizer.loadImage(url, image);
        }

        /**
         * 设置名称。
         */
        public void setCaption(String val) {
            if (null != caption) {
                caption.setText(val);
            }
        }

        /**
         * 设置选中状态。
         */
        public void setChecked(boolean val) {
            // Under zeroItemDisabled, item 0 is always shown unchecked, whatever value is passed.
            if (zeroItemDisabled && position == 0) {
                image.setChecked(false);
            } else {
                image.setChecked(val);
            }
        }

    }

    /**
     * 滤镜选择监听器。
     */
    public interface FilterSelectListener {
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
         * @param oldItemView  选中项视图。
         * @param oldPosition  选中项在列表中的索引。
         */
        boolean onItemUnselect(View oldItemView, int oldPosition);
    }


    /** 设置是否下载完成 */
    public void setItemFinished(int position, boolean finished) {
        FilterItemHolder holder = holders.get(position);
        if (holder != null) {
            // An unfinished download resets progress to 0. Either way the caption returns to the
            // normal color, which also removes a selection highlight.
            if (!finished) {
                holder.image.setProgress(0);
            }
            holder.caption.setTextColor(normalTextColor);
        }
    }

    /** 高亮显示文字 */
    public void highlightItem(int position) {
        // Colors only the caption. The checked state and selectedHolder stay as they were.
        FilterItemHolder holder = holders.get(position);
        if (holder != null) {
            holder.caption.setTextColor(selectedTextColor);
        }
    }

    /** 显示正在下载状态 */
    public void setItemProgressStart(int position) {
        FilterItemHolder holder = holders.get(position);
        if (holder != null) {
            if (holder.image != null) {
                // Starts progress at 1 rather than 0. completeItemProgress later sets 100, and
                // clearItemProgress returns it to 0.
                holder.image.setProgress(1);
            }
        }
    }

    /** 设置进度值 */
    public void setItemProgress(int position, int value) {
        FilterItemHolder holder = holders.get(position);
        if (holder != null) {
            if (holder.image != null) {
                holder.image.setProgress(value);
            }
        }
    }

    /** 显示下载完成状态 */
    public void completeItemProgress(int position) {
        FilterItemHolder holder = holders.get(position);
        if (holder != null) {
            if (holder != null) {
                if (holder.image != null) {
                    holder.image.setProgress(100);
                }
            }
        }
    }

    /** 恢复到开始下载状态*/
    public void clearItemProgress(int position) {
        FilterItemHolder holder = holders.get(position);
        if (holder != null) {
            if (holder.image != null) {
                holder.image.setProgress(0);
            }
        }
    }

    /** 恢复到未选择状态*/
    public void resetItem(int position) {
        FilterItemHolder holder = holders.get(position);
        if (holder != null) {
            // Same as deselectItem on this position. selectedHolder is not cleared.
            deselectItem(holder.getPosition());
        }
    }

    /** 第0项不再显示选中状态，选中它时保留原选中项 */
    public void disableZeroItem() {
        // An item 0 that is already checked stays so until its next setChecked call.
        zeroItemDisabled = true;
    }
}
