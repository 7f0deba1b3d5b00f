/*
 * Shows the photos passed in the launch intent as full-screen swipeable pages, opening at the
 * requested position. onCreate runs three steps in order: init finds the views and builds the
 * adapter, initData reads the photo list and start index, and initDisplay attaches the adapter and
 * jumps to that index. The inner adapter builds one BigPhotoFragment per page, and each page gets
 * the same shared list plus its own index. The cancel icon closes the screen.
 */
package com.calberia.juxian.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ImageTextBean;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.fragment.BigPhotoFragment;

import java.util.List;

public class ImagePreviewActivity extends BaseFragmentActivity {

    private static final String TAG = "PreviewActivity";
    private ViewPager mViewPager;
    private PhotoPagerAdapter mPagerAdapter;

    private ImagePreviewActivity mActivity = this;
    private ImageTextBean imageTextBean;
    private ImageView cancle;
    private int id;
    private List<PhotoBean> mSelectedList;
    private int mPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; requesting one
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.juxian_activity_image_preview);
        init();
        initData();
        initDisplay();
    }

    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        cancle = (ImageView)findViewById(R.id.iv_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter is created here, but it reads mSelectedList only when the pager asks for
        // pages, so initData must fill the list before initDisplay attaches it.
        mPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mSelectedList = (List<PhotoBean>) intent
                    .getSerializableExtra("selected_path_extra");
            id = intent.getIntExtra("id", 0);
            mPosition = intent.getIntExtra("position_extra", 0);
            if (mSelectedList == null || mSelectedList.isEmpty()) {
                // finish() only schedules the close, so onCreate still goes on to initDisplay;
                // getCount then reports 0 for a null list, and no page is built.
                finish();
            }
        }

    }

    private void initDisplay() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.invalidate();
        mPagerAdapter.notifyDataSetChanged();
        // ViewPager clamps an out-of-range index into 0 to count-1, so a stale position_extra of 7
        // with 3 photos opens the last page.
        mViewPager.setCurrentItem(mPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Keeps the index of the page now on screen; nothing else in this class reads it.
                mPosition = position;

            }

            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter destroys pages that leave the offscreen window and calls
            // getItem again when they return, so each call builds a fresh fragment through its
            // no-argument constructor.
            BigPhotoFragment fragment = (BigPhotoFragment) BigPhotoFragment.instantiate(
                    ImagePreviewActivity.this,
                    BigPhotoFragment.class.getName());
            fragment.setPosition(position);
            fragment.setImages(mSelectedList);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of an exception.
            return mSelectedList == null ? 0 : mSelectedList.size();
        }
    }
}
