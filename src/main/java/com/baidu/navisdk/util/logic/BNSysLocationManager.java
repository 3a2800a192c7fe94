/*
 * Reads the GPS provider's last known fix from the system LocationManager using the module
 * context, and copies its longitude and latitude into a new LocData on each call. No listener is
 * registered, so the result is whatever fix the system last held.
 */
package com.baidu.navisdk.util.logic;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.model.datastruct.LocData;

/** Locations from the system's GPS. */
public class BNSysLocationManager {
    private static final BNSysLocationManager sInstance = new BNSysLocationManager();

    public static BNSysLocationManager getInstance() {
        return sInstance;
    }

    /** The system's last GPS fix, or null when there is none or no permission to read it. */
    public LocData getCurLocation() {
        Context context = BNaviModuleManager.getContext();
        if (context == null) {
            return null;
        }
        Location location;
        // getLastKnownLocation throws SecurityException without location permission; that case is
        // reported as no location.
        try {
            location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
        if (location == null) {
            return null;
        }
        // Only longitude and latitude are copied from the fix.
        LocData locData = new LocData();
        locData.longitude = location.getLongitude();
        locData.latitude = location.getLatitude();
        return locData;
    }
}
