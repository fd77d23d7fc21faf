/*
 * Unlike the SDK's proxies, each made for one interface, every object here casts to both GraphUser
 * and OpenGraphAction.
 */
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in's one Graph object type, backed by JSON. */
final class JsonGraphObject implements GraphUser, OpenGraphAction {
    private final JSONObject json;

    JsonGraphObject(JSONObject json) {
        this.json = json;
    }

    @Override
    public Object getProperty(String name) {
        return json.opt(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public String getId() {
        return json.optString("id", null);
    }

    @Override
    public String getName() {
        return json.optString("name", null);
    }

    @Override
    public void setExplicitlyShared(boolean explicitlyShared) {
        setProperty("fb:explicitly_shared", explicitlyShared);
    }
}
