/*
 * Robolectric test for the Billing bridge. It checks that buying before RegisterSKU fails, that
 * registering reports store prices to the engine, and how unpaid and paid purchases end. Tear-down
 * resets the store's paid flag so it does not carry into later tests.
 */
package com.elravo.flowerhouseandroid.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elravo.flowerhouseandroid.Game;

import engine.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.StorePayment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @After
    public void tearDown() {
        StorePayment.setPaid(false);
    }

    private static String heard() {
        ShadowLooper.idleMainLooper();
        String calls = Engine.calls.toString();
        Engine.calls.clear();
        return calls;
    }

    @Test
    public void catalogueAndPurchases() {
        Robolectric.buildActivity(Game.class).setup();
        Engine.calls.clear();
        // Before any SKU is registered, buyInapp returns 0 and the engine hears an error.
        assertEquals(0, Billing.buyInapp("gems_100"));
        assertEquals("[nativeError()]", heard());

        assertEquals(1, Billing.RegisterSKU(new String[] {"gems_100", "coins_1000", "crown_1"}));
        // Only two of the three SKUs come back with prices; crown_1 gets no OnInappInfo.
        assertEquals("[initOk(), OnInappInfo(gems_100, $0.99), OnInappInfo(coins_1000, $1.99), OnInappInfoFinish()]", heard());
        Billing.RegisterSKU(new String[] {"gems_100"});
        // Registering again with one SKU reports the same two-item catalogue as before.
        assertEquals("[initOk(), OnInappInfo(gems_100, $0.99), OnInappInfo(coins_1000, $1.99), OnInappInfoFinish()]", heard());

        // Unpaid, the store answers cancelled.
        assertEquals(1, Billing.buyInapp("gems_100"));
        assertEquals("[nativeError()]", heard());

        // Paid, the purchase is consumed, but its signature doesn't verify under the placeholder key.
        StorePayment.setPaid(true);
        // gems_550 was never registered, yet buyInapp still returns 1.
        assertEquals(1, Billing.buyInapp("gems_550"));
        assertEquals("[nativeError()]", heard());
        assertTrue(Engine.named("payment").isEmpty());
    }
}
