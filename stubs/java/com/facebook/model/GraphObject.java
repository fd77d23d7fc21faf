package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x Graph object: properties over JSON. */
public interface GraphObject {
    Object getProperty(String name);

    void setProperty(String name, Object value);

    JSONObject getInnerJSONObject();

    final class Factory {
        public static GraphObject create(JSONObject json) {
            return new JsonGraphObject(json);
        }
    }
}
