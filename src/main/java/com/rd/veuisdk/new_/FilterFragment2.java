/*
 * Shows filter thumbnails as a one-row grid split into tabbed groups, and passes the tapped
 * filter's id to the hosting activity. onAttach keeps the activity as context and EditorCallback,
 * onCreate fills groups through createViews, and onCreateView binds the first group through
 * setupViews, so the groups must exist before the view is built. Switching radio tabs swaps the
 * adapter's list and resizes the grid. Tapping a thumbnail resets the selected flags in every
 * group, calls applyFilter, and redraws. The selected flags live on the FilterItem objects
 * themselves, so they persist across tab switches.
 */
package com.rd.veuisdk.new_;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.utils.SizeConfig;
import com.rd.veuisdk.model.EditModel;
import com.rd.veuisdk.model.EffectController;
import com.rd.veuisdk.EditorCallback;
import com.rd.veuisdk.ui.ExtCircleImageView;

import java.util.ArrayList;

/*滤镜*/
@SuppressLint("ValidFragment")
public class FilterFragment2 extends BaseFragment  {

    /**
     * Last effect id handed to the callback, after applyFilter's remapping; being static, it is
     * shared by every instance of this fragment and outlives any one of them.
     */
    public static int selectedEffect = 0;
    /**
     * One list per radio tab, indexed by the tag that checkListener works out, so the order in
     * which createViews adds groups must match the tab order. In the normal set, each group starts
     * with the same id 0 entry.
     */
    private ArrayList<ArrayList<FilterItem>> groups = new ArrayList<ArrayList<FilterItem>>();
    private FilterAdapter adapter;
    private Context context;
    private GridView gridView;
    /**
     * Chooses the single special group in createViews and hides the tabs in setupViews; both
     * constructors leave it false.
     */
    private boolean special;
    private EffectController effectController;
    private EditorCallback callback;
    /**
     * Filled only when fullList is true: a new id 0 entry followed by every group's items after
     * index 0, the latter being the same objects as in groups, so their selected flags are shared.
     */
    private ArrayList<FilterItem> allItems;
    /**
     * When false, setupViews adds 15dp of top padding above the grid; when true, createViews also
     * builds allItems.
     */
    private boolean fullList;
    private RadioGroup radioGroup;
    private int checkedId = 0;
    /**
     * Gates both list building in onCreate and view setup in onCreateView; both constructors set
     * it to true.
     */
    private boolean thisLayout = false;

    //正常滤镜
    public FilterFragment2() {
        // The system recreates the fragment through this constructor, so it sets up its grid too.
        this.special = false;
        this.thisLayout = true;
    }

