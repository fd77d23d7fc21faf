/*
 * Robolectric tests for the Network bridge, run against local HTTP servers. setUp starts a main
 * server with an echo path, a 404 path and a redirecting path. It also starts a second server
 * whose /crash path records every request body in uploads. Answers arrive off the test thread, so
 * each check waits with EngineCalls.await or a polling loop that runs the looper. Tear-down stops
 * both servers.
 */
package com.elravo.flowerhouseandroid.platform;

import static com.elravo.flowerhouseandroid.EngineCalls.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.elravo.flowerhouseandroid.Game;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NetworkBridgeTest {
    private HttpServer server;
    private HttpServer other;
    private String base;
    private Game game;
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    /**
     * Port 0 lets the system choose a free port. The answer is the request body, prefixed with the
     * method and a space when echo is set. ISO-8859-1 maps each byte to one char, so binary bodies
     * round-trip unchanged. A length of -1 sends no body for an empty answer.
     */
    private static HttpServer serve(String path, int status, boolean echo, List<String> bodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            if (bodies != null) {
                bodies.add(body);
            }
            byte[] answer = ((echo ? exchange.getRequestMethod() + " " : "") + body).getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    @Before
    public void setUp() throws IOException {
        Engine.calls.clear();
        game = Robolectric.buildActivity(Game.class).setup().get();
        server = serve("/echo", 200, true, null);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        other = serve("/crash", 200, false, uploads);
        server.createContext("/moved", exchange -> {
            // The redirect targets the other server, so the request that follows it is recorded in
            // uploads.
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + other.getAddress().getPort() + "/crash");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        other.stop(0);
    }

    private void offline() {
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void requestsAnswerTheEngine() throws Exception {
        Network.makeRequest(1, base + "/echo", "GET", new byte[0], new byte[0]);
        // An empty GET echoes as just the method and a space.
        assertEquals("nativeRequestDone(1, GET )", await("nativeRequestDone", 1).get(0).toString());

        Network.makeRequest(2, base + "/echo", "POST", "a=1&b=2".getBytes(), new byte[0]);
        assertEquals("nativeRequestDone(2, POST a=1&b=2)", await("nativeRequestDone", 2).get(1).toString());

        // With upload data the request becomes multipart. Each form pair becomes a text part, an
        // empty value stays an empty part, and the data is sent as backup.amf3.gz.
        Network.makeRequest(3, base + "/echo", "POST", "user=7&note=&slot=2".getBytes(), "SAVEDATA".getBytes());
        String multipart = new String((byte[]) await("nativeRequestDone", 3).get(2).args[1], StandardCharsets.UTF_8);
        // A multipart parser stops at the first closing delimiter.
        String parsed = multipart.substring(0, multipart.indexOf("--------------------------------illusion--"));
        assertTrue(parsed.contains("name=\"user\"\r\nContent-Type: text/plain\r\n\r\n7\r\n"));
        assertTrue(parsed.contains("name=\"note\"\r\nContent-Type: text/plain\r\n\r\n\r\n"));
        assertTrue(parsed.contains("name=\"slot\"\r\nContent-Type: text/plain\r\n\r\n2\r\n"));
        assertTrue(parsed.contains("filename=\"backup.amf3.gz\"\r\nContent-Type: application/octet-stream\r\n\r\nSAVEDATA\r\n"));

        Network.makeRequest(4, base + "/missing", "GET", new byte[0], new byte[0]);
        // A 404 reports the status and a message instead of a body.
        assertEquals("nativeRequestError(4, 404, Bad HTTP status)", await("nativeRequestError", 1).get(0).toString());

        Network.makeRequest(5, base + "/moved", "POST", "x=1".getBytes(), new byte[0]);
        // Followed to the other server, which answers with the (now empty) body it got.
        assertEquals("nativeRequestDone(5, )", await("nativeRequestDone", 4).get(3).toString());
        // The other server recorded exactly one request, the one that followed the redirect.
        assertEquals(1, uploads.size());

        int port;
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // request is refused and reported with status -1.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Network.makeRequest(6, "http://127.0.0.1:" + port + "/", "GET", new byte[0], new byte[0]);
        Engine.Call refused = await("nativeRequestError", 2).get(1);
        assertArrayEquals(new Object[] {6, -1}, new Object[] {refused.args[0], refused.args[1]});

        assertEquals(1, Network.isOnline());
        // With no active network, isOnline reports 0.
        offline();
        assertEquals(0, Network.isOnline());
    }

    @Test
    public void crashReportsAreUploadedOneByOne() throws Exception {
        File dir = new File(game.getFilesDir(), "crashes");
        dir.mkdirs();
        File dump = new File(dir, "a.dmp");
        File trace = new File(dir, "b.stacktrace");
        File big = new File(dir, "big.dmp");
        File notes = new File(dir, "notes.txt");
        Files.write(dump.toPath(), "dump-a".getBytes());
        Files.write(trace.toPath(), "trace-b".getBytes());
        // A file one byte over MaxCrashLogSize ends up deleted without being sent, and notes.txt
        // stays on disk unsent.
        Files.write(big.toPath(), new byte[Network.MaxCrashLogSize + 1]);
        Files.write(notes.toPath(), "n".getBytes());

        String url = "http://127.0.0.1:" + other.getAddress().getPort() + "/crash";
        Network.reportCrashes(dir.getPath(), url);
        // Waits up to 500 rounds of 20 ms (ten seconds), running the looper, until both small
        // files are gone.
        for (int i = 0; i < 500 && (dump.exists() || trace.exists()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(dump.exists() || trace.exists() || big.exists());
        assertTrue(notes.exists());
        // Exactly two bodies arrived, one for each sent file, and each carries the game's version,
        // package and device ids as form fields.
        assertEquals(2, uploads.size());
        String upload = String.join("", uploads);
        assertTrue(upload.contains("dump-a") && upload.contains("trace-b"));
        Platform.GameInfo info = Platform.getGameInfo();
        assertTrue(uploads.get(0).contains("name=\"ver\"\r\n\r\n1.0\r\n"));
        assertTrue(uploads.get(0).contains("name=\"prod\"\r\n\r\ncom.elravo.flowerhouseandroid\r\n"));
        assertTrue(uploads.get(0).contains("name=\"OpenUDID\"\r\n\r\n" + info.openUDID + "\r\n"));
        // The missing ids are sent as the literal text null.
        assertTrue(uploads.get(0).contains("name=\"IDFV\"\r\n\r\nnull\r\n"));
        assertTrue(uploads.get(0).contains("name=\"IDFA\"\r\n\r\nnull\r\n"));
        assertTrue(uploads.get(0).contains("name=\"upload_file_minidump\"; filename=\"minidump.dmp\""));

        Files.write(dump.toPath(), "dump-c".getBytes());
        // Offline, reportCrashes sends nothing and the new dump stays on disk.
        offline();
        Network.reportCrashes(dir.getPath(), url);
        // The fixed wait gives any upload time to happen, since there is no callback to await.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(dump.exists());
        assertEquals(2, uploads.size());
    }

    @Test
    public void connectivityChangesReachTheEngine() throws Exception {
        // Each broadcast's flag matches the real network state, and the engine hears 1 when
        // connected and 0 when not.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        assertEquals("OnConnectionChange(1)", await("OnConnectionChange", 1).get(0).toString());
        offline();
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertEquals("OnConnectionChange(0)", await("OnConnectionChange", 2).get(1).toString());
    }
}
