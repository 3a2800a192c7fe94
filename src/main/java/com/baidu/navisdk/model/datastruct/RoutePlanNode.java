/*
 * Holds a route end's point, uid, name and description, set only by the constructor and read
 * through getters. RoutePlanModel keeps the start and end nodes of the last planned route.
 */
package com.baidu.navisdk.model.datastruct;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/** The start or end of a planned route. */
public class RoutePlanNode {
    private GeoPoint mGeoPoint;
    private String mUID;
    private String mName;
    private String mDescription;

    public RoutePlanNode(GeoPoint geoPoint, String uid, String name, String description) {
        mGeoPoint = geoPoint;
        mUID = uid;
        mName = name;
        mDescription = description;
    }

    public GeoPoint getGeoPoint() {
        return mGeoPoint;
    }

    public String getUID() {
        return mUID;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }
}
