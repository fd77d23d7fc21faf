/*
 * Runs a local HTTP server in place of the analytics backend and points NetworkConsts.MAIN_SERVER
 * at it, so the SDK's requests land here. A single /web handler records the query string of each
 * request. A get_current_time query is answered with timeAnswer; any other request body is
 * gunzipped, parsed as JSON and queued in metrics. Tests call nextMetric to wait for the next
 * upload and call stop in teardown.
 */
package com.eltenix;

import com.eltenix.core.data.consts.NetworkConsts;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Test helper: the analytics server on 127.0.0.1. It keeps each metric upload's gunzipped body
 * and answers get_current_time with timeAnswer.
 */
public final class AnalyticsServer {
    /**
     * Both queues are filled on the server's handler thread and drained by the test thread, which
     * is why they are blocking queues.
     */
    public final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
    public final BlockingQueue<JSONObject> metrics = new LinkedBlockingQueue<>();
    /**
     * It is volatile because the test sets it while the handler thread reads it. An empty answer
     * sends no body.
     */
    public volatile String timeAnswer = "";
    private final HttpServer server;

    public AnalyticsServer() throws IOException {
        // Port 0 lets the operating system pick a free port, which is read back below for
        // MAIN_SERVER.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/web", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            byte[] answer = new byte[0];
            if (query.startsWith("f=get_current_time")) {
                answer = timeAnswer.getBytes(StandardCharsets.UTF_8);
            } else {
                try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                    metrics.add(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    // A body that is not gzip or not JSON becomes an IOException thrown from the
                    // handler. No metric is queued then, so nextMetric times out.
                    throw new IOException(e);
                }
            }
            // A length of -1 tells HttpServer there is no response body; a non-empty answer sends
            // its exact byte count.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // This is set after start so the chosen port is known. SDK requests built from MAIN_SERVER
        // after this point reach this server.
        NetworkConsts.MAIN_SERVER = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body in 4096-byte chunks and stops as soon as read returns a count that is
        // not positive.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The next metric upload, waiting for the sender's background thread. */
    public JSONObject nextMetric() throws InterruptedException {
        // Runs pending main-looper tasks first, so work posted there can start the upload, then
        // waits up to ten seconds for it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        JSONObject metric = metrics.poll(10, TimeUnit.SECONDS);
        if (metric == null) {
            throw new AssertionError("no metric reached the server");
        }
        return metric;
    }

    public void stop() {
        server.stop(0);
    }
}
