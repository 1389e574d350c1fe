// Stand-in for the wallet app's in-app billing service (an app store, absent here). It answers unpaid: no item is
// owned and every purchase ends cancelled. Only test code may replace the instance.
package com.appcoins.billing;

import java.util.ArrayList;
import java.util.List;

public class AppcoinsBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    static AppcoinsBilling instance = new AppcoinsBilling(); // package-private: only tests in this package replace it

    public static AppcoinsBilling getInstance() {
        return instance;
    }

    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The SKUs the user owns. */
    public List<String> getPurchases(String packageName) {
        return new ArrayList<>();
    }

    public int purchase(String packageName, String sku, String payload) {
        return RESULT_USER_CANCELED;
    }
}
