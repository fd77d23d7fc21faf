/*
 * Facebook's natives reach no engine here; each call only joins Engine.calls.
 */
package engine;

import com.elravo.flowerhouseandroid.platform.Facebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of Facebook's natives: records each call. */
@Implements(Facebook.class)
public class ShadowFacebook {
    @Implementation
    protected static void nativeFriendsDataLoaded(String[] friendsData, boolean isInvitable) {
        Engine.record("nativeFriendsDataLoaded", friendsData, isInvitable);
    }

    @Implementation
    protected static void nativeUserDataLoaded(String uid, String name) {
        Engine.record("nativeUserDataLoaded", uid, name);
    }

    @Implementation
    protected static void nativeSessionOpened() {
        Engine.record("nativeSessionOpened");
    }

    @Implementation
    protected static void nativeSessionClosed() {
        Engine.record("nativeSessionClosed");
    }

    @Implementation
    protected static void nativeRequestCallback(int status) {
        Engine.record("nativeRequestCallback", status);
    }
}
