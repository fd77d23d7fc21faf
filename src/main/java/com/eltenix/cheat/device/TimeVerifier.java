/*
 * Checks the device clock against a time first recorded on disk and a time fetched from the
 * server, reporting rewind, forward or valid. verify records the local time, fetches the server
 * time once per instance through a signed request, then passes getStatus to the listener. Later
 * calls reuse the stored server time.
 */
package com.eltenix.cheat.device;

import android.content.Context;
import android.os.Build;

import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.cheat.http.RequestTask;
import com.eltenix.cheat.listener.OnTimeVerifyListener;
import com.eltenix.cheat.listener.TimeCallback;
import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class TimeVerifier
{
    private static TimeVerifier instance;

    private long lastLocalTime;

    private long serverTime;

    private TimeVerifier()
    {
    }

    /**
     * The instance is created lazily on the first call and shared afterwards.
     */
    public static TimeVerifier getInstance()
    {
        if (instance == null)
        {
            instance = new TimeVerifier();
        }
        return instance;
    }

    /**
     * Reads the decimal seconds value from the private file "timed" one byte at a time. If the
     * file is missing or doesn't parse, the current time in seconds is returned instead.
     */
    private static long readSavedTime()
    {
        Context context = SDKClient.getInstance().getContext();
        long seconds = System.currentTimeMillis() / 1000;
        try
        {
            String result = "";

            FileInputStream freader = context.openFileInput("timed");
            while(freader.available() > 0)
            {
                char b = (char)freader.read();
                result += String.valueOf(b);
            }
            freader.close();

            seconds = Long.parseLong(result);

        }
        catch (Exception e)
        {
        }
        return seconds;
    }

    public final void verify(final OnTimeVerifyListener listener)
    {
        // The value read is written straight back, so the file keeps the first time ever stored,
        // and each call compares against it.
        lastLocalTime = readSavedTime();
        Context context = SDKClient.getInstance().getContext();
        try
        {
            FileOutputStream fos = context.openFileOutput("timed", Context.MODE_PRIVATE);
            fos.write(("" + lastLocalTime).getBytes());
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (listener != null)
        {
            // A server time of 0 means none has been fetched yet; otherwise the listener is
            // answered at once.
            if (serverTime == 0)
            {
                final TimeVerifier verifier = this;
                TimeCallback callback = new TimeCallback()
                {
                    @Override
                    public final void onTimeReceived(long time)
                    {
                        verifier.serverTime = time;
                        listener.onVerify(verifier.getStatus());
                    }
                };
                Request request = new Request(NetworkConsts.MAIN_SERVER + "/web");
                request.addParameter("f", "get_current_time");
                request.addParameter("id", SDKClient.getInstance().getApplicationKey());
                request.addParameter("uid", Build.SERIAL);
                request.setNeedSigned(true);
                (new RequestTask(new OnRequestSend()
                {
                    @Override
                    public final void OnSend(Response response)
                    {
                        try
                        {
                            // An empty body, a missing "time" field or unparsable JSON leaves the
                            // listener uncalled.
                            if (!response.getResponseMessage().equals(""))
                            {
                                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                                if (jsonObject.has("time") && callback != null)
                                {
                                    callback.onTimeReceived(jsonObject.optLong("time"));
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                })).execute(request);
            }
            else
            {
                listener.onVerify(getStatus());
            }
        }
    }

    /**
     * Allows one hour of slack each way. Example with now at 10000: a saved or server time above
     * 13600 gives Rewind, a server time below 6400 gives Forward, and anything else gives Valid.
     * With no server time yet (0), any now above 3600 gives Forward.
     */
    public final TimeStatus getStatus()
    {
        long now = System.currentTimeMillis() / 1000L;
        if (lastLocalTime > now + 3600L || serverTime > now + 3600L)
        {
            return TimeStatus.Rewind;
        }
        else if (serverTime + 3600L < now)
        {
            return TimeStatus.Forward;
        }
        else
        {
            return TimeStatus.Valid;
        }
    }
}