    //全模式滤镜
    public FilterFragment2(boolean fullList) {
        // Only the full-list flag is set here, so special keeps its default of false.
        this.fullList = fullList;
        this.thisLayout = true;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // The cast throws ClassCastException if the host activity does not implement
        // EditorCallback; applyFilter depends on this reference.
        this.callback = (EditorCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the lists needs getString, which works here because onAttach has already run.
        if (thisLayout) {
            createViews();
            title = getString(R.string.filter);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters declared on the root element are not
        // applied here.
        rootView = inflater.inflate(R.layout.fragment_video_edit_filter,
                null);

        // setupViews reads groups.get(0), which only exists if onCreate ran createViews under the
        // same flag.
        if (thisLayout) {
            setupViews(rootView);
        }
        return rootView;
    }

    /**
     * 只有在普通模式下才会执行：调用该方法的逻辑为thisLayout=true
     *
     * @param view
     */
    private void setupViews(View view) {
        // The edit model gets SizeConfig.thumbnailSize for both dimensions before the grid is built.
        EditModel.getInstance(getActivity()).setSize(
                SizeConfig.thumbnailSize, SizeConfig.thumbnailSize);

        gridView = (GridView) view.findViewById(R.id.gvFliter);
        // In the compact mode the item strip gets 15dp of top padding, converted to pixels.
        if (!fullList) {
            view.findViewById(R.id.hsvFilterItem).setPadding(0, CoreUtils.dpToPixel(15.0F), 0, 0);
        }

        radioGroup = (RadioGroup) view.findViewById(R.id.rgFliter);
        // In the special mode there is only one group, so the tabs are hidden and given no
        // listener; INVISIBLE keeps their space in the layout.
        if (special) {
            radioGroup.setVisibility(View.INVISIBLE);
            radioGroup.setEnabled(false);
            View viewMidLine = view.findViewById(R.id.viewMidLine);
            if (viewMidLine != null) {
                viewMidLine.setVisibility(View.INVISIBLE);
            }
        } else {
            radioGroup.setOnCheckedChangeListener(checkListener);
            radioGroup.setVisibility(View.VISIBLE);
        }

        // The adapter must be created here, after attach, because its constructor reads colours
        // through getResources.
        adapter = new FilterAdapter();
        adapter.setItems(groups.get(0));
        setColumns(groups.get(0).size());
        gridView.setAdapter(adapter);


        // Marks every item whose id equals the editor's current filter before the grid draws, so
        // the existing choice appears highlighted on the first tab and on any other tab holding
        // that id.
        markSelected(VideoEditActivity.currentFilterId);
    }

    /**
     * Sizes the grid so that all size items sit in one row. For size 7 at density 2.0, each column
     * is 65*2=130px and the width is 7*65*2 + 7*5 + 10*2 = 910 + 35 + 20 = 965px. The 5px spacing
     * is not scaled by density, while the 10 padding is.
     */
    private void setColumns(int size) {
        int perWidth = 65;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;// 屏幕分辨率（0.75 / 1.0 / 1.5）
        int paddingLREx = 10, gridItemWidthEx = 5;
        int gridItemWidth = (int) (perWidth * scale);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (size * perWidth * scale + size * gridItemWidthEx
                        + paddingLREx * scale),
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(gridItemWidth);
        gridView.setHorizontalSpacing(gridItemWidthEx);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
    }

    /**
     * Sets selected on every item in every group, not only the visible one: true where effectId
     * matches and false elsewhere. Id 0 is the first entry in each normal group, so choosing it
     * marks all of those entries; an id found nowhere clears every flag. It does not redraw, so
     * callers must notify the adapter.
     */
    public void markSelected(int filterId) {
        for (ArrayList<FilterItem> arr : groups) {
            for (FilterItem item : arr) {
                if (item.effectId == filterId) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
            }
        }
    }

    /**
     * 选中RadioButton
     */
    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Maps the checked button to a group index; an unrecognised id keeps tag 0 and shows
            // the first group.
            int tag = 0;
            if (checkedId == R.id.rbFliterWuCha) {

                tag = 0;
            } else if (checkedId == R.id.rbFliterGeTe) {

                tag = 1;

            } else if (checkedId == R.id.rbFliterLemo) {

                tag = 2;
            } else if (checkedId == R.id.rbFliterLengdiao) {

                tag = 3;
            } else if (checkedId == R.id.rbFliterBomo) {

                tag = 4;
            } else if (checkedId == R.id.rbFliterYese) {

                tag = 5;
            } else if (checkedId == R.id.rbFliterHuaijiu) {

                tag = 6;
            }

            FilterFragment2.this.checkedId = checkedId;

            // Swapping the list alone changes only the data; setColumns is also needed, because
            // the column count and grid width were sized for the previous group's length.
            adapter.setItems(groups.get(tag));
            setColumns(groups.get(tag).size());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One thumbnail entry: drawable, label text and the effect id passed to applyFilter; selected
     * is changed only through markSelected.
     */
    private class FilterItem {
        int iconRes;
        String label;
        int effectId;
        boolean selected = false;

        FilterItem(int iconRes, String label, int effectId) {
            this.iconRes = iconRes;
            this.label = label;
            this.effectId = effectId;
        }
    }

    private class FilterAdapter extends BaseAdapter {

        ArrayList<FilterItem> items;
        private int unselectedColor;
        private int selectedColor;

        /**
         * Colours are resolved once here and reused for every bound row.
         */
        public FilterAdapter() {
            Resources res = getResources();
            unselectedColor = res.getColor(R.color.transparent_white);
            selectedColor = res.getColor(R.color.main_orange);
        }

        /**
         * Keeps the given list by reference rather than copying it, so selected flags changed in
         * groups show on the next redraw.
         */
        public void setItems(ArrayList<FilterItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Throws NullPointerException if called before setItems; setupViews sets the list
            // before attaching the adapter to the grid.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, so everything below is rebound each time, including a fresh
            // click listener that captures this position's item.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.rdveuisdk_horizontal_fliter_item, null);
            }

            final FilterItem item = items.get(position);

            ExtCircleImageView ivFliter = (ExtCircleImageView) convertView.findViewById(R.id.ivFliter);
            // Order on click: update the flags across all groups, send the id out, then redraw so
            // the highlight moves.
            ivFliter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    markSelected(item.effectId);
                    applyFilter(item.effectId);
                    FilterAdapter.this.notifyDataSetChanged();
                }
            });

