package com.baidu.nplatform.comapi.basestruct;

/** A point on the map in degrees x 1e6. */
public class GeoPoint {
    private int mLongitudeE6;
    private int mLatitudeE6;

    public GeoPoint(int longitudeE6, int latitudeE6) {
        mLongitudeE6 = longitudeE6;
        mLatitudeE6 = latitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }
}
