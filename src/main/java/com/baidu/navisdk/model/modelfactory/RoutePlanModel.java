package com.baidu.navisdk.model.modelfactory;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

/** The route the route-planning engine planned last. */
public class RoutePlanModel {
    private RoutePlanNode mStartNode = null;
    private RoutePlanNode mEndNode = null;
    private String mSessionId = null;
    private String mMrsl = null;

    /** Set by the engine when it has planned a route. */
    public void setRoute(RoutePlanNode startNode, RoutePlanNode endNode, String sessionId, String mrsl) {
        mStartNode = startNode;
        mEndNode = endNode;
        mSessionId = sessionId;
        mMrsl = mrsl;
    }

    public RoutePlanNode getStartNode() {
        return mStartNode;
    }

    public RoutePlanNode getEndNode() {
        return mEndNode;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getMrsl() {
        return mMrsl;
    }
}
