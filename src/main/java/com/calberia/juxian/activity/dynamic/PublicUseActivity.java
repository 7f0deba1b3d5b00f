/*
 * Acts as a generic host screen with an icon-font back button and a title bar, whose content
 * depends on the kump_id extra. When kump_id equals R.id.tv_location, the title shows the user's
 * company and a LocationFragment fills the content container. Any other value, including a missing
 * extra, leaves the screen with an empty title and no content.
 */
package com.calberia.juxian.activity.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.PublicActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.fragment.LocationFragment;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LoginUtils;

public class PublicUseActivity extends BaseFragmentActivity{

    private PublicActivity mActivity;
    private ImageView my_top_back;
    private TextView mBackIv;
    private TextView mTitleTv;
    private String titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_publicuse);

        initViews();
        initUi();
        initListner();
    };

    private void initViews() {
        // The back control is a TextView whose glyph comes from the icon font set as its typeface,
        // so without that typeface it shows a plain character.
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(this));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
    }

    private void initUi() {
        // -1 is the default when the extra is absent. It fails the check below, so nothing is
        // added.
        int kump_id = getIntent().getIntExtra("kump_id", -1);

        // The caller passes a view id as the selector, so this compares that id against
        // R.id.tv_location.
        if (kump_id == R.id.tv_location) {
            titleName = LoginUtils.getUserCompany(this);
            mTitleTv.setText(titleName);
            LocationFragment  locationFragment = LocationFragment.getLocationFragment();
            // Unlike commit, this does not throw if state was already saved, but the transaction
            // may then be lost. A screen recreated after rotation already holds its restored
            // fragment.
            if (getSupportFragmentManager().findFragmentById(R.id.home_content_fl) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.home_content_fl, locationFragment).commitAllowingStateLoss();
            }
        }
    }

    private void initListner() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity also removes the fragment it hosts.
                finish();
            }
        });
    }
}
