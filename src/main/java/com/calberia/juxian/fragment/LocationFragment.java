/*
 * Shows the device's current location. When its view is created it starts a Baidu LocationClient
 * asking for bd09ll coordinates with an address and shows a waiting text. Each fix then rewrites
 * that text, and the client stops when the view is destroyed. getLocationFragment hands out one
 * shared instance.
 */
package com.calberia.juxian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 当前位置
 */
public class LocationFragment extends BaseFragment implements BDLocationListener {
    private static LocationFragment locationFragment;
    private LocationClient mLocationClient;
    private TextView mLocationTv;

    /**
     * Lazily creates one instance in a static field; every later call returns that same fragment.
     */
    public static LocationFragment getLocationFragment() {
        if (locationFragment == null) {
            locationFragment = new LocationFragment();
        }
        return locationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLocationTv = new TextView(getActivity());
        mLocationTv.setPadding(30, 30, 30, 30);
        mLocationTv.setText("正在定位...");
        // The application context keeps the client from holding a reference to the activity.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // bd09ll is Baidu's coordinate system, so the longitude and latitude shown below are in
        // that system.
        option.setCoorType("bd09ll");
        // Asks for the street address that getAddrStr returns.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        return mLocationTv;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location.getLocType() == BDLocation.TypeCriteriaException) {//无定位权限或无位置
            mLocationTv.setText("无法获取当前位置");
            return;
        }
        // A missing address shows as empty text while the longitude and latitude lines still
        // appear.
        mLocationTv.setText("当前位置：" + (location.getAddrStr() == null ? "" : location.getAddrStr())
                + "\n经度：" + location.getLongitude() + "\n纬度：" + location.getLatitude());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping with the view ends updates, so onReceiveLocation no longer writes into a
        // discarded TextView.
        mLocationClient.stop();
    }
}
