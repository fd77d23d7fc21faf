package engine;

import com.elravo.flowerhouseandroid.Game;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric, standing in for Android, builds Game as the launcher would (create,
 * start, resume, visible), then prints what the engine stand-in received. Run by the "start"
 * Maven profile; not a test.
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
    public void start() {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        ShadowLooper.idleMainLooper();
        Game game = controller.get();
        System.out.println("Game started (created, started, resumed, visible): " + game.getClass().getName());
        System.out.println("The engine received " + Engine.calls.size() + " call(s):");
        synchronized (Engine.calls) {
            for (Engine.Call call : Engine.calls) {
                System.out.println("  " + call);
            }
        }
    }
}
