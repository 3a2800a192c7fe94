package com.baidu.navisdk.model.datastruct;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/** A place found by a search: its address and the point to guide to. */
public class SearchPoi {
    public String mAddress = null;
    public GeoPoint mGuidePoint = null;
}
