/*
 * Stand-in for the Baidu location SDK's options, which no registry serves: written from the app's calls.
 * LocationClient uses the scan span, GPS and address settings; the others are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mMode = LocationMode.Hight_Accuracy;
    String mCoorType = "gcj02";
    int mScanSpan;
    boolean mNeedAddress;
    boolean mOpenGps;
    boolean mLocationNotify;
    boolean mNeedLocationDescribe;
    boolean mNeedPoiList;
    boolean mIgnoreKillProcess = true;
    boolean mIgnoreCacheException = true;
    boolean mEnableSimulateGps;

    public void setLocationMode(LocationMode mode) {
        mMode = mode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between reports; under 1000 means one report only. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
        mNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        mOpenGps = open;
    }

    public void setLocationNotify(boolean notify) {
        mLocationNotify = notify;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        mNeedLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        mNeedPoiList = need;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        mIgnoreKillProcess = ignore;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        mIgnoreCacheException = ignore;
    }

    public void setEnableSimulateGps(boolean enable) {
        mEnableSimulateGps = enable;
    }
}
