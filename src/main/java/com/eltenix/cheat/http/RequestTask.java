/*
 * Sends one Request on a background thread through AsyncTask and hands the Response to a callback
 * on the UI thread. Failures, including a missing INTERNET permission, come back as a response
 * with code 0 and an empty body.
 */
package com.eltenix.cheat.http;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.network.HttpMethod;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RequestTask extends AsyncTask
{
    private OnRequestSend callback;

    public RequestTask(OnRequestSend callback)
    {
        this.callback = callback;
    }

    /**
     * Only POST requests with post data write a body, and they send the zipped form of it. Any
     * exception gives code 0 and an empty body, including the IOException that HttpURLConnection
     * throws from getInputStream for error statuses, so callers see failure as an empty message.
     */
    private static Response send(Request request)
    {
        Response response;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getFullUrl()).openConnection();
            if (request.getHttpMethod() == HttpMethod.POST && request.getPostData() != null)
            {
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(request.getZippedPostData());
                outputStream.flush();
                outputStream.close();
            }
            String body = readStream(connection.getInputStream());
            response = new Response(connection.getResponseCode(), body);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            response = new Response(0, "");
        }
        return response;
    }

    /**
     * Reads in 32 KB chunks until a read returns zero or less, then decodes the bytes with the
     * platform default charset.
     */
    private static String readStream(InputStream inputStream) throws IOException
    {
        byte[] buffer = new byte[32768];
        int read;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (true)
        {
            read = inputStream.read(buffer);
            if (read > 0)
            {
                outputStream.write(buffer, 0, read);
            }
            else
            {
                break;
            }
        }
        inputStream.close();
        return new String(outputStream.toByteArray());
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Only the first parameter is used; if the permission is granted but the request is null,
        // the result is null.
        Request request = (Request) params[0];
        Response response = null;
        if (SDKClient.getInstance().getContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("ElteNixCheat", "Permission denied (missing INTERNET permission?)");
            response = new Response(0, "");
        }
        else if (request != null)
        {
            response = send(request);
        }
        return response;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Response response = (Response) result;
        super.onPostExecute(response);
        if (callback != null)
        {
            // Runs on the UI thread, so the callback may touch UI state; the response can be null
            // in the case noted above.
            callback.OnSend(response);
        }
    }
}
