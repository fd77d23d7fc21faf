/*
 * GameCenter's natives reach no engine here; each call only joins Engine.calls.
 */
package engine;

import co.elrolin.gamecenter.GameCenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of GameCenter's natives: records each call. */
@Implements(GameCenter.class)
public class ShadowGameCenter {
    @Implementation
    protected static void nativeFailDialog() {
        Engine.record("nativeFailDialog");
    }

    @Implementation
    protected static void nativeSetGameCenterShown(boolean value) {
        Engine.record("nativeSetGameCenterShown", value);
    }

    @Implementation
    protected static void nativeUpdatePlayerId(String playerId) {
        Engine.record("nativeUpdatePlayerId", playerId);
    }

    @Implementation
    protected static void nativeChangeSignedInState(boolean success) {
        Engine.record("nativeChangeSignedInState", success);
    }
}
