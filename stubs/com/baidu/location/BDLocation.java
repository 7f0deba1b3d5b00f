/*
 * Stand-in for the Baidu location SDK's location, which no registry serves: what LocationClient reports.
 * The type says where it came from (61 GPS, 161 network) or why it failed (62: nothing to locate by).
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int mLocType;
    double mLatitude;
    double mLongitude;
    long mTime;
    String mCity;
    String mDistrict;
    String mStreet;
    String mAddrStr;

    public BDLocation(int locType) {
        mLocType = locType;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** When Android got the fix, in milliseconds since the epoch; 0 for a failure. */
    public long getTime() {
        return mTime;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    /** The whole address, when an address was asked for and Android's geocoder knew one. */
    public String getAddrStr() {
        return mAddrStr;
    }
}
