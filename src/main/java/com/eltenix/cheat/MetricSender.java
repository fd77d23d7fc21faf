package com.eltenix.cheat;

import android.content.Context;

import com.eltenix.cheat.device.DeviceId;
import com.eltenix.cheat.http.RequestTask;
import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.network.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetricSender
{
    /**
     * Posts {code: metric JSON} to the analytics server, gzipped, with the app key, the device id
     * and the user id. Works from the given Context, also before ElteNix.init.
     */
    public static void send(Context context, Metric metric)
    {
        SDKClient client = SDKClient.getInstance();
        if (client.getContext() == null)
        {
            client.setContext(context.getApplicationContext());
        }
        Request request = new Request(NetworkConsts.MAIN_SERVER + "/web");
        request.addParameter("f", "metrics");
        request.addParameter("id", client.getApplicationKey());
        request.addParameter("uid", DeviceId.getUdid(context));
        request.addParameter("user", client.getUserUdid());
        request.setNeedSigned(true);
        try
        {
            request.setPostData(new JSONObject().put(metric.getCode(), metric.toJSON()).toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        new RequestTask(null).execute(request);
    }
}
