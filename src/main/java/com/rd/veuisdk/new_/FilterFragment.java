/*
 * Shows ten filter choices and passes the chosen filter code to the host activity. Each tap
 * unchecks every icon and resets every label colour, then highlights only the tapped option. It
 * maps that option's container id to a filter code, stores the code in the static selectedFilter
 * and forwards it through the EditorCallback taken from the activity in onAttach. lastClickedView
 * remembers the last tapped container, so onActivityCreated can replay that tap after the view is
 * rebuilt.
 */
package com.rd.veuisdk.new_;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.veuisdk.EditorCallback;
import com.rd.veuisdk.R;
import com.rd.veuisdk.ui.ExtCircleImageView;

/**
 * sp filter
 */
public class FilterFragment extends BaseFragment {

    /**
     * Static, so every instance shares it and it outlives the fragment. It starts at 40, which is
     * the code the click listener gives the first option.
     */
    public static int selectedFilter = 40;// 当前选中的filter

    /**
     * Set only in onAttach. selectFilter uses it, so no filter can be chosen before the fragment
     * is attached.
     */
    private EditorCallback callback;// 事件回调

    private ExtCircleImageView filterIcon1;// 滤镜效果1Iv
    private ExtCircleImageView filterIcon2;// 滤镜效果2Iv
    private ExtCircleImageView filterIcon3;// 滤镜效果3Iv
    private ExtCircleImageView filterIcon4;// 滤镜效果4Iv
    private ExtCircleImageView filterIcon5;// 滤镜效果5Iv
    private ExtCircleImageView filterIcon6;// 滤镜效果6Iv
    private ExtCircleImageView filterIcon7;// 滤镜效果7Iv
    private ExtCircleImageView filterIcon8;// 滤镜效果8Iv
    private ExtCircleImageView filterIcon9;// 滤镜效果9Iv
    private ExtCircleImageView filterIcon10;// 滤镜效果10Iv

    /**
     * The container passed to the click listener on its last run. Only its id is read later, so
     * restoreSelection still picks the right option after the views are inflated again.
     */
    private View lastClickedView;

    private TextView filterLabel1;
    private TextView filterLabel2;
    private TextView filterLabel3;
    private TextView filterLabel4;
    private TextView filterLabel5;
    private TextView filterLabel6;
    private TextView filterLabel7;
    private TextView filterLabel8;
    private TextView filterLabel9;
    private TextView filterLabel10;

