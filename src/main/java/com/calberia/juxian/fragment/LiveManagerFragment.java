/*
 * Hosts three tabbed pages (live, video and picture-text management) in a ViewPager, keeping the
 * tab highlights and the current page in step. Tapping a tab calls changeSelected, which marks
 * that tab and switches the pager without animation. Swiping fires onPageSelected, which moves the
 * highlight the other way. Tab index i stands for page i, and both counts are three. The pages
 * come from each page class's static getter, and the pager's adapter creates them on demand under
 * this fragment's child fragment manager.
 */
package com.calberia.juxian.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.bean.ColumnBean;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.List;

public class LiveManagerFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";


    private static LiveManagerFragment liveManagerFragment = null;

    /**
     * Holds the page fragments by position; its length of 3 is the adapter's page count, so it
     * must match the number of tabs.
     */
    private Fragment[] fragments = new Fragment[3];

    private TextView[] tvtopTab;

    //直播信息管理Tab    直播信息    视频管理     图文管理
    TextView tvLive, tvVideo, tvpic, tvxietong;
    //请求回数据的显示
    private ListView liveListView;

    private ManagerLiveFragment.ColumnAdapter actAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    HomeActivity homeActivity;
    List<ColumnBean> columnList;
    ColumnBean columnBean;
    private int mPage = 1;
    ViewPager viewPager;
    View view;

    ManagerLiveFragment managerLiveFragment;

    FragmentTransaction fragmentTransaction;


    private LoadingView loadingView;
    private String TAG = "LiveManagerFragment";
    /**
     * Set to -1 for each new view and not changed afterwards, so changeSelected acts on every
     * index it is given.
     */
    private int lastIndex = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastIndex = -1;
        view = inflater.inflate(R.layout.juxian_fragment_live_manager, container, false);
        LogUtils.i(TAG, "onCreateView");
        homeActivity = (HomeActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initEvents();
        // Selecting tab 0 after the pager is set up shows the live page first; initViews also
        // marks tab 0.
        changeSelected(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "------->onResume");
    }

    /**
     * One shared instance is created on the first call and returned until it is detached.
     */
    public static LiveManagerFragment getLiveManagerFragment() {
        if (liveManagerFragment == null) {
            liveManagerFragment = new LiveManagerFragment();
        }
        return liveManagerFragment;
    }

    /** The shared instance goes with the home screen it was on; the next home screen gets a new one. */
    @Override
    public void onDetach() {
        super.onDetach();
        if (liveManagerFragment == this) {
            liveManagerFragment = null;
        }
    }

    private void initViews(View view) {
        // The order of this array fixes which tab maps to which page: live, video, then
        // picture-text.
        tvtopTab = new TextView[]{(TextView) view.findViewById(R.id.tv_manager_live),
                (TextView) view.findViewById(R.id.tv_manager_video),
                (TextView) view.findViewById(R.id.tv_manager_text)};
        tvtopTab[0].setSelected(true);


        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void initEvents() {
        for (TextView v : tvtopTab) {
            v.setOnClickListener(this);
        }


    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tvtopTab.length; i++) {
            // Tabs are matched by view id, so a click on a view that is not a tab changes nothing.
            if (tvtopTab[i].getId() == v.getId()) {
                changeSelected(i);
                break;
            }
        }
    }

    private void changeSelected(int which) {
        if (which != lastIndex) {
            for (int i = 0; i < tvtopTab.length; i++) {
                tvtopTab[i].setSelected(which == i);
            }
            // When the page actually changes, the pager also fires onPageSelected, which sets the
            // same highlight again.
            viewPager.setCurrentItem(which, false);


        }
    }


    class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter asks for a position only when no fragment for it exists yet in
            // the child manager; the returned fragment is also stored in fragments.
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    private Fragment createFragment(int which) {
        switch (which) {
            case 0:
                // Each position is filled from the matching page class's static getter.
                fragments[which] = ManagerLiveFragment.getManagerLiveFragment();
                break;

            case 1:
                fragments[which] = VideoFragment.getVideoFragment();
                break;
            case 2:
                fragments[which] = PicTextFragment.getPicTextFragment();
                break;

        }

        return fragments[which];
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (TextView textView : tvtopTab) {
            textView.setSelected(false);
        }
        // position indexes tvtopTab directly, relying on the pager's three pages matching the
        // three tabs.
        tvtopTab[position].setSelected(true);
        LogUtils.e("选择的是：", position + "");

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
