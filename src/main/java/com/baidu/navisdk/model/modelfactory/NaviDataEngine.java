/*
 * Builds its two models once in the private constructor and hands them out by name. Callers cast
 * the result, and an unknown name gives null.
 */
package com.baidu.navisdk.model.modelfactory;

import java.util.HashMap;

/** Holds the SDK's data models by name. */
public class NaviDataEngine {
    private static final NaviDataEngine sInstance = new NaviDataEngine();
    private final HashMap<String, Object> mModels = new HashMap<String, Object>();

    private NaviDataEngine() {
        mModels.put("RoutePlanModel", new RoutePlanModel());
        mModels.put("PoiSearchModel", new PoiSearchModel());
    }

    public static NaviDataEngine getInstance() {
        return sInstance;
    }

    public Object getModel(String name) {
        return mModels.get(name);
    }
}
