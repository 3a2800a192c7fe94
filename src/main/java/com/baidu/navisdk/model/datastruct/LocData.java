/*
 * Holds a fix in degrees. toGeoPoint scales by 1e6 and truncates, longitude first, e.g. 116.5
 * becomes 116500000.
 */
package com.baidu.navisdk.model.datastruct;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/** A location fix in degrees. */
public class LocData {
    public double longitude = 0;
    public double latitude = 0;

    public GeoPoint toGeoPoint() {
        return new GeoPoint((int) (longitude * 1e6), (int) (latitude * 1e6));
    }
}
