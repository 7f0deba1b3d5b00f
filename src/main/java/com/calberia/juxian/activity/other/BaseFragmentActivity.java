package com.calberia.juxian.activity.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.IconfontUtils;

/**
 * 界面基类: each screen is on ActivitiesManager's stack from its creation to its destruction.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivitiesManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    /** The top bar of a screen this app adds: the icon-font back button closes it, and the title. */
    protected void setTopBar(String title) {
        TextView back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.my_top_title)).setText(title);
    }
}
