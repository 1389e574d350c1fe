/*
 * Wraps the AppcoinsBilling singleton for setup, owned-item queries and purchases, and reports
 * each outcome to a caller's listener as an IabResult. startSetup must succeed before
 * launchPurchaseFlow, which otherwise throws. Inventory queries and purchases share one busy slot,
 * mAsyncOperation. flagStartAsync claims it and throws if it is taken, and the runnable posted to
 * the main looper frees it before calling the listener. The billing calls themselves run on the
 * calling thread, and only result delivery is deferred to the main thread.
 */
package com.belritix.smartmansions.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appcoins.billing.AppcoinsBilling;

/**
 * In-app billing against the billing service: setup, owned items and the purchase flow.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Replaces the billing library's user-canceled code so callers can tell a cancellation apart
     * from other failures.
     */
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static final String TAG = "IabHelper";

    private final String mPackageName;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    /**
     * Name of the pending operation, or null when idle. It serves as the busy flag.
     */
    private String mAsyncOperation;
    private int mPurchaseRequestCode = -1;

    public IabHelper(Context context, String base64PublicKey) {
        mPackageName = context.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        int response = AppcoinsBilling.getInstance().isBillingSupported(mPackageName);
        // Only RESULT_OK counts as setup done. The listener is called before startSetup returns.
        mSetupDone = response == AppcoinsBilling.RESULT_OK;
        listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing not supported."));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before anything is posted, so the listener is not called when another operation
        // is pending.
        flagStartAsync("refresh inventory");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                // Each reported SKU becomes a Purchase with an empty payload. A repeated SKU
                // overwrites the earlier entry.
                for (String sku : AppcoinsBilling.getInstance().getPurchases(mPackageName)) {
                    inventory.addPurchase(new Purchase(sku, ""));
                }
                // Freed before the listener runs, so the listener can start another operation.
                flagEndAsync();
                logDebug("Inventory refreshed: " + inventory);
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String payload) throws IabAsyncInProgressException {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        flagStartAsync("launchPurchaseFlow");
        mPurchaseRequestCode = requestCode;
        logDebug("Launching purchase flow for " + sku);
        final int response = AppcoinsBilling.getInstance().purchase(mPackageName, sku, payload);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPurchaseRequestCode = -1;
                flagEndAsync();
                // RESULT_OK yields a Purchase built from the requested sku and payload. A user
                // cancel becomes IABHELPER_USER_CANCELLED with a null purchase. Any other code is
                // passed through as a failure with a null purchase.
                if (response == AppcoinsBilling.RESULT_OK) {
                    listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(sku, payload));
                } else if (response == AppcoinsBilling.RESULT_USER_CANCELED) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Claims the result only while an operation is pending and the request code matches. The
        // result code and data are not inspected, and once the posted runnable has reset the
        // request code to -1 this returns false.
        return mAsyncOperation != null && requestCode == mPurchaseRequestCode;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
