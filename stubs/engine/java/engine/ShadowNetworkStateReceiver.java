/*
 * Its native only joins Engine.calls; no engine hears it.
 */
package engine;

import com.elravo.flowerhouseandroid.platform.NetworkStateReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of NetworkStateReceiver's native: records each call. */
@Implements(NetworkStateReceiver.class)
public class ShadowNetworkStateReceiver extends org.robolectric.shadows.ShadowBroadcastReceiver {
    @Implementation
    protected static void OnConnectionChange(int state) {
        Engine.record("OnConnectionChange", state);
    }
}
