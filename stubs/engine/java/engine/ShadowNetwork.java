/*
 * Network's natives reach no engine; calls only join Engine.calls.
 */
package engine;

import com.elravo.flowerhouseandroid.platform.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of Network's natives: records each call. */
@Implements(Network.class)
public class ShadowNetwork {
    @Implementation
    protected static void nativeRequestDone(int requestId, byte[] response) {
        Engine.record("nativeRequestDone", requestId, response);
    }

    @Implementation
    protected static void nativeRequestError(int requestId, int code, String message) {
        Engine.record("nativeRequestError", requestId, code, message);
    }
}
