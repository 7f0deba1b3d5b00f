package com.rd.veuisdk.new_;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page of the edit screen: its title and its view.
 */
public class BaseFragment extends Fragment {
    protected String title;
    protected View rootView;

    protected View findView(int id) {
        return rootView.findViewById(id);
    }
}
