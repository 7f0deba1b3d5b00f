package com.calberia.juxian.fragment;

import android.support.v4.app.Fragment;

/**
 * 页签基类
 */
public class BaseFragment extends Fragment {
}