    /**
     * Both stay 0 until findViews reads them from resources. If resources are unavailable there,
     * labels are coloured with 0.
     */
    private int normalColor = 0;
    private int selectedColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement EditorCallback, or this cast throws ClassCastException.
        callback = (EditorCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only when none is kept. onDestroyView clears rootView, so the next
        // call builds it again and rebinds every field.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sp_filter_container, null);

            // Must run before a click can reach filterClickListener, which reads every icon, label
            // and colour field.
            findViews();

            // Listeners go on the container layouts, not the icons, because filterClickListener
            // compares against the container ids.
            findView(R.id.sp_rl_filter1).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter2).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter3).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter4).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter5).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter6).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter7).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter8).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter9).setOnClickListener(filterClickListener);
            findView(R.id.sp_rl_filter10).setOnClickListener(filterClickListener);

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is replayed on first creation, when lastClickedView is null. It is also skipped
        // for the first option, whose code 40 matches the default of selectedFilter.
        if (lastClickedView != null
                && lastClickedView.getId() != R.id.sp_rl_filter1) {
            restoreSelection();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forces onCreateView to inflate and bind a fresh hierarchy next time, instead of
        // returning a detached one.
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 绑定
     */
    private void findViews() {
        // Each lookup goes through rootView, so this may only run after inflation in onCreateView.
        this.filterIcon1 = (ExtCircleImageView) findView(R.id.sp_iv_filter1);
        this.filterIcon2 = (ExtCircleImageView) findView(R.id.sp_iv_filter2);
        this.filterIcon3 = (ExtCircleImageView) findView(R.id.sp_iv_filter3);
        this.filterIcon4 = (ExtCircleImageView) findView(R.id.sp_iv_filter4);
        this.filterIcon5 = (ExtCircleImageView) findView(R.id.sp_iv_filter5);
        this.filterIcon6 = (ExtCircleImageView) findView(R.id.sp_iv_filter6);
        this.filterIcon7 = (ExtCircleImageView) findView(R.id.sp_iv_filter7);
        this.filterIcon8 = (ExtCircleImageView) findView(R.id.sp_iv_filter8);
        this.filterIcon9 = (ExtCircleImageView) findView(R.id.sp_iv_filter9);
        this.filterIcon10 = (ExtCircleImageView) findView(R.id.sp_iv_filter10);

        this.filterLabel1 = (TextView) findView(R.id.sp_tv_filter1);
        this.filterLabel2 = (TextView) findView(R.id.sp_tv_filter2);
        this.filterLabel3 = (TextView) findView(R.id.sp_tv_filter3);
        this.filterLabel4 = (TextView) findView(R.id.sp_tv_filter4);
        this.filterLabel5 = (TextView) findView(R.id.sp_tv_filter5);
        this.filterLabel6 = (TextView) findView(R.id.sp_tv_filter6);
        this.filterLabel7 = (TextView) findView(R.id.sp_tv_filter7);
        this.filterLabel8 = (TextView) findView(R.id.sp_tv_filter8);
        this.filterLabel9 = (TextView) findView(R.id.sp_tv_filter9);
        this.filterLabel10 = (TextView) findView(R.id.sp_tv_filter10);

        // Colours are read here, once per inflation, so the listener can set them without further
        // resource lookups.
        Resources res = getResources();

        if (res != null) {
            normalColor = res
                    .getColor(R.color.transparent80_white);
            selectedColor = res.getColor(R.color.main_orange);
        }
    }

    /**
     * Stores the code in the shared static first, then forwards that same value to the host. It is
     * called with -1 when a click matches no option.
     */
    public void selectFilter(int filterType) {
        FilterFragment.selectedFilter = filterType;
        callback.selectFilter(FilterFragment.selectedFilter);
    }

    /**
     * 重新应用上次选中的 filter
     */
    public void restoreSelection() {
        // Replays a tap on the remembered container. The listener reads its id at once, so
        // lastClickedView must be non-null. onActivityCreated checks this before calling.
        filterClickListener.onClick(lastClickedView);
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id picks the option below; comparing ids rather than view objects lets a replay
            // with an older view still match.
            int id = v.getId();

            lastClickedView = v;

            // Everything is reset first, so after the branch below exactly one option is
            // highlighted, or none if the id matches nothing.
            filterIcon1.setChecked(false);
            filterIcon2.setChecked(false);
            filterIcon3.setChecked(false);
            filterIcon4.setChecked(false);
            filterIcon5.setChecked(false);
            filterIcon6.setChecked(false);
            filterIcon7.setChecked(false);
            filterIcon8.setChecked(false);
            filterIcon9.setChecked(false);
            filterIcon10.setChecked(false);

            filterLabel1.setTextColor(normalColor);
            filterLabel2.setTextColor(normalColor);
            filterLabel3.setTextColor(normalColor);
            filterLabel4.setTextColor(normalColor);
            filterLabel5.setTextColor(normalColor);
            filterLabel6.setTextColor(normalColor);
            filterLabel7.setTextColor(normalColor);
            filterLabel8.setTextColor(normalColor);
            filterLabel9.setTextColor(normalColor);
            filterLabel10.setTextColor(normalColor);

            // Stays -1 when the id matches no container.
            int filterCode = -1;

            // Codes follow the layout order except for the third option. For example,
            // sp_rl_filter2 yields 41, sp_rl_filter3 yields 1 and sp_rl_filter4 yields 43.
            if (id == R.id.sp_rl_filter1) {
                filterCode = 40;
                filterIcon1.setChecked(true);
                filterLabel1.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter2) {
                filterCode = 41;
                filterIcon2.setChecked(true);
                filterLabel2.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter3) {
                filterCode = 1;
                filterIcon3.setChecked(true);
                filterLabel3.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter4) {
                filterCode = 43;
                filterIcon4.setChecked(true);
                filterLabel4.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter5) {
                filterCode = 44;
                filterIcon5.setChecked(true);
                filterLabel5.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter6) {
                filterCode = 45;
                filterIcon6.setChecked(true);
                filterLabel6.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter7) {
                filterCode = 46;
                filterIcon7.setChecked(true);
                filterLabel7.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter8) {
                filterCode = 47;
                filterIcon8.setChecked(true);
                filterLabel8.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter9) {
                filterCode = 48;
                filterIcon9.setChecked(true);
                filterLabel9.setTextColor(selectedColor);
            } else if (id == R.id.sp_rl_filter10) {
                filterCode = 49;
                filterIcon10.setChecked(true);
                filterLabel10.setTextColor(selectedColor);
            }

            // The code goes to the shared static and the host even when it is -1.
            selectFilter(filterCode);
        }
    };
}
