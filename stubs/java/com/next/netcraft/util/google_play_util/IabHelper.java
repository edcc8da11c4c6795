// Stand-in for the Google Play billing helper IabHelper (served nowhere), with a stand-in store:
// set-up succeeds; the inventory holds only purchases paid through a test's own paid(sku) call
// and then bought; launchPurchaseFlow starts the store for the given request code and
// handleActivityResult reports the answer: unpaid (a failure) unless paid(sku) was called.
package com.next.netcraft.util.google_play_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final Set<String> paidSkus = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();

    private boolean debug;
    private String debugTag = "IabHelper";
    private boolean asyncInProgress;
    private int purchaseRequestCode;
    private String purchaseSku;
    private String purchasePayload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface Listener {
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

    /**
     * Both arguments are ignored here, unlike the helper, which keeps the context and the key for
     * checking purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** A test's own payment: the store accepts the next purchase of this sku. */
    public static void paid(String sku) {
        synchronized (owned) {
            paidSkus.add(sku);
        }
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debug = enable;
        debugTag = tag;
    }

    /**
     * Reports success at once, without binding the billing service, unlike the helper, which binds
     * first and reports when connected.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory() throws IabException {
        synchronized (owned) {
            return new Inventory(owned);
        }
    }

    /**
     * The listener is called on the caller's thread before this returns, unlike the helper, which
     * queries on a background thread.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotInProgress("queryInventory");
        Inventory inventory;
        synchronized (owned) {
            inventory = new Inventory(owned);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotInProgress("launchPurchaseFlow");
        asyncInProgress = true;
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchasePayload = extraData;
        purchaseListener = listener;
        if (debug) Log.d(debugTag, "Launching store for " + sku);
        Intent store = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        store.putExtra("sku", sku);
        store.putExtra("developerPayload", extraData);
        activity.startActivityForResult(store, requestCode);
    }

    /**
     * No purchase signature is checked here, unlike the helper, which verifies the signed data
     * with the key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!asyncInProgress || requestCode != purchaseRequestCode) {
            return false;
        }
        asyncInProgress = false;
        Purchase purchase = null;
        IabResult result;
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else {
            synchronized (owned) {
                if (paidSkus.remove(purchaseSku)) {
                    purchase = new Purchase("GPA." + UUID.randomUUID(), purchaseSku, purchasePayload);
                    owned.add(purchase);
                }
            }
            result = purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                    : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Payment not completed.");
        }
        purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private void checkNotInProgress(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because another async operation is in progress.");
        }
    }
}
