package com.baidu.navisdk.model.modelfactory;

import com.baidu.navisdk.model.datastruct.SearchPoi;

/** Search results: the place found for a point by reverse geocoding. */
public class PoiSearchModel {
    private SearchPoi mAntiGeoPoi = null;

    public synchronized SearchPoi getAntiGeoPoi() {
        return mAntiGeoPoi;
    }

    public synchronized void setAntiGeoPoi(SearchPoi poi) {
        mAntiGeoPoi = poi;
    }
}
