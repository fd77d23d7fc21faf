package com.mobileapptracker;

/** Stand-in for a MobileAppTracker event item: name, quantity, unit price and revenue. */
public class MATEventItem {
    /**
     * The library's item can also carry extra attributes; this one keeps only four fields.
     */
    private final String item;
    private int quantity;
    private double unitPrice;
    private double revenue;

    public MATEventItem(String item) {
        this.item = item;
    }

    public MATEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public MATEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }

    public MATEventItem withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    @Override
    public String toString() {
        return item + " x" + quantity + " at " + unitPrice + " = " + revenue;
    }
}
