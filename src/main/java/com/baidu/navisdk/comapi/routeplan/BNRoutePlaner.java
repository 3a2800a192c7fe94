package com.baidu.navisdk.comapi.routeplan;

import com.baidu.navisdk.model.modelfactory.NaviDataEngine;
import com.baidu.navisdk.model.modelfactory.RoutePlanModel;

public class BNRoutePlaner {
    private static final BNRoutePlaner sInstance = new BNRoutePlaner();

    public static BNRoutePlaner getInstance() {
        return sInstance;
    }

    /**
     * The current route's session id and mrsl as "sessionId,mrsl"; the given values stand in for
     * what the route does not have.
     */
    public String getRoutePlanSessionIDAndMrsl(String sessionId, String mrsl) {
        RoutePlanModel model = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
        if (model.getSessionId() != null) {
            sessionId = model.getSessionId();
        }
        if (model.getMrsl() != null) {
            mrsl = model.getMrsl();
        }
        return sessionId + "," + mrsl;
    }
}
