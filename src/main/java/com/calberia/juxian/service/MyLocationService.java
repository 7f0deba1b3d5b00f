/*
 * Runs a Baidu LocationClient while the service is started, asking for a high-accuracy fix with an
 * address every 10 seconds and logging each fix. getConnect stores the device id and model in
 * static fields before starting the service, and the listener reads them for every log line.
 * stop() ends the service, and onDestroy stops the client. Binding is not supported.
 */
package com.calberia.juxian.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calberia.juxian.util.LogUtils;

/**
 * 定位服务: while running, follows the device's location (every 10 s) and logs its latitude,
 * longitude and address with the device id and model it was started with.
 */
public class MyLocationService extends Service {
    private static final String TAG = "MyLocationService";
    /**
     * Static, so a later getConnect also replaces the values used by a service that is already
     * running. startService on a running service does not run onCreate again.
     */
    private static String sImei;
    private static String sModel;
    private LocationClient mLocationClient;

    public static void getConnect(Context context, String imei, String model) {
        sImei = imei;
        sModel = model;
        context.startService(new Intent(context, MyLocationService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MyLocationService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                String address = "";
                int type = location.getLocType();
                // Only GPS and network fixes get an address; other results log their coordinates
                // with an empty address.
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
                    address = location.getCity() + location.getDistrict() + location.getStreet();
                }
                LogUtils.i(TAG, sImei + "/" + sModel + " " + location.getLatitude() + "," + location.getLongitude() + " " + address);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // In milliseconds: 10 × 1000 = 10000 ms, one fix every 10 s.
        option.setScanSpan(10 * 1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public void onDestroy() {
        // Stops the periodic requests before the service goes away; the next getConnect creates a
        // new client in onCreate.
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
