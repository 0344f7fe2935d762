// Stand-in for the in-app billing helper: a store where nothing is ever paid. Setup succeeds, the
// inventory holds no purchase, every purchase flow ends unbought (a "user canceled" failure) and
// consuming fails as nothing is owned. Each listener is called at once, on the caller's thread,
// so no operation is ever in progress and IabAsyncInProgressException is never thrown.
package com.app.mytime.iab_utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {}

    private boolean debugLogging;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {}

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(result(RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(result(RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, result(RESULT_ITEM_NOT_OWNED, "Nothing is owned, so nothing can be consumed."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(result(RESULT_USER_CANCELED, "No store here: " + sku + " was not bought."), null);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
    }

    /** No flow ever waits for an activity result, so none is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        disposed = true;
    }

    private IabResult result(int response, String message) {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of.");
        IabResult result = new IabResult(response, message);
        if (debugLogging) Log.d("IabHelper", result.toString());
        return result;
    }
}
