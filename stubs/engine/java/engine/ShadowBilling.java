/*
 * Billing's natives reach no engine here; each call only joins Engine.calls.
 */
package engine;

import com.elravo.flowerhouseandroid.platform.Billing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of Billing's natives: records each call. */
@Implements(Billing.class)
public class ShadowBilling {
    @Implementation
    protected static void initOk() {
        Engine.record("initOk");
    }

    @Implementation
    protected static void OnInappInfo(String inapp, String price) {
        Engine.record("OnInappInfo", inapp, price);
    }

    @Implementation
    protected static void OnInappInfoFinish() {
        Engine.record("OnInappInfoFinish");
    }

    @Implementation
    protected static void payment(String inappId, String receipt, String orderId, long purchaseTime) {
        Engine.record("payment", inappId, receipt, orderId, purchaseTime);
    }

    @Implementation
    protected static void nativeError() {
        Engine.record("nativeError");
    }
}
