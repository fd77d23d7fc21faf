/*
 * Robolectric tests for GameCenter. Each test starts a Game activity, clears the recorded Engine
 * calls and the server's received log, then drives sign-in, achievements, scores and overlays,
 * checking both the engine callbacks and the server requests. Tear-down resets the sign-in answer
 * to no failure and signs out, so every test starts signed out with sign-in set to succeed.
 */
package co.elrolin.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elravo.flowerhouseandroid.Game;
import com.google.android.gms.games.GamesServerRecord;
import com.google.example.games.basegameutils.GameHelper;
import com.google.example.games.basegameutils.SignInAnswer;

import engine.Engine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private Game game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Game.class).setup().get();
        Engine.calls.clear();
        // The result is thrown away so that later takeReceived calls see only this test's
        // requests.
        GamesServerRecord.takeReceived();
    }

    @After
    public void tearDown() {
        SignInAnswer.set(GameHelper.Failure.NONE);
        GameCenter.signOut();
    }

    private static String heard() {
        // The looper is run before the calls are read because callbacks can arrive as posted
        // main-looper tasks. Clearing after the read makes each heard() return only the calls made
        // since the previous one.
        ShadowLooper.idleMainLooper();
        String calls = Engine.calls.toString();
        Engine.calls.clear();
        return calls;
    }

    /** What the server got once the achievement load and its replays are done. */
    private static List<String> received(int count) throws InterruptedException {
        List<String> received = GamesServerRecord.takeReceived();
        // Polls up to 100 times, 20 ms apart (about two seconds), running the looper each time,
        // until count requests have arrived. With count 0 it returns at once, so a zero check only
        // covers requests already sent.
        for (int i = 0; i < 100 && received.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            received.addAll(GamesServerRecord.takeReceived());
        }
        return received;
    }

    @Test
    public void signInOutAndFailures() throws Exception {
        GameCenter.signIn();
        String calls = heard();
        String player = GameCenter.getApiClient().getPlayerId();
        // The first sign-in reports the player id before the signed-in state.
        assertEquals("[nativeUpdatePlayerId(" + player + "), nativeChangeSignedInState(true)]", calls);
        // Signing in again while already signed in produces no callbacks.
        GameCenter.signIn();
        assertEquals("[]", heard());
        GameCenter.signOut();
        assertEquals("[nativeChangeSignedInState(false)]", heard());

        SignInAnswer.set(GameHelper.Failure.CANCELLED);
        GameCenter.signIn();
        // A cancelled sign-in only reports signed out, while an error also asks the engine for the
        // failure dialog.
        assertEquals("[nativeChangeSignedInState(false)]", heard());
        SignInAnswer.set(GameHelper.Failure.ERROR);
        GameCenter.signIn();
        assertEquals("[nativeChangeSignedInState(false), nativeFailDialog()]", heard());
    }

    @Test
    public void achievementsGetTheMissingSteps() throws Exception {
        GameCenter.signIn();
        ShadowLooper.idleMainLooper();
        String player = GameCenter.getApiClient().getPlayerId();
        // Stored while the achievements are still loading: queued, then replayed.
        GameCenter.storeAchievement("green_thumb", 50f);
        GameCenter.storeAchievement("first_flower", 99f);
        // green_thumb later totals 10 steps from two increments of 5, so 50 percent maps to 5 of
        // its 10 steps. first_flower at 99 percent sends nothing.
        assertEquals(Arrays.asList("increment green_thumb 5"), received(1));

        // Percentages at or below what was already sent (40, then 50 after 50) send nothing.
        GameCenter.storeAchievement("green_thumb", 40f);
        GameCenter.storeAchievement("green_thumb", 50f);
        assertEquals(Collections.emptyList(), received(0));
        // At 100 only the 5 missing steps go out, and a repeated 100 on an unlocked achievement
        // sends no second unlock.
        GameCenter.storeAchievement("green_thumb", 100f);
        GameCenter.storeAchievement("first_flower", 100f);
        GameCenter.storeAchievement("first_flower", 100f);
        assertEquals(Arrays.asList("increment green_thumb 5", "unlock first_flower"), received(2));
        assertEquals(10, GamesServerRecord.steps(player, "green_thumb"));
        assertEquals(1, GamesServerRecord.steps(player, "first_flower"));

        // An achievement the service doesn't list costs one reload, not one after another.
        int loads = GamesServerRecord.loads();
        // The loop runs the looper for about half a second, long enough for repeated reloads to
        // show up in the load count.
        GameCenter.storeAchievement("blue_tulip", 100f);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(loads + 1, GamesServerRecord.loads());
    }

    @Test
    public void scoresAndOverlays() {
        // Before sign-in, scores and overlays produce no engine calls and no server requests.
        GameCenter.submitScore("roses", 120);
        GameCenter.showAchievements();
        assertEquals("[]", heard());
        assertEquals(Collections.emptyList(), GamesServerRecord.takeReceived());

        GameCenter.signIn();
        heard();
        GameCenter.submitScore("roses", 120);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("score roses 120"), GamesServerRecord.takeReceived());

        GameCenter.showLeaderboard("roses");
        assertEquals("[nativeSetGameCenterShown(true)]", heard());
        // The leaderboard overlay is started for a result, and delivering that result reports the
        // overlay as hidden again.
        Intent overlay = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("roses", overlay.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        shadowOf(game).receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals("[nativeSetGameCenterShown(false)]", heard());

        GameCenter.showAchievements();
        Intent achievements = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.getAction());
        // A 10001 result hides the overlay and also reports the player as signed out.
        shadowOf(game).receiveResult(achievements, 10001, null);
        assertEquals("[nativeSetGameCenterShown(true), nativeSetGameCenterShown(false), nativeChangeSignedInState(false)]", heard());
    }
}
