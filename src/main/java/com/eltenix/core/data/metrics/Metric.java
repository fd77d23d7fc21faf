package com.eltenix.core.data.metrics;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One thing to report; the server groups metrics by their code. The name is only a label for
 * readers of the subclasses.
 */
public abstract class Metric implements Serializable {
    private final String code;
    private final HashMap<String, Object> parameters = new HashMap<>();

    protected Metric(String name, String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    public abstract JSONObject toJSON();
}
