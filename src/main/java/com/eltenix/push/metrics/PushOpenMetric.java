/*
 * Metric named "Push Open" with code "po" that stores a push id and the current Unix time. toJSON
 * returns exactly those two fields, printing any JSONException.
 */
package com.eltenix.push.metrics;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushOpenMetric extends Metric{
    public PushOpenMetric(int pushId){
        super("Push Open", "po");
        addParameter("pushId", pushId);
        // The timestamp is fixed when the metric is constructed, not when it is serialized or
        // sent.
        addParameter("timestamp", DeviceUtils.getCurrentUnixTime());
    }

    @Override
    public final JSONObject toJSON(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("pushId", getParameter("pushId"));
            jo.put("timestamp", getParameter("timestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
