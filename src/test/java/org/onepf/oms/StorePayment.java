package org.onepf.oms;

/** Test helper: makes the billing stand-in's user pay, or not. */
public final class StorePayment {
    public static void setPaid(boolean paid) {
        OpenIabHelper.paid = paid;
    }
}
