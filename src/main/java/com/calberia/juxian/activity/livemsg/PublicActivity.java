/*
 * Generic host screen. The starter passes a title and a fragment class name, and onCreate sets the
 * top bar and builds that fragment by name into the container.
 */
package com.calberia.juxian.activity.livemsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;

/**
 * 通用页面：标题栏加一个Fragment
 */
public class PublicActivity extends BaseFragmentActivity {

    public static void startActivity(Activity activity, String title, Class<? extends Fragment> fragment) {
        Intent intent = new Intent(activity, PublicActivity.class);
        intent.putExtra("title", title);
        // Only the class name is passed, so Fragment.instantiate needs the class to have a public
        // no-argument constructor.
        intent.putExtra("fragment", fragment.getName());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_publicuse);
        setTopBar(getIntent().getStringExtra("title"));
        // Skipped on recreation, because the fragment manager restores the fragment added before;
        // adding it again would show it twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_content_fl,
                    Fragment.instantiate(this, getIntent().getStringExtra("fragment"))).commit();
        }
    }
}
