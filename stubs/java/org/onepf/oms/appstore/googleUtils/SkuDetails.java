package org.onepf.oms.appstore.googleUtils;

/** Stand-in for OpenIAB's SkuDetails: a catalogue entry's price. */
public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
