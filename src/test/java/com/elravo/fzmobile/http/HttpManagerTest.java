/*
 * Tests the HttpManager singleton against a local HttpServer started once for the class:
 * synchronous get and post variants, a raw get that leaves the response entity to the caller,
 * callback-based async requests, and cookie handling. The /echo context answers with the method,
 * query, X-Test header and body joined by spaces, so each expected string shows exactly what the
 * manager sent. /missing always returns 404, and /cookie sets a session cookie and echoes the
 * Cookie header. All tests share the same server and manager instance, and the cookie store set in
 * one test stays on that instance.
 */
package com.elravo.fzmobile.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.BasicCookieStore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpManagerTest {
    /**
     * Shared by all tests and started once; port 0 makes the system pick a free port, which is
     * read back into base.
     */
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with the method, query, X-Test header and the request body.
        server.createContext("/echo", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // Absent parts show as null: getQuery and getFirst return null, and string joining
            // prints that as "null".
            respond(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
                    + " " + exchange.getRequestHeaders().getFirst("X-Test")
                    + " " + body);
        });
        server.createContext("/cookie", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            // String.valueOf turns a missing Cookie header into the text "null", which the cookie
            // test expects on the first request.
            respond(exchange, 200, String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        });
        server.createContext("/missing", exchange -> respond(exchange, 404, "no"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length is sent before the body; closing the stream finishes the exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void syncGetAndPostReadTheServersAnswer() throws IOException {
        HttpManager manager = HttpManager.getInstance();
        HttpResult plain = manager.get(base + "/echo");
        assertEquals(ResultStatus.OK, plain.status);
        assertEquals(200, plain.statusCode);
        // The double space shows the GET reached the server with an empty query rather than none,
        // unlike the POSTs below, whose query prints as null.
        assertEquals("GET  null ", plain.body);

        HttpResult withParams = manager.getWithParams(base + "/echo",
                Arrays.asList(new UrlParameter("a", "1 2"), new UrlParameter("b", "x")));
        // The space in "1 2" arrives form-encoded as +, which getQuery leaves as it is.
        assertEquals("GET a=1+2&b=x null ", withParams.body);

        HeaderList headers = new HeaderList();
        headers.addHeader(new HttpHeader("X-Test", "yes"));
        // A null parameter list gives the same empty query as a plain get.
        assertEquals("GET  yes ", manager.getWithHeaders(base + "/echo", null, headers).body);

        assertEquals("POST null null data", manager.post(base + "/echo", "data".getBytes()).body);
        assertEquals("POST null yes body",
                manager.postWithHeaders(base + "/echo", "body".getBytes(), headers).body);
        assertEquals("POST null null ", manager.postEmpty(base + "/echo").body);

        // A 404 is reported as HTTP_ERROR, with its code and body still read.
        HttpResult missing = manager.get(base + "/missing");
        assertEquals(ResultStatus.HTTP_ERROR, missing.status);
        assertEquals(404, missing.statusCode);
        assertEquals("no", missing.body);
    }

    @Test
    public void rawGetLeavesTheBodyForTheCaller() throws IOException {
        HttpResult raw = HttpManager.getInstance().getRawWithParams(base + "/echo",
                Arrays.asList(new UrlParameter("q", "1")));
        assertEquals(ResultStatus.OK, raw.status);
        // The body field stays empty; reading the entity's content below gives the usual echo.
        assertEquals("", raw.body);
        assertEquals("GET q=1 null ",
                new String(readAll(raw.response.getEntity().getContent()), StandardCharsets.UTF_8));
    }

    private static HttpResult await(java.util.function.Consumer<HttpCallback> request, boolean success)
            throws Exception {
        // The future completes with the result when the expected callback fires and fails on the
        // other callback, so the wrong path surfaces from get as an ExecutionException; the
        // 10-second timeout ends a request that never calls back.
        CompletableFuture<HttpResult> done = new CompletableFuture<HttpResult>();
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (success) {
                    done.complete(result);
                } else {
                    done.completeExceptionally(new AssertionError("unexpected success"));
                }
            }

            @Override
            public void onError(HttpResult result) {
                if (success) {
                    done.completeExceptionally(new AssertionError("unexpected error " + result.status));
                } else {
                    done.complete(result);
                }
            }
        });
        return done.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void asyncRequestsCallBack() throws Exception {
        HttpManager manager = HttpManager.getInstance();
        assertEquals("GET  null ", await(c -> manager.getAsync(base + "/echo", c), true).body);
        assertEquals("GET k=v null ", await(c -> manager.getAsyncWithParams(base + "/echo", c,
                Arrays.asList(new UrlParameter("k", "v"))), true).body);
        assertEquals("POST null null p", await(c -> manager.postAsync(base + "/echo", c,
                "p".getBytes(), null), true).body);
        // A 404 arrives through onSuccess with HTTP_ERROR status, which is why success is true
        // here.
        assertEquals(ResultStatus.HTTP_ERROR, await(c -> manager.getAsync(base + "/missing", c), true).status);
        HttpResult raw = await(c -> manager.getRawAsync(base + "/echo", c), true);
        // Reads the raw entity so its content is consumed.
        readAll(raw.response.getEntity().getContent());

        // A closed port refuses the connection.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        HttpResult refused = await(c -> manager.getAsync("http://127.0.0.1:" + port + "/echo", c), false);
        assertEquals(ResultStatus.NETWORK_ERROR, refused.status);
        // A refused connection leaves the body null.
        assertNull(refused.body);
    }

    @Test
    public void cookieStoreKeepsTheServersCookies() throws IOException {
        HttpManager manager = HttpManager.getInstance();
        BasicCookieStore store = new BasicCookieStore();
        // Set on the shared singleton, so the store stays in use for later requests through this
        // instance.
        manager.setCookieStore(store);
        // The first request carries no cookie; the Set-Cookie reply is kept in the store and sent
        // back on the second request.
        assertEquals("null", manager.get(base + "/cookie").body);
        assertEquals("session", store.getCookies().get(0).getName());
        assertEquals("session=abc", manager.get(base + "/cookie").body);
    }
}
