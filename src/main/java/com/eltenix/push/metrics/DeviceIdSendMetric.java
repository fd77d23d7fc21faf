/*
 * Metric named "DeviceId Send" with code "pt" that stores a device token. Its JSON form contains
 * only that token, read back from the stored parameters.
 */
package com.eltenix.push.metrics;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceIdSendMetric extends Metric{
    public DeviceIdSendMetric(String token){
        super("DeviceId Send", "pt");
        addParameter("token", token);
    }

    @Override
    public final JSONObject toJSON(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", getParameter("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
