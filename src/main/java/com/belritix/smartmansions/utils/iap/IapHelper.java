/*
 * Wraps the Play Billing client for one-time (INAPP) products. It connects, loads product details
 * for a cleaned list of product IDs, refreshes owned purchases, launches purchase flows and
 * reports outcomes through IapCallback. After initInAppPurchase, a successful setup starts both
 * querySkuDetailsAsync and refreshPurchasesAsync; a failed setup or a disconnect is retried with
 * doubling delays until the retry limit, then reported as an initialization failure. Purchases
 * from either the refresh query or onPurchasesUpdated pass through processPurchaseList, which
 * keeps signed PURCHASED items, acknowledges them and hands their product IDs on. The shared
 * isInventoryQuery flag, set by the latest refresh or buy call, decides whether that result goes
 * to the query callback or the purchase callback.
 */
package com.belritix.smartmansions.utils.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belritix.smartmansions.iap.Security;
import com.belritix.smartmansions.utils.FileLog;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as its own connection, purchase-update and product-details listener, so all three
 * kinds of Billing results re-enter through the overrides below.
 */
public class IapHelper implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {
  private static final String LOG_TAG = "IapHelper";
  /**
   * Initial reconnect delay of 1000 ms; the delay returns to this value after each successful
   * setup.
   */
  private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
  private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 minutes
  /**
   * Retries allowed before failure is reported. With 2, counts 0 and 1 each schedule a retry, and
   * the third failed attempt ends in onIapInitializationFailed.
   */
  private static final int MAX_RECONNECTION_RETRY_COUNT = 2;
  private final Context context;
  private final IapCallback iapCallback;
  /**
   * Static main-looper handler shared by all instances, so delayed reconnects run on the main
   * thread.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());
  private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
  private int reconnectionCount = 0;
  private BillingClient billingClient;
  /**
   * Product details keyed by product ID and filled by onSkuDetailsResponse; a purchase can only be
   * launched for IDs present here.
   */
  private final HashMap<String, SkuDetails> availableSku = new HashMap<>();
  private final List<String> supportedSkuList = new ArrayList<>();
  /**
   * Routes processPurchaseList results: true after refreshPurchasesAsync, false after
   * onBuyTourButtonClicked, and whichever ran last wins.
   */
  private boolean isInventoryQuery = false;
  /**
   * Key passed to Security.verifyPurchase; it stays empty until initInAppPurchase sets it.
   */
  private String iapPublicKey = "";

  public IapHelper(Context context, IapCallback callback, List<String> availableSkuForPurchase) {
    this.context = context;
    this.iapCallback = callback;
    sanitizeSkuList(availableSkuForPurchase);
  }

  /**
   * Called with all supported sku provided by the app.
   *
   * @param availableSkuForPurchase app side list with all the sku that are available for purchase
   */
  private void sanitizeSkuList(List<String> availableSkuForPurchase) {
    // Drops null or empty IDs and duplicates while keeping first-seen order, e.g. ["a", "", "a",
    // null, "b"] becomes ["a", "b"]; this list is what querySkuDetailsAsync requests.
    for (String sku : availableSkuForPurchase) {
      if (!TextUtils.isEmpty(sku) && !supportedSkuList.contains(sku)) {
        supportedSkuList.add(sku);
        FileLog.d(LOG_TAG, "Sku added as available for purcase and supported = " + sku);
      }
    }
    FileLog.d(LOG_TAG, "supportedSkuList contains " + supportedSkuList.size() + " items");
  }

  /**
   * Called to init in-app purchase.
   */
  public void initInAppPurchase(String iapPublicKey) {
    FileLog.d(LOG_TAG, "Create BillingClient and start connection to it");
    // Stored before connecting, so the key is in place by the time any purchase reaches
    // isSignatureValid.
    this.iapPublicKey = iapPublicKey;
    // Pending purchases are enabled; they arrive in the PENDING state and processPurchaseList
    // skips them.
    billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build();
    FileLog.d(LOG_TAG, "Starting IAP connection.");
    // Connection is asynchronous: the outcome comes back through onBillingSetupFinished or
    // onBillingServiceDisconnected.
    billingClient.startConnection(this);
  }

  public boolean isBillingClientConnected() {
    return billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
  }

  // -----
  // Billing client connection callbacks
  // -----

