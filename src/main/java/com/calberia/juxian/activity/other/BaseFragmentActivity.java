package com.calberia.juxian.activity.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calberia.juxian.util.ActivitiesManager;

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
}
