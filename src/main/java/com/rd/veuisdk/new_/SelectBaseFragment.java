package com.rd.veuisdk.new_;

/**
 * A page of the media picker.
 */
public class SelectBaseFragment extends BaseFragment {
}