  public void onDestroy() {
    // Requires a prior initInAppPurchase, since billingClient is used here. Nulling the field is
    // what later callbacks check in order to stop, or to report failure, after teardown.
    billingClient.endConnection();
    billingClient = null;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    int responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    Log.d(LOG_TAG, "onBillingSetupFinished: responseCode is " + responseCode + " debugMessage is " + debugMessage);
    if (responseCode == BillingClient.BillingResponseCode.OK) {
      // Success resets the delay to 1 s, so a later disconnect starts its backoff from the
      // beginning.
      reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
      onBillingClientConnection(true);
    } else {
      retryBillingServiceConnectionIfRetryNeeded();
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    Log.d(LOG_TAG, "onBillingServiceDisconnected let's retry connection");
    retryBillingServiceConnectionIfRetryNeeded();
  }

  private void retryBillingServiceConnectionIfRetryNeeded() {
    Log.d(LOG_TAG, "retryBillingServiceConnectionIfRetryNeeded reconnectionCount is " + reconnectionCount);
    if (MAX_RECONNECTION_RETRY_COUNT > reconnectionCount) {
      retryBillingServiceConnectionWithExponentialBackoff();
    } else {
      onBillingClientConnection(false);
    }
  }

  private void onBillingClientConnection(boolean result) {
    if (!result) {
      FileLog.d(LOG_TAG, "Problem setting up in-app billing setup incomplete");
      iapCallback.onIapInitializationFailed();
      return;
    }
    if (billingClient == null) {
      return; // helper was destroyed in the meantime
    }
    FileLog.d(LOG_TAG, "Setup successful. Querying inventory.");
    // Both queries start together. Product details must load before launchPurchaseFlow can
    // succeed, while the purchase refresh reports owned items through the query callback.
    querySkuDetailsAsync();
    refreshPurchasesAsync();
  }

  private void retryBillingServiceConnectionWithExponentialBackoff() {
    reconnectionCount++;
    // Rebuilds a client with the same settings if onDestroy cleared it, so the delayed
    // startConnection has a target.
    if (billingClient == null) {
      billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }
    // The lambda reads billingClient when it runs, on the main looper, once the current delay has
    // passed.
    handler.postDelayed(
        () -> billingClient.startConnection(IapHelper.this),
        reconnectMilliseconds);
    // Doubling happens after scheduling, so the delays go 1000 ms, 2000 ms, 4000 ms and on, capped
    // at 900000 ms; with the retry limit of 2, only the first two are used.
    reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
  }

  public void querySkuDetailsAsync() {
    // Only INAPP products from the cleaned list are requested; the answer arrives in
    // onSkuDetailsResponse.
    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(supportedSkuList);
    billingClient.querySkuDetailsAsync(builder.build(), this);
  }

  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    int responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    Log.d(LOG_TAG, "onSkuDetailsResponse: responseCode is " + responseCode + " debugMessage is " + debugMessage);
    switch (responseCode) {
      case BillingClient.BillingResponseCode.OK:
        // An OK reply with no details leaves availableSku unchanged, so purchase attempts for the
        // missing IDs stop in launchPurchaseFlow.
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
          Log.e(LOG_TAG, "onSkuDetailsResponse: Found null or empty SkuDetails. " +
                  "Check to see if the SKUs you requested are correctly published in the Google Play Console.");
          return;
        }
        for (SkuDetails skuDetails : skuDetailsList) {
          String sku = skuDetails.getSku();
          // A repeated query overwrites entries that have the same ID; entries are never removed.
          availableSku.put(sku, skuDetails);
        }
        return;
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
      case BillingClient.BillingResponseCode.ERROR:
        // Error codes are only logged. No callback fires and no retry is made, so availableSku
        // stays as it was.
        Log.d(LOG_TAG, "onSkuDetailsResponse: Error response code received- " + responseCode);
        return;
      default:
        Log.d(LOG_TAG, "onSkuDetailsResponse: These response codes are not expected - " + responseCode);
    }
  }

  // -----
  // Purchase flow & verification
  // -----

  /**
   * Verifies that the purchase was signed correctly for this developer's public key.
   * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
   * replace this method with "constant true" if they decompile/rebuild your app.</p>
   */
  private boolean isSignatureValid(Purchase purchase) {
    return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature(), iapPublicKey);
  }

  public void refreshPurchasesAsync() {
    Log.d(LOG_TAG, "Refreshing purchases async started");
    // Marks the next processPurchaseList result as an inventory query, routed to
    // onQueryInventoryFinished.
    isInventoryQuery = true;
    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
        (billingResult, purchases) -> {
          // When the query fails, nothing is passed to iapCallback.
          if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(LOG_TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
            return;
          }
          processPurchaseList(purchases);
        });
  }

  public void onBuyTourButtonClicked(final Activity activity, final String skuName) {
    // Cleared before validation, so the next processed purchase list goes to the purchase
    // callbacks even if this call aborts.
    isInventoryQuery = false;
    if (TextUtils.isEmpty(skuName)) {
      FileLog.d(LOG_TAG, "Aborting purchase flow, sku value is empty");
      return;
    }
    FileLog.d(LOG_TAG, "Launching purchase flow for skuName " + skuName);
    launchPurchaseFlow(activity, skuName);
  }

  /**
   * In order to make purchases, you need the {@link SkuDetails} for the item you want to purchase
   * and an {@link Activity} to point to it.
   */
  private void launchPurchaseFlow(final Activity activity, final String skuName) {
    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
    // Details exist only after a successful querySkuDetailsAsync returned this ID; otherwise the
    // method returns after only logging.
    SkuDetails skuDetails = availableSku.get(skuName);
    if (skuDetails == null) {
      Log.e(LOG_TAG, "launchPurchaseFlow returning as sku is not available for purchase " +
              "skuName = " + skuName);
      return;
    }
    builder.setSkuDetails(skuDetails);
    BillingResult purchaseResult = billingClient.launchBillingFlow(activity, builder.build());
    // OK here means the billing screen was launched; the purchase outcome arrives later in
    // onPurchasesUpdated.
    if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      Log.d(LOG_TAG, "Billing purchase successful: " + purchaseResult.getDebugMessage());
    } else {
      Log.e(LOG_TAG, "Billing failed: " + purchaseResult.getDebugMessage());
    }
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    switch (billingResult.getResponseCode()) {
      case BillingClient.BillingResponseCode.OK:
        // Only a non-null OK list reaches iapCallback; every other result in this switch is just
        // logged.
        if (purchases != null) {
          processPurchaseList(purchases);
        } else {
          Log.d(LOG_TAG, "Null Purchase List Returned from OK response!");
        }
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        // Handle an error caused by a user cancelling the purchase flow.
        Log.i(LOG_TAG, "onPurchasesUpdated: User canceled the purchase");
        break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        // Invalid arguments provided to the API.
        Log.e(LOG_TAG, "onPurchasesUpdated: Developer error means that Google Play " +
            "does not recognize the configuration. If you are just getting started, " +
            "make sure you have configured the application correctly in the " +
            "Google Play Console. The SKU product ID must match and the APK you " +
            "are using must be signed with release keys."
        );
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        Log.i(LOG_TAG, "onPurchasesUpdated: The user already owns this item");
        break;
      default:
        Log.d(LOG_TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
    }
  }

  private void processPurchaseList(List<Purchase> purchaseList) {
    // A null or empty list still notifies, so a refresh with no owned items reports success with
    // an empty list.
    if (purchaseList == null || purchaseList.isEmpty()) {
      Log.d(LOG_TAG, "processPurchaseList returning as it's null or empty");
      notifyListener(new ArrayList<>());
      return;
    }
    Log.d(LOG_TAG, "processPurchaseList called with " + purchaseList.size());
    List<String> updatedPurchases = new ArrayList<>();
    for (Purchase purchase : purchaseList) {
      // PENDING and other states are skipped and are neither reported nor acknowledged.
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        // Purchases that fail verification against iapPublicKey are left out of the reported list
        // and are not acknowledged.
        if (!isSignatureValid(purchase)) {
          Log.e(LOG_TAG, "Invalid signature on purchase. Check to make sure your public key is correct.");
          continue;
        }
        Log.d(LOG_TAG, "Log purchase Receipt: " + purchase.getOriginalJson() +
                " Token :" + purchase.getPurchaseToken()+
                " Token :" + purchase.getOrderId());
        // A PURCHASE tracking event is sent for each verified purchase, including already
        // acknowledged ones that a refresh reports again.
        Event.buildWithEventType(EventType.PURCHASE).send();
        // One purchase can cover several product IDs and all of them are added, so the list may
        // hold more entries than there are purchases.
        updatedPurchases.addAll(purchase.getSkus());
        // Acknowledgement runs asynchronously and does not hold up the notify below. A non-OK
        // result is neither logged nor reported, and a purchase still unacknowledged on a later
        // pass is sent again.
        if (!purchase.isAcknowledged()) {
          AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
              .setPurchaseToken(purchase.getPurchaseToken())
              .build();
          billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> {
            if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              Log.d(LOG_TAG, "Purchase is acknowledged successfully " + purchase.getPurchaseToken());
            }
          });
        }
      }
    }
    // Sent even when every item was skipped, which gives the callback an empty list.
    notifyListener(updatedPurchases);
  }

  private void notifyListener(final List<String> updatedPurchases) {
    // Chooses by the flag last set, not by where the list came from, so an onPurchasesUpdated
    // result that follows a refresh goes to the query callback.
    if (isInventoryQuery) {
      onQueryInventoryFinished(updatedPurchases);
    } else {
      onIabPurchaseFinished(updatedPurchases);
    }
  }

  // -----
  // IAP callbacks
  // -----

  private void onQueryInventoryFinished(final List<String> skuDetailsList) {
    // Have we been disposed of in the meantime? If so, quit.
    FileLog.d(LOG_TAG, "Purchase refresh finished.");
    // Reports onIapQueryFailed instead of the list once onDestroy has run.
    if (billingClient == null) {
      iapCallback.onIapQueryFailed();
      return;
    }
    FileLog.d(LOG_TAG, "Purchase refresh completed successfully and sku details list contain " + skuDetailsList.size());
    iapCallback.onIapQuerySuccess(skuDetailsList);
  }

  /**
   * Counterpart of onQueryInventoryFinished for purchase-flow results: with a live client it
   * yields onIapPurchaseSuccess with the product IDs, otherwise onIapPurchaseFailed.
   */
  public void onIabPurchaseFinished(final List<String> skuDetailsList) {
    // Have we been disposed of in the meantime? If so, quit.
    if (billingClient == null) {
      iapCallback.onIapPurchaseFailed();
      return;
    }
    FileLog.d(LOG_TAG, "Purchase completed successfully and sku details list contain " + skuDetailsList.size());
    iapCallback.onIapPurchaseSuccess(skuDetailsList);
  }

}
