/*
 * Sends play statistics for one track. The shared model is filled through getPostDataModel, and
 * postStatisticData turns its fields into form parameters, queues the request with CommandCenter,
 * then clears the model.
 */
package com.baidu.navisdk.module.tingphone.control;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.logic.CommandCenter;
import com.baidu.navisdk.logic.ReqData;
import com.baidu.navisdk.logic.commandparser.CmdGeneralHttpRequestDataFunc;
import com.baidu.navisdk.module.tingphone.model.TingPhonePostDataModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Posts the play statistics of the track last played to the statistics server. */
public class TingPhonePostDataController {
    private static final TingPhonePostDataController sInstance = new TingPhonePostDataController();

    /**
     * One model for the whole process, shared through the singleton.
     */
    private final TingPhonePostDataModel mPostDataModel = new TingPhonePostDataModel();

    public static TingPhonePostDataController getInstance() {
        return sInstance;
    }

    public TingPhonePostDataModel getPostDataModel() {
        return mPostDataModel;
    }

    /** Posts the model's fields when a track was played, then clears the model. */
    public void postStatisticData() {
        TingPhonePostDataModel model = mPostDataModel;
        // A startedAt above 0 marks a play. Otherwise nothing is sent, but the model is still
        // cleared below.
        if (model.startedAt > 0) {
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Values go out as text. A trackID of 42 becomes "42", and a duration of 180 becomes
            // "180.0" through Double.toString.
            params.add(new BasicNameValuePair("track_id", Long.toString(model.trackID)));
            params.add(new BasicNameValuePair("duration", Double.toString(model.duration)));
            params.add(new BasicNameValuePair("played_secs", Double.toString(model.playedSecs)));
            params.add(new BasicNameValuePair("started_at", Long.toString(model.startedAt)));
            params.add(new BasicNameValuePair("play_type", Integer.toString(model.playType)));
            ReqData reqData = new ReqData(CmdGeneralHttpRequestDataFunc.CMD, 7, null, 0, 10000);
            CmdGeneralHttpRequestDataFunc.addFunc(reqData, new CmdGeneralHttpRequestDataFunc.Callback() {
                @Override
                public int getRequestType() {
                    return 1;
                }

                @Override
                public String getUrl() {
                    return BNaviModuleManager.getServerUrl() + "/statistics";
                }

                @Override
                public boolean parseResponseJSON(JSONObject data) {
                    // Every reply counts as handled, and its content is not read.
                    return true;
                }

                @Override
                public List<NameValuePair> getRequestParams() {
                    return params;
                }
            });
            CommandCenter.getInstance().sendRequest(reqData);
        }
        // Runs in both branches, so each filled model is posted at most once.
        model.clear();
    }
}
