// Stand-in for the AppCoins billing SDK's WalletUtils: keeps the application context it is given.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public final class WalletUtils {
    private static Context context;

    private WalletUtils() {
    }

    public static void setContext(Context context) {
        WalletUtils.context = context;
    }
}
