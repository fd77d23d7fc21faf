package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x Open Graph action. */
public interface OpenGraphAction extends GraphObject {
    void setExplicitlyShared(boolean explicitlyShared);

    final class Factory {
        public static OpenGraphAction createForPost(String type) {
            JsonGraphObject action = new JsonGraphObject(new JSONObject());
            action.setProperty("type", type);
            return action;
        }
    }
}
