package com.facebook;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook stand-in's Graph server: /me, /me/friends and /me/invitable_friends come from
 * graph.json beside this class; what the app posts or shares is kept, each with a new id.
 */
public final class GraphServer {
    private static final AtomicLong lastId = new AtomicLong(100000000L);
    static final List<JSONObject> kept = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static JSONObject read(String path) {
        try (InputStream in = GraphServer.class.getResourceAsStream("graph.json");
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next()).optJSONObject(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps what was posted to the path and answers its new id. */
    public static String keep(String path, JSONObject fields) {
        String id = Long.toString(lastId.incrementAndGet());
        try {
            kept.add(fields.put("path", path).put("id", id));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return id;
    }
}
