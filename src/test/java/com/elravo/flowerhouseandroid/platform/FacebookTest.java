/*
 * Robolectric tests for the Facebook bridge. setUp clears the active session, makes publish
 * permission accepted and web dialogs answer sent, then starts a Game. The tests drive login,
 * posts, requests and data loading. They check the engine callbacks, and through lastKept, the
 * newest record the Facebook layer kept of a post or dialog.
 */
package com.elravo.flowerhouseandroid.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.elravo.flowerhouseandroid.Game;
import com.facebook.FacebookUser;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import engine.Engine;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Facebook's session flags last for the process, as in the game: the login test runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private Game game;

    @Before
    public void setUp() {
        // Forgets any session left open by an earlier test in the same process.
        Session.setActiveSession(null);
        FacebookUser.declinePublish(false);
        FacebookUser.answerDialogs(WebDialog.Answer.SENT);
        game = Robolectric.buildActivity(Game.class).setup().get();
        Engine.calls.clear();
    }

    private static String heard() {
        ShadowLooper.idleMainLooper();
        String calls = Engine.calls.toString();
        Engine.calls.clear();
        return calls;
    }

    private static JSONObject lastKept() {
        List<JSONObject> kept = FacebookUser.kept();
        // This fails if nothing was kept, so call it only after a post or dialog.
        return kept.get(kept.size() - 1);
    }

    @Test
    public void loginAsksOnceAndReopensFromTheSavedToken() {
        // Android recreates the game from its saved state before anyone has logged in.
        Bundle saved = new Bundle();
        // The saved bundle recreates a second Game, whose restored session stays CREATED and is
        // not opened.
        Robolectric.buildActivity(Game.class).setup().saveInstanceState(saved);
        Session.setActiveSession(null);
        Robolectric.buildActivity(Game.class).setup(saved);
        assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
        Engine.calls.clear();

        // With publish declined, openSession ends closed, with no connection and an empty token.
        FacebookUser.declinePublish(true);
        Facebook.openSession();
        assertEquals("[nativeSessionClosed()]", heard());
        assertEquals(0, Facebook.isConnected());
        assertEquals("", Facebook.getToken());
        // The game is recreated after the failed login: its initial open shows no login.
        Robolectric.buildActivity(Game.class).setup();
        assertEquals("[]", heard());

        FacebookUser.declinePublish(false);
        Facebook.openSession();
        // Two opens give one nativeSessionOpened, and the token is stored in preferences under
        // fb_access_token.
        Facebook.openSession();
        assertEquals("[nativeSessionOpened()]", heard());
        assertEquals(1, Facebook.isConnected());
        String token = Facebook.getToken();
        // The expiry is the session's expiration date in unix seconds, that is, milliseconds
        // divided by 1000.
        assertEquals(Session.getActiveSession().getExpirationDate().getTime() / 1000, Facebook.getTokenExpires());
        assertEquals(token, game.getPreferences(0).getString("fb_access_token", null));

        // A restart opens from the saved token, without a login.
        Session.setActiveSession(null);
        // The new Game has no active session, so it opens from the stored token without a login.
        // The looper pass lets that open complete.
        Game restarted = Robolectric.buildActivity(Game.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(token, Facebook.getToken());
        assertEquals(token, restarted.getPreferences(0).getString("fb_access_token", null));
        assertEquals(1, Facebook.isConnected());
    }

    @Test
    public void postsReachTheGraph() throws Exception {
        Facebook.openSession();
        ShadowLooper.idleMainLooper();
        // With no picture and no Facebook app installed, the post uses the feed dialog. Its
        // picture is a QR chart URL with the link URL-encoded inside it.
        Facebook.post("Bloom", "", "http://game.example/bloom?id=7", "A rose opened");
        ShadowLooper.idleMainLooper();
        JSONObject feed = lastKept();
        assertEquals("feed_dialog", feed.getString("path"));
        assertEquals("http://chart.apis.google.com/chart?cht=qr&chs=300x300&chl=http%3A%2F%2Fgame.example%2Fbloom%3Fid%3D7&chld=H|0",
                feed.getString("picture"));
        assertEquals("A rose opened", feed.getString("description"));

        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // Once the Facebook app package is installed, the post uses the share dialog, keeps the
        // given picture and uses the title as caption.
        shadowOf(game.getPackageManager()).installPackage(facebookApp);
        Facebook.post("Bloom", "http://img.example/rose.png", "http://game.example/bloom", "desc");
        ShadowLooper.idleMainLooper();
        JSONObject share = lastKept();
        assertEquals("share_dialog", share.getString("path"));
        assertEquals("http://img.example/rose.png", share.getString("picture"));
        assertEquals("Bloom", share.getString("caption"));

        // postImage goes to /me/photos with the text as message and the bytes kept in encoded
        // form.
        Facebook.postImage(new byte[] {1, 2, 3}, "My garden", "place-1");
        ShadowLooper.idleMainLooper();
        JSONObject photo = lastKept();
        assertEquals("/me/photos", photo.getString("path"));
        assertEquals("My garden", photo.getString("message"));
        assertEquals("AQID", photo.getString("picture"));

        // postOG posts to /me/ plus the action, puts the object URL under the object type key, and
        // maps true to fb:explicitly_shared.
        Facebook.postOG("flower", "game:plant", "http://game.example/og/rose", true);
        ShadowLooper.idleMainLooper();
        JSONObject action = lastKept();
        assertEquals("/me/game:plant", action.getString("path"));
        assertEquals("http://game.example/og/rose", action.getString("flower"));
        assertTrue(action.getBoolean("fb:explicitly_shared"));
    }

    @Test
    public void requestsReportHowTheUserAnswered() throws Exception {
        Facebook.openSession();
        heard();
        Facebook.sendRequest("1002", "Come water my garden");
        // A sent request reports 1 and is kept with the game's name as the dialog title.
        assertEquals("[nativeRequestCallback(1)]", heard());
        JSONObject request = lastKept();
        assertEquals("1002", request.getString("to"));
        assertEquals("Come water my garden", request.getString("message"));
        assertEquals("Flower House", request.getString("title"));
        String[] answers = {"CANCELLED", "CANCEL_BUTTON", "CLOSED", "ERROR"};
        // Every way of closing without sending reports 0, and only an error reports -1.
        String[] codes = {"0", "0", "0", "-1"};
        for (int i = 0; i < answers.length; i++) {
            FacebookUser.answerDialogs(WebDialog.Answer.valueOf(answers[i]));
            Facebook.sendRequest("1002", "again");
            assertEquals("[nativeRequestCallback(" + codes[i] + ")]", heard());
        }
    }

    @Test
    public void userDataAndFriendsReachTheEngine() {
        Facebook.openSession();
        heard();
        Facebook.getUserData();
        // Loading user data reports the user's id and name.
        assertEquals("[nativeUserDataLoaded(1001, Rosa Gardener)]", heard());
        Facebook.getFriendUIDList();
        // Friends arrive in two calls, players with false and then invitable friends with true.
        // Each list is flattened into id, name and picture triples, and an empty or null picture
        // keeps its slot.
        assertEquals("[nativeFriendsDataLoaded([1002, Ivy Fern, , 1003, Basil Thyme, ], false), "
                + "nativeFriendsDataLoaded([inv-1, Lily Pond, https://graph.example/lily.jpg, inv-2, Moss Stone, null], true)]", heard());
        // Loading again reports only the players list; the invitable list is not sent a second
        // time.
        Facebook.getFriendUIDList();
        assertEquals("[nativeFriendsDataLoaded([1002, Ivy Fern, , 1003, Basil Thyme, ], false)]", heard());
    }
}