            TextView tvFliter = (TextView) convertView.findViewById(R.id.tvFliter);

            ivFliter.setChecked(item.selected);

            // The label colour follows the same flag as the image's checked state.
            if (item.selected) {
                tvFliter.setTextColor(selectedColor);
            } else {
                tvFliter.setTextColor(unselectedColor);
            }
            ivFliter.setImageResource(item.iconRes);
            tvFliter.setText(item.label);

            return convertView;
        }
    }

    /**
     * Builds the tab groups with labels from getString. It only appends, so each call adds its
     * groups after any already present.
     */
    private void createViews() {
        if (special) {
            ArrayList<FilterItem> items = new ArrayList<FilterItem>();
            items.add(new FilterItem(R.drawable.sp_filter_01, getString(R.string.sp_filter_1), 0));
            items.add(new FilterItem(R.drawable.sp_filter_02, getString(R.string.sp_filter_2), 40));
            items.add(new FilterItem(R.drawable.sp_filter_03, getString(R.string.sp_filter_3), 41));
            items.add(new FilterItem(R.drawable.sp_filter_04, getString(R.string.sp_filter_4), 42));
            items.add(new FilterItem(R.drawable.sp_filter_05, getString(R.string.sp_filter_5), 43));
            items.add(new FilterItem(R.drawable.sp_filter_06, getString(R.string.sp_filter_6), 44));
            items.add(new FilterItem(R.drawable.sp_filter_07, getString(R.string.sp_filter_7), 45));
            items.add(new FilterItem(R.drawable.sp_filter_08, getString(R.string.sp_filter_8), 46));
            items.add(new FilterItem(R.drawable.sp_filter_09, getString(R.string.sp_filter_9), 47));
            groups.add(items);
        } else {

            // Seven normal groups, tags 0 to 6; each opens with the id 0 entry and continues with
            // a run of consecutive ids, together covering 5 to 38.
            ArrayList<FilterItem> items = new ArrayList<FilterItem>();
            items.add(new FilterItem(R.drawable.camera_effect_0, getString(R.string.filter_1_0), 0));
            items.add(new FilterItem(R.drawable.camera_effect_5, getString(R.string.filter_1_5), 5));
            items.add(new FilterItem(R.drawable.camera_effect_6, getString(R.string.filter_1_6), 6));
            items.add(new FilterItem(R.drawable.camera_effect_7, getString(R.string.filter_1_7), 7));
            items.add(new FilterItem(R.drawable.camera_effect_8, getString(R.string.filter_1_8), 8));
            items.add(new FilterItem(R.drawable.camera_effect_9, getString(R.string.filter_1_9), 9));
            items.add(new FilterItem(R.drawable.camera_effect_10, getString(R.string.filter_1_10), 10));
            groups.add(items);

            items = new ArrayList<FilterItem>();
            items.add(new FilterItem(R.drawable.camera_effect_0, getString(R.string.filter_1_0), 0));
            items.add(new FilterItem(R.drawable.camera_effect_11, getString(R.string.filter_1_11), 11));
            items.add(new FilterItem(R.drawable.camera_effect_12, getString(R.string.filter_1_12), 12));
            items.add(new FilterItem(R.drawable.camera_effect_13, getString(R.string.filter_1_13), 13));
            items.add(new FilterItem(R.drawable.camera_effect_14, getString(R.string.filter_1_14), 14));
            groups.add(items);

            items = new ArrayList<FilterItem>();
            items.add(new FilterItem(R.drawable.camera_effect_0, getString(R.string.filter_1_0), 0));
            items.add(new FilterItem(R.drawable.camera_effect_15, getString(R.string.filter_1_15), 15));
            items.add(new FilterItem(R.drawable.camera_effect_16, getString(R.string.filter_1_16), 16));
            items.add(new FilterItem(R.drawable.camera_effect_17, getString(R.string.filter_1_17), 17));
            items.add(new FilterItem(R.drawable.camera_effect_18, getString(R.string.filter_1_18), 18));
            items.add(new FilterItem(R.drawable.camera_effect_19, getString(R.string.filter_1_19), 19));
            items.add(new FilterItem(R.drawable.camera_effect_20, getString(R.string.filter_1_20), 20));
            items.add(new FilterItem(R.drawable.camera_effect_21, getString(R.string.filter_1_21), 21));
            groups.add(items);

            items = new ArrayList<FilterItem>();
            items.add(new FilterItem(R.drawable.camera_effect_0, getString(R.string.filter_1_0), 0));
            items.add(new FilterItem(R.drawable.camera_effect_22, getString(R.string.filter_1_22), 22));
            items.add(new FilterItem(R.drawable.camera_effect_23, getString(R.string.filter_1_23), 23));
            items.add(new FilterItem(R.drawable.camera_effect_24, getString(R.string.filter_1_24), 24));
            items.add(new FilterItem(R.drawable.camera_effect_25, getString(R.string.filter_1_25), 25));
            items.add(new FilterItem(R.drawable.camera_effect_26, getString(R.string.filter_1_26), 26));
            groups.add(items);

            items = new ArrayList<FilterItem>();
            items.add(new FilterItem(R.drawable.camera_effect_0, getString(R.string.filter_1_0), 0));
            items.add(new FilterItem(R.drawable.camera_effect_27, getString(R.string.filter_1_27), 27));
            items.add(new FilterItem(R.drawable.camera_effect_28, getString(R.string.filter_1_28), 28));
            items.add(new FilterItem(R.drawable.camera_effect_29, getString(R.string.filter_1_29), 29));
            items.add(new FilterItem(R.drawable.camera_effect_30, getString(R.string.filter_1_30), 30));
            items.add(new FilterItem(R.drawable.camera_effect_31, getString(R.string.filter_1_31), 31));
            items.add(new FilterItem(R.drawable.camera_effect_32, getString(R.string.filter_1_32), 32));
            groups.add(items);

            items = new ArrayList<FilterItem>();
            items.add(new FilterItem(R.drawable.camera_effect_0, getString(R.string.filter_1_0), 0));
            items.add(new FilterItem(R.drawable.camera_effect_33, getString(R.string.filter_1_33), 33));
            items.add(new FilterItem(R.drawable.camera_effect_34, getString(R.string.filter_1_34), 34));
            items.add(new FilterItem(R.drawable.camera_effect_35, getString(R.string.filter_1_35), 35));
            items.add(new FilterItem(R.drawable.camera_effect_36, getString(R.string.filter_1_36), 36));
            items.add(new FilterItem(R.drawable.camera_effect_37, getString(R.string.filter_1_37), 37));
            groups.add(items);

            items = new ArrayList<FilterItem>();
            items.add(new FilterItem(R.drawable.camera_effect_0, getString(R.string.filter_1_0), 0));
            items.add(new FilterItem(R.drawable.camera_effect_38, getString(R.string.filter_1_38), 38));
            groups.add(items);
        }

        if (fullList) {
            allItems = new ArrayList<FilterItem>();
            allItems.add(new FilterItem(R.drawable.camera_effect_0, getString(R.string.filter_1_0), 0));
            // Starts at index 1 of each group to skip its leading id 0 entry, which the single
            // entry added above stands in for.
            for (ArrayList<FilterItem> arr : groups)
                for (int i = 1; i < arr.size(); i++)
                    allItems.add(arr.get(i));
        }
    }

    /**
     * Ids 40 and 41 are sent as 1 and 2, and every other id goes through unchanged, so 5 stays 5.
     * The result is stored in selectedEffect before the callback, so the static holds what was
     * sent.
     */
    private void applyFilter(int effectId) {

        if (effectId == 40) {
            effectId = 1;
        } else if (effectId == 41) {
            effectId = 2;
        }
        selectedEffect = effectId;
        callback.changeFilter(selectedEffect);
        // effectController is refreshed only when it is non-null; otherwise the callback alone
        // carries the change.
        if (effectController != null) {
            effectController.refresh();
        }
    }

}
