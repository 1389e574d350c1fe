// Stand-in for the AppCoins proof-of-attention setup: there is no wallet app here, so starting it does nothing.
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;

public final class InitialSetup {
    private InitialSetup() {
    }

    public static void startPOA(Application application, Context context) {
    }
}
