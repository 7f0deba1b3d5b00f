/*
 * Shows a horizontally scrolling strip of selectable items, each inflated from a layout and kept
 * in a SparseArray under a caller-chosen id. setItem adds or updates items in the LinearLayout
 * found in onFinishInflate, so items can only be set after inflation. Direct calls and item clicks
 * both go through selectItem. It swaps the highlighted state, asks the ItemSelectListener whether
 * to notify, and scrolls the item into view. An API level check made once in the constructor picks
 * both the item layouts and how selection is drawn.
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
import android.widget.TextView;

import com.rd.lib.ui.Rotatable;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;

public class HorizontalListViewCamera extends HorizontalScrollView implements Rotatable {
    private LayoutInflater inflater;
    private LinearLayout container;
    private SparseArray<ItemHolder> items;
    private ItemHolder selectedItem;
    private ItemSelectListener itemSelectListener;
    /**
     * Set once from the API level. true picks the record_* layouts, with a checkable image and
     * coloured caption; false picks the camera_* layouts, with a separate selection frame.
     */
    private boolean jellyBeanMr2 = true;
    /**
     * Id of the last selected item, -1 until anything is selected.
     */
    private int selectedId = -1;
    /**
     * When false, selecting the already selected item does not call the listener again.
     */
    private boolean allowReselect = false;
    int itemLayout = R.layout.camera_filter_list_item;
    private int normalTextColor;
    private int selectedTextColor;
    private boolean skipClick = false;

    public HorizontalListViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new SparseArray<ItemHolder>();
        jellyBeanMr2 = CoreUtils.hasJELLY_BEAN_MR2();
        updateItemLayout(true);
        Resources r = context.getResources();
        normalTextColor = r.getColor(R.color.record_menu_txtcolor_n);
        selectedTextColor = r.getColor(R.color.main_orange);
    }

    /**
     * Changes only the layout used for items inflated afterwards; items already in the container
     * keep theirs.
     */
    public void updateItemLayout(boolean isPortrait) {
        if (jellyBeanMr2) {
            if (isPortrait) {
                itemLayout = R.layout.record_filter_list_item;
            } else {
                itemLayout = R.layout.record_filter_list_item_land;
            }
        } else {
            if (isPortrait) {
                itemLayout = R.layout.camera_filter_list_item;
            } else {
                itemLayout = R.layout.camera_filter_list_item_land;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < items.size(); i++) {
            items.valueAt(i).getView().setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        container = (LinearLayout) findViewById(R.id.llfiltersContainer);
    }

    public void clearItems() {
        container.removeAllViews();
        items.clear();
    }

    public void release() {
        clearItems();
        container = null;
        items = null;
        inflater = null;
        selectedItem = null;
        itemSelectListener = null;
    }

    /**
     * Creates an item the first time an id is seen, appending it to the container; otherwise
     * updates its image and caption in place. A repeated id never adds a second view.
     */
    public void setItem(int id, int imageRes, String text) {
        ItemHolder ih = items.get(id);
        if (ih == null) {
            ih = new ItemHolder(id, imageRes);
            items.put(id, ih);
            ih.setCaption(text);
        } else {
            ih.setImageResource(imageRes);
            ih.setCaption(text);
        }
    }

    public void selectItem(int id) {
        selectItem(id, false);
    }

    public void selectItem(int id, boolean callListener) {
        ItemHolder ih = items.get(id);
        if (ih != null && isEnabled()) {
            boolean prevSelected = false;
            if (selectedItem != null) {
                prevSelected = (selectedItem.getId() == id);
                selectedItem.setSelectedState(false);
            }
            ih.setSelectedState(true);

            // The listener hears a newly chosen item, or the same item again only when
            // allowReselect is set. Preselect receives the previous item's view and id, or null
            // and -1 when nothing was selected.
            if (itemSelectListener != null && (!prevSelected || (prevSelected && allowReselect))) {
                // The highlight has already moved, so returning true from onItemPreselect skips
                // only onItemSelected, not the visual selection.
                if (!itemSelectListener.onItemPreselect(
                        selectedItem != null ? selectedItem.getView() : null, selectedItem != null ? selectedItem.getId() : -1)) {
                    itemSelectListener.onItemSelected(ih.getView(), id, callListener);
                }
            }
            selectedId = id;
            selectedItem = ih;

            //scroll to item
            int scroll = getScrollX();
            // Scrolls only as far as needed to show the item plus container padding. Example:
            // width 500, scroll 0, item spanning 450 to 550, paddings 10: leftBound 440 is not
            // left of the scroll, but rightBound 60 is past it, so the strip scrolls to 60.
            int leftBound = ih.getItemLeft() - container.getPaddingLeft();
            int rightBound = ih.getItemRight() - getWidth() + container.getPaddingRight();
            if (leftBound < scroll) {
                smoothScrollTo(leftBound, getScrollY());
            } else if (rightBound > scroll) {
                smoothScrollTo(rightBound, getScrollY());
            }
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    @Override
    public void setOrientation(int orientation) {
        for (int i = 0; i < items.size(); i++) {
            items.valueAt(i).setOrientation(orientation);
        }
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public interface ItemSelectListener {
        boolean onItemPreselect(View itemView, int itemId); //returns true if should cancel selection

        void onItemSelected(View itemView, int itemId, boolean callListener);
    }

    private void onItemClick(ItemHolder ih) {
        // checkRecentClick runs first on every click, so its timer stays current even while
        // skipClick is false and every click is accepted.
        if (!checkRecentClick() || !skipClick) {//repeated clicks within 1.5s are ignored when skipClick is set
            selectItem(ih.getId(), true);
        }
    }

    private long lastCheckTime;

    /**
     * Returns true for a click less than 1.5 s after the last recorded time. Only clicks that
     * return false record a time, so the window runs from the first click of a burst: clicks at 0,
     * 1000 and 1600 ms give false, true, false. A zero or negative delta counts as not recent.
     */
    private boolean checkRecentClick() {
        long curTime = System.currentTimeMillis();
        long deltaTime = curTime - lastCheckTime;
        boolean ret;
        if (0 < deltaTime && deltaTime < 1500) {
            ret = true;
        } else {
            lastCheckTime = curTime;
            ret = false;
        }
        return ret;
    }

    private class ItemHolder implements Rotatable {
        private int id;
        private View itemView;
        private RotateImageView imageView;
        private TextView captionView;
        private ImageView selectedFrame;

        private int position = 0;

        public ItemHolder(int id, int imageRes) {
            inflate(id);
            imageView.setImageResource(imageRes);
        }

        public int getId() {
            return id;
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

        private void inflate(int id) {
            // Inflated with no parent, so the layout root's layout_ attributes are not applied.
            // itemLayout is read at this moment.
            itemView = inflater.inflate(itemLayout, null);
            container.addView(itemView);
            this.id = id;
            if (jellyBeanMr2) {
                imageView = (RotateImageView) itemView.findViewById(R.id.ivItemImage);
                captionView = (TextView) itemView.findViewById(R.id.tvItemCaption);
            } else {
                imageView = (RotateImageView) itemView.findViewById(R.id.ivItemImage);
                imageView.setFitCenterSizeMode(false);
                selectedFrame = (ImageView) itemView.findViewById(R.id.ivSelectedFrame);
            }
            captionView = (TextView) itemView.findViewById(R.id.tvItemCaption);

            itemView.setClickable(true);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(ItemHolder.this);
                }
            });
            if (!jellyBeanMr2) {
                selectedFrame.setImageResource(R.drawable.normal_item_selected);
            }
        }

        @Override
        public void setOrientation(int orientation) {
            // instanceof is false for null, so where selectedFrame was never looked up, only the
            // image rotates.
            if (selectedFrame instanceof Rotatable)
                ((Rotatable) selectedFrame).setOrientation(orientation);
            imageView.setOrientation(orientation);
        }

        public void setImageResource(int imageRes) {
            imageView.setImageResource(imageRes);
        }

        public void setCaption(String text) {
            if (captionView != null) {
                captionView.setText(text);
            }
        }

        public void setSelectedState(boolean selected) {
            if (jellyBeanMr2) {
                ((ExtCircleImageView) imageView).setChecked(selected);
                captionView.setTextColor(selected ? selectedTextColor : normalTextColor);
            } else {
                selectedFrame.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }

        }


    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The strip takes multi-finger gestures itself, so item views never receive them as
        // clicks.
        if (ev.getPointerCount() > 1) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
