/*
 * install replaces the static instance field with this class, so code that reads it gets these
 * answers; reset puts a new AppcoinsBilling back, so later tests see unpaid billing again.
 */
package com.appcoins.billing;

import java.util.Arrays;
import java.util.List;

/** Test only: the billing stand-in answering paid (owns the given SKUs, every purchase succeeds). */
public final class PaidBilling extends AppcoinsBilling {

    private final List<String> owned;

    private PaidBilling(String... owned) {
        // Calling install with no SKUs gives an empty list.
        this.owned = Arrays.asList(owned);
    }

    public static void install(String... owned) {
        instance = new PaidBilling(owned);
    }

    public static void reset() {
        instance = new AppcoinsBilling();
    }

    @Override
    public List<String> getPurchases(String packageName) {
        return owned;
    }

    @Override
    public int purchase(String packageName, String sku, String payload) {
        return RESULT_OK;
    }
}
