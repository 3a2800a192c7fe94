/*
 * Projects degrees onto a sphere of the equatorial radius and rounds to whole metres. Example:
 * longitude 180 gives π × 6378137 ≈ 20037508, and latitude 45 gives ln(tan 67.5°) ≈ 0.8814, which
 * becomes about 5621521.
 */
package com.baidu.navisdk.util.common;

import android.os.Bundle;

/** Turns longitude and latitude into Mercator metres ("MCx", "MCy"), spherical Mercator. */
public class CoordinateTransformUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    public static Bundle LL2MC(double longitude, double latitude) {
        Bundle bundle = new Bundle();
        bundle.putInt("MCx", (int) Math.round(Math.toRadians(longitude) * EARTH_RADIUS));
        // Latitude 0 gives ln(tan(π/4)) = 0, so the equator maps to y 0.
        bundle.putInt("MCy", (int) Math.round(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) * EARTH_RADIUS));
        return bundle;
    }

    public static Bundle LLE62MC(int longitudeE6, int latitudeE6) {
        // E6 values are degrees times a million, e.g. 116400000 becomes 116.4.
        return LL2MC(longitudeE6 / 1e6, latitudeE6 / 1e6);
    }
}
