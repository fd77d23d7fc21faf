/*
 * Metric named "Push Received" with code "pr". GcmBroadcastReceiver creates it from the "_k"
 * extra, and it stores the push id along with the current Unix time.
 */
package com.eltenix.push.metrics;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushReceivedMetric extends Metric{
    public PushReceivedMetric(int pushId){
        super("Push Received", "pr");
        addParameter("pushId", pushId);
        addParameter("timestamp", DeviceUtils.getCurrentUnixTime());
    }

    @Override
    public final JSONObject toJSON(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("pushId", getParameter("pushId"));
            // If put fails here, the exception is printed and the object is returned holding only
            // pushId.
            jo.put("timestamp", getParameter("timestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
