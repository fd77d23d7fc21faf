package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.elravo.flowerhouseandroid.Game;
import com.elravo.fzmobile.service.FzService;
import com.eltenix.core.data.consts.NetworkConsts;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric, standing in for Android, builds Game as the launcher would (create,
 * start, resume, visible), then prints what the engine stand-in received. Android's part is done
 * here too: the manifest's permissions are granted and FzService's binder is handed over. The
 * analytics server and the portal's host are one local server on 127.0.0.1 that answers 200 and
 * lists what it got. Run by the "start" Maven profile; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameLauncher.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        List<String> received = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        NetworkConsts.MAIN_SERVER = address;
        System.setProperty("fzmobile.host", address);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FzService.class),
                Robolectric.buildService(FzService.class).create().get().onBind(null));

        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        for (int i = 0; i < 50 && received.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Game game = controller.get();
        System.out.println("Game started (created, started, resumed, visible): " + game.getClass().getName());
        System.out.println("The engine received " + Engine.calls.size() + " call(s):");
        synchronized (Engine.calls) {
            for (Engine.Call call : Engine.calls) {
                System.out.println("  " + call);
            }
        }
        System.out.println("The local server received " + received.size() + " request(s):");
        synchronized (received) {
            for (String request : received) {
                System.out.println("  " + request);
            }
        }
        server.stop(0);
    }
}
