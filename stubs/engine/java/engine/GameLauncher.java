package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elravo.flowerhouseandroid.Game;
import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.eltenix.core.data.consts.NetworkConsts;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric, standing in for Android, builds Game as the launcher would (create,
 * start, resume, visible), then prints what the engine stand-in received. Android's part is done
 * here too: the manifest's permissions are granted, FzService's binder is handed over and the
 * service gets the start the game asked for; the web views' part is a fetch of each page they
 * loaded. The analytics server and the portal's host are one local server on 127.0.0.1 that
 * answers 200 and lists what it got. Run by the "start" Maven profile; not a test.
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
        ServiceController<FzService> service = Robolectric.buildService(FzService.class).create();
        IBinder binder = service.get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FzService.class), binder);

        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        ShadowLooper.idleMainLooper();
        deliverStarts(app, service);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Game game = controller.get();
        // The web views' part: the page each last loaded from the host is fetched.
        List<WebView> webViews = new ArrayList<WebView>();
        findWebViews(game.getWindow().getDecorView(), webViews);
        for (WebView webView : webViews) {
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.startsWith(address)) {
                new URL(url).openStream().close();
            }
        }
        System.out.println("FzService logged in: " + ((FzServiceInterface) binder).isLoggedIn());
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

    /**
     * Android's part for a started FzService: the service gets each start the game asked for, once.
     * Robolectric lists the binding among the started services too: a start is one with Settings.
     */
    public static void deliverStarts(Application app, ServiceController<FzService> service) {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.hasExtra(Constants.KEY_SETTINGS)) {
                service.withIntent(started).startCommand(0, 1);
            }
        }
        shadowOf(app).clearStartedServices();
    }

    private static void findWebViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findWebViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
