package com.eltenix.core.data.metrics;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One thing to report. The name is for logs; the server groups metrics by their code.
 */
public abstract class Metric implements Serializable {
    private final String name;
    private final String code;
    private final HashMap<String, Object> parameters = new HashMap<>();

    protected Metric(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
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
