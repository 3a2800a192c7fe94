/*
 * Reverse-geocodes points with one shared android.location.Geocoder and reports each outcome
 * twice. The place goes into the PoiSearchModel held by NaviDataEngine, and a MSG_ANTI_GEO_POI
 * message goes to the caller's handler.
 */
package com.baidu.navisdk.comapi.poisearch;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.SystemClock;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.model.datastruct.SearchPoi;
import com.baidu.navisdk.model.modelfactory.NaviDataEngine;
import com.baidu.navisdk.model.modelfactory.PoiSearchModel;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.List;

/** Finds places with the platform's geocoder. */
public class BNPoiSearcher {
    private static final String TAG = "BNPoiSearcher";
    public static final int MSG_ANTI_GEO_POI = 1003;
    private static BNPoiSearcher sInstance = null;
    /**
     * Built with BNaviModuleManager's context when getInstance first runs, so the host must have
     * called init before that.
     */
    private final Geocoder mGeocoder = new Geocoder(BNaviModuleManager.getContext());

    public static synchronized BNPoiSearcher getInstance() {
        if (sInstance == null) {
            sInstance = new BNPoiSearcher();
        }
        return sInstance;
    }

    /**
     * Reverse-geocodes the point off the main thread and puts the place into PoiSearchModel, then
     * sends MSG_ANTI_GEO_POI to the handler: arg1 0 when a place was found within timeoutMs, -1
     * otherwise. The geocoder chooses its own source, so netMode is not needed.
     */
    public void asynGetPoiByPoint(final GeoPoint point, int netMode, final int timeoutMs, final Handler handler) {
        // A new thread per call; a slow lookup is not stopped, only judged against the timeout
        // once it returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                SearchPoi poi = null;
                try {
                    // E6 integers become degrees, e.g. 39915000 gives 39.915; at most one result
                    // is asked for.
                    List<Address> list = mGeocoder.getFromLocation(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
                    if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                        Address address = list.get(0);
                        poi = new SearchPoi();
                        poi.mAddress = address.getAddressLine(0);
                        // Uses the address's own coordinates when it has both, else the queried
                        // point.
                        poi.mGuidePoint = address.hasLongitude() && address.hasLatitude()
                                ? new GeoPoint((int) (address.getLongitude() * 1e6), (int) (address.getLatitude() * 1e6))
                                : point;
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "reverse geocoding failed: " + e);
                }
                // A place found after timeoutMs counts as not found, and the model is then set to
                // null, overwriting any earlier place.
                boolean found = poi != null && SystemClock.elapsedRealtime() - start <= timeoutMs;
                ((PoiSearchModel) NaviDataEngine.getInstance().getModel("PoiSearchModel")).setAntiGeoPoi(found ? poi : null);
                if (handler != null) {
                    // Sent from this worker thread; the handler's looper decides where it is
                    // handled.
                    handler.obtainMessage(MSG_ANTI_GEO_POI, found ? 0 : -1, 0).sendToTarget();
                }
            }
        }).start();
    }
}
