package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Facebook SDK 3.x Graph request, answered by GraphServer on the main thread: a
 * GET reads the path, a POST is kept and answered with its new id. A session that is not open
 * gets error 190.
 */
public class Request {
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;
    private GraphObject postObject;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "/me", null, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "/me/friends", null, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = (JSONArray) response.getGraphObject().getProperty("data");
                    for (int i = 0; i < data.length(); i++) {
                        users.add((GraphUser) GraphObject.Factory.create(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public static Request newPostOpenGraphActionRequest(Session session, OpenGraphAction action, Callback callback) {
        Request request = new Request(session, "/me/" + action.getProperty("type"), null, HttpMethod.POST, callback);
        request.postObject = action;
        return request;
    }

    /** Answers on the main thread; returns this request, as the tree's callers take it. */
    public final Request executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(execute());
                }
            }
        });
        // The SDK returns the RequestAsyncTask it starts here, not the request itself.
        return this;
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        try {
            if (method == HttpMethod.GET) {
                JSONObject found = GraphServer.read(graphPath);
                return found == null ? new Response(null, new FacebookRequestError(803, "Unknown path " + graphPath))
                        : new Response(GraphObject.Factory.create(found), null);
            }
            JSONObject fields = postObject == null ? new JSONObject() : postObject.getInnerJSONObject();
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                // Byte arrays go into the kept JSON as Base64 text, whereas the SDK uploads them
                // as attachments.
                fields.put(key, value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : value);
            }
            return new Response(GraphObject.Factory.create(new JSONObject().put("id", GraphServer.keep(graphPath, fields))), null);
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(100, e.getMessage()));
        }
    }
}
