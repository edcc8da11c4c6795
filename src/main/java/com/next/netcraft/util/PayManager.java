/*
 * Connects the native activity to Google Play in-app billing through IabHelper. setup must run
 * first: it creates the helper and starts asynchronous setup, whose callback sets billingReady and
 * reports the outcome through onCheckGoogleService. checkInventory, purchase and
 * handleActivityResult do nothing until billingReady is true. Purchases found or completed are
 * passed to activity.onRechargeSucceeded with order id, original JSON and signature; purchase
 * failures go to onRechargeFailed.
 */
package com.next.netcraft.util;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.next.netcraft.NCNativeActivity;
import com.next.netcraft.util.google_play_util.IabException;
import com.next.netcraft.util.google_play_util.IabHelper;
import com.next.netcraft.util.google_play_util.IabResult;
import com.next.netcraft.util.google_play_util.Inventory;
import com.next.netcraft.util.google_play_util.Purchase;

import java.util.List;

public class PayManager {
  private NCNativeActivity activity;
  /**
   * A Toast must be shown on the UI thread; posting there lets this be called from any thread.
   */
  private void showToast(final String tip) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
      }
    });
  }

  WebView webView = null;

  /**
   * Set only by the setup callback; it gates every billing call.
   */
  boolean billingReady = false;
  IabHelper billingHelper;

  /**
   * Only the first purchase in the inventory is reported, and an empty inventory reports nothing.
   * A failed query is only logged.
   */
  IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      Log.d("pay", "Query inventory finished.");

      if (billingHelper == null) return;

      if (result.isFailure()) {
        Log.e("pay", "Failed to query inventory: " + result);
        return;
      } else {
        Log.d("pay", "Query inventory was successful.");

        List<Purchase> purchaseList = inventory.getAllPurchases();
        if (0 < purchaseList.size()) {
          Purchase purchase = purchaseList.get(0);
          activity.onRechargeSucceeded(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
        }

        Log.d("pay", "Initial inventory query finished.");
      }
    }
  };

  IabHelper.Listener noopListener = new IabHelper.Listener() {};

  /**
   * Passes a failure message or the purchase details to the activity.
   */
  IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      Log.d("pay", "Purchase finished: " + result + ", purchase: " + purchase);

      if (billingHelper == null) return;

      if (result.isFailure()) {
        activity.onRechargeFailed(result.getMessage());
        Log.e("pay", "Error purchasing: " + result);
      } else {
        Log.d("pay", "Purchase successful.");
        activity.onRechargeSucceeded(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
      }
    }
  };

  /**
   * Asynchronous; the result arrives in inventoryListener. If another operation is running, the
   * request is logged and dropped.
   */
  public void checkInventory() {
    if (!billingReady) {
      Log.d("pay", "CheckInventory(). err quit");
      return;
    }

    Log.d("pay", "Setup successful. Querying inventory.");
    try {
      billingHelper.queryInventoryAsync(inventoryListener);
    } catch (IabHelper.IabAsyncInProgressException e) {
      Log.e("pay", "Error querying inventory. Another async operation in progress.");
    }
  }

  /**
   * Must be called from the activity's result callback so the helper can finish the purchase flow
   * and call purchaseListener.
   */
  public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (null != data) {
      Log.d("pay", "on pay finish:" + data.toString());
    }

    if (this.billingReady) {
      this.billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Stores the activity used by the listeners and toasts, then starts setup.
   */
  public void setup(final NCNativeActivity activity) {
    this.activity = activity;

    billingHelper = new IabHelper(
        activity,
        "BASE64_PUBLIC_KEY_PLACEHOLDER");

    billingHelper.enableDebugLogging(true, "PayHelper");
    Log.d("pay", "Starting setup.");

    billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        Log.d("pay", "Setup finished.");

        // On failure the activity is told that the service is unavailable, and billing calls stay
        // disabled.
        if (!result.isSuccess()) {
          Log.e("pay", "Problem setting up in-app billing: " + result);

          NCNativeActivity.onCheckGoogleService(false);
          billingReady = false;
          return;
        }

        NCNativeActivity.onCheckGoogleService(true);
        billingReady = true;
      }
    });
  }

  /**
   * requestCode should match what the activity forwards to handleActivityResult. A synchronous
   * inventory query runs first, and the loop stops at the first purchase whose SKU equals
   * productId. If that query throws, the method returns without any callback to the activity.
   */
  public void purchase(final String productId, final String productData, final int requestCode) {
    if (null == billingHelper) return;
    if (!billingReady) return;

    try {
      List<Purchase> purchaseList = billingHelper.queryInventory().getAllPurchases();

      // An unfinished purchase of the same product is reported again instead of buying twice
      if (purchaseList.size() > 0) {
        for (int i = 0; i < purchaseList.size(); ++i) {
          Purchase purchase = purchaseList.get(i);
          if (TextUtils.equals(purchase.getSku(), productId)) {
            showToast("Please wait the last order finish.");
            activity.onRechargeSucceeded(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
            return;
          }
        }
      }

    } catch (IabException e) {
      Log.e("pay", "Error querying inventory. Another async operation in progress.");
      return;
    }

    // If another operation is running, the activity gets onRechargeFailed instead of a purchase
    // flow.
    try {
      Log.e("pay", "start google purchase flow.");
      // productData is attached to the purchase as its payload.
      billingHelper.launchPurchaseFlow(activity, productId, requestCode, purchaseListener, productData);
    } catch (IabHelper.IabAsyncInProgressException e) {
      activity.onRechargeFailed("Another async operation in progress");
      Log.e("pay", "Error launching purchase flow. Another async operation in progress.");
      return;
    }
  }
}
