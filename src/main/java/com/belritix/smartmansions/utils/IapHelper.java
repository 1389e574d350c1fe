/*
 * Wraps billing setup, inventory queries and purchase launches for one Activity, and reports every
 * outcome to an IapCallback. The caller must run initInAppPurchase first: it creates the IabHelper
 * and starts setup in the background. When setup succeeds, onIabSetup registers a receiver for
 * purchase-update broadcasts and starts the first inventory query. Each later broadcast, through
 * receivedBroadcast, runs the same query with the same listener. A purchase started by
 * onBuyTourButtonClicked ends in onIabPurchaseFinished, but only if the Activity passes its
 * results to handleActivityResult. onDestroy undoes the receiver registration.
 */
package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.inapppurchase.IabBroadcastReceiver;
import com.belritix.smartmansions.inapppurchase.IabHelper;
import com.belritix.smartmansions.inapppurchase.IabResult;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;

/**
 * Helper functions for in app purchase.
 */
public class IapHelper implements IabBroadcastReceiver.IabBroadcastListener, IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Request code given to launchPurchaseFlow; it is public so the Activity can recognise results
     * that carry this code.
     */
    public static final int RC_REQUEST = 10001;
    private static final String LOG_TAG = IapHelper.class.getSimpleName();

    private IabHelper iabHelper;
    private Activity context;
    private IapCallback iapCallback;
    private IabBroadcastReceiver iabBroadcastReceiver;
    private boolean iapInitialized = false;

    public IapHelper(Activity context, IapCallback iapCallback) {
        this.context = context;
        this.iapCallback = iapCallback;
    }

    /**
     * Returns null until initInAppPurchase has run.
     */
    public IabHelper getHelper() {
        return iabHelper;
    }

    /**
     * Passing this as the listener sends the purchase result to onIabPurchaseFinished; callers
     * must handle both declared exceptions.
     */
    private void launchPurchaseFlow(String skuName, String purchasePayload) throws IabHelper.IabAsyncInProgressException, IllegalStateException {
        iabHelper.launchPurchaseFlow(context, skuName, RC_REQUEST, this, purchasePayload);
    }

    private IabHelper.OnIabSetupFinishedListener newIabSetupListener() {
        return new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                FileLog.d(LOG_TAG, "Setup finished.");
                onIabSetup(result);
            }
        };
    }

    /**
     * On failure the callback is told and nothing else happens, so no receiver is registered and
     * onDestroy later has nothing to unregister.
     */
    private void onIabSetup(IabResult result) {
        if (!result.isSuccess()) {
            FileLog.d(LOG_TAG, "Problem setting up in-app billing " + result);
            iapCallback.onIapInitializationFailed();
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (iabHelper == null) return;

        // Register for broadcast messages about updated purchases.
        // The receiver is registered after IabHelper is set up, but before the first inventory query.
        iabBroadcastReceiver = new IabBroadcastReceiver(this);
        IntentFilter broadcastFilter = new IntentFilter("com.appcoins.billing.PURCHASES_UPDATED");
        // This is the only place the receiver is registered, which is why onDestroy checks it for
        // null.
        context.registerReceiver(iabBroadcastReceiver, broadcastFilter);

        FileLog.d(LOG_TAG, "Setup successful. Querying inventory.");
        try {
            // If another async operation is running, the query is skipped and only logged, so
            // neither query callback fires.
            iabHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            FileLog.d(LOG_TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Both the first query after setup and every broadcast-triggered query share this
        // listener, so results always reach the same two callbacks.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            FileLog.d(LOG_TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                FileLog.d(LOG_TAG, "Failed to query inventory: " + result);
                iapCallback.onIapQueryFailed();
                return;
            }
            FileLog.d(LOG_TAG, "Query inventory was successful." + inventory.toString());
            iapCallback.onIapQuerySuccess(inventory);
        }
    };

    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        FileLog.d(LOG_TAG, "Verify Developer Payload .. " + payload);
        // The payload is only logged; every purchase is accepted.
        return true;
    }

    /**
     * Returns whether IabHelper handled the result; throws NullPointerException if
     * initInAppPurchase has not run.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Setup runs asynchronously, and its result arrives through the listener from
     * newIabSetupListener.
     */
    public void initInAppPurchase(String publicKey) {
        FileLog.d(LOG_TAG, "Creating IAB helper.");
        iabHelper = new IabHelper(context, publicKey);
        // debug logging is controlled by a resource flag
        iabHelper.enableDebugLogging(context.getResources().getBoolean(R.bool.iap_debug_logging));

        FileLog.d(LOG_TAG, "Starting IAP setup.");
        iabHelper.startSetup(newIabSetupListener());
    }

    /**
     * Launch purchase flow for buy tour button click
     */
    public void onBuyTourButtonClicked(String skuName) {

        // A null or empty SKU returns quietly, without calling any callback.
        if (TextUtils.isEmpty(skuName)) {
            FileLog.d(LOG_TAG, "Aborting purchase flow, sku value is empty");
            return;
        }
        FileLog.d(LOG_TAG, "Launching purchase flow for skuName " + skuName);
        String payload = "";
        // Both exception paths report onIapPurchaseFailed, so the caller always hears back when
        // the launch itself fails.
        try {
            launchPurchaseFlow(skuName, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            FileLog.e(LOG_TAG, "Error launching purchase flow. Another async operation in progress.");
            iapCallback.onIapPurchaseFailed();
        } catch (IllegalStateException e) {
            FileLog.e(LOG_TAG, "Error launching purchase flow." + e.getMessage());
            iapCallback.onIapPurchaseFailed();
        }
    }

    // Callback for when a purchase is finished
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        FileLog.d(LOG_TAG, "Purchase finished: " + result + ", purchase: "
                + purchase);

        // if we were disposed of in the meantime, quit.
        if (iabHelper == null) return;

        // A null result is not treated as a failure and goes on to payload verification.
        if (result != null && result.isFailure()) {
            FileLog.d(LOG_TAG, "Error purchasing tour : " + result.getMessage());
            iapCallback.onIapPurchaseFailed();
            return;
        }

        if (!verifyDeveloperPayload(purchase)) {
            FileLog.d(LOG_TAG, "Error purchasing. Authenticity verification failed.");
            iapCallback.onIapPurchaseFailed();
            return;
        }

        // On this path purchase is dereferenced, so it must not be null.
        FileLog.d(LOG_TAG, "Purchase completed successfully for " + purchase.getSku());
        iapCallback.onIapPurchaseSuccess(purchase);
    }

    /**
     * Listeners for in app broadcast receiver
     */
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has
        // changed
        FileLog.d(LOG_TAG, "Received broadcast notification. Querying inventory.");
        try {
            // Results go to the same listener as the first query; a busy helper makes this refresh
            // a logged no-op.
            iabHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            FileLog.d(LOG_TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Unregisters only when setup succeeded and registered the receiver; the field is not cleared
     * afterwards.
     */
    public void onDestroy() {
        if (iabBroadcastReceiver != null) {
            context.unregisterReceiver(iabBroadcastReceiver);
        }
    }
}
