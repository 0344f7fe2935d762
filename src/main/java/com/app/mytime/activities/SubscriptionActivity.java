/*
 * Runs the subscription store screen. It reads the paid and expired flags and the expiry time from
 * the launching intent, fills in the greeting and expiry texts, fetches the product list from the
 * server and writes the prices into six radio-button rows. Tapping a row sets mProductId and
 * mIsRecurring, and the payment button then runs an optional upgrade warning, in-app billing
 * setup, an inventory query, consumption of a still-owned one-time product and finally the
 * purchase flow. A finished purchase goes to analytics and then to the server, or into a purchase
 * list kept in preferences when sending fails. mHelper is shared by every billing callback and set
 * to null in onDestroy, so each callback checks it before use.
 */
package com.app.mytime.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.iab_utils.IabHelper;
import com.app.mytime.iab_utils.IabResult;
import com.app.mytime.iab_utils.Inventory;
import com.app.mytime.iab_utils.Purchase;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.FileUtils;
import com.app.mytime.utils.TimeUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for the screen's buttons and the purchase-finished listener that
 * both purchase flows report back to.
 */
public class SubscriptionActivity extends BaseActivity implements View.OnClickListener, IabHelper.OnIabPurchaseFinishedListener {
    private static final String TAG = "SubscriptionActivity";
    /**
     * Only one of these six buttons is checked at a time, because offRadioButton unchecks all of
     * them before changeSelection checks the tapped one.
     */
    private RadioButton mReportMonthlyBtn, mReportYearlyBtn, mMainMonthlyBtn, mMainYearlyBtn,
            mLiteYearlyBtn, mLiteMonthlyBtn;
    /**
     * Both values come from intent extras and are sent with the product-list request and the
     * purchase upload.
     */
    private String mEmail, mToken;
    /**
     * When true, the subscription purchase flow is used and the inventory is not inspected. When
     * false, the product is bought as a one-time item, and an owned copy is consumed first.
     */
    private boolean mIsRecurring;
    /**
     * Sent as the developer payload with every purchase and compared case-insensitively in
     * onIabPurchaseFinished. A returned purchase whose payload differs is treated as an error.
     */
    private String PAYLOAD = "AppPurchase";
    /**
     * Empty until a row is tapped, and the payment button refuses to start while it is empty or
     * null. For the yearly rows it is copied from the button tag, so it is null if
     * setStoreDataToView never tagged that button.
     */
    private String mProductId = "";
    private LinearLayout mEmptyLayout;
    private TextView mMsg;
    private ScrollView mProductDataContainer;
    /**
     * Never cleared, so each refresh appends the fetched products again. onSubscriptionComplete
     * copes with the duplicates because it keeps the last entry whose id matches.
     */
    private ArrayList<JsonModels.SubscriptionModel> mProductList = new ArrayList<>();
    /**
     * setStoreDataToView overwrites both values for every product, so they hold the last listed
     * product's amount and id. onSubscriptionComplete later replaces the amount with the selected
     * product's aud_amount when it finds one.
     */
    private String subscriptionAmount, subscriptionType;
    /**
     * When false, a loaded product list is followed by an active-subscription query that replaces
     * the expiry text.
     */
    private boolean isExpired;
    private TextView expireTime;
    private IabHelper mHelper;
    /**
     * Stays null if the intent has no expireTime. It is recomputed from preferences after the
     * server accepts a purchase.
     */
    String mExpireDate;
    /**
     * Set once a purchase is stored, either on the server or offline, so that onBackPressed
     * reports RESULT_OK to the caller.
     */
    private boolean isDataUpdated;

    /**
     * Last step before buying again a one-time product that is still owned: once the consume
     * succeeds, the purchase flow starts. A failure hides the dialog and shows the billing
     * message.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // onDestroy sets mHelper to null, so a callback that arrives after that stops
                    // here instead of using a disposed helper.
                    if (mHelper == null) {
                        hideSecondProgressDialog();
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
                        return;
                    }
                    if (result.isFailure()) {
                        hideSecondProgressDialog();
                        showSnackBar(findViewById(R.id.root_view), result.getMessage());
                    } else if (result.isSuccess()) {
                        FileUtils.writeToFile("Consuming done:: ", "" + result, AppConstants.LOGS_FILE_NAME);
                        startPurchasing();
                    }
                }
            };
    /**
     * Runs after billing setup succeeds and decides whether a consume must come before the
     * purchase.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) {
                hideSecondProgressDialog();
                showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
                return;
            }

            if (result.isFailure()) {
                hideSecondProgressDialog();
                showSnackBar(findViewById(R.id.root_view), result.getMessage());
                return;
            }

            // Guards against the selection being cleared between the payment tap and this
            // callback, since startPurchasing needs a product id.
            if (TextUtils.isEmpty(mProductId)) {
                hideSecondProgressDialog();
                showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
                return;
            }

            // Subscriptions are bought straight away; only one-time products are checked for an
            // existing purchase.
            if (mIsRecurring) {
                startPurchasing();
            } else {
                // A one-time discount product that is still owned must be consumed before buying again
                Purchase sub_1month = inventory.getPurchase(mProductId);
                if (sub_1month != null) {
                    FileUtils.writeToFile("Already have discount", "start consuming", AppConstants.LOGS_FILE_NAME);
                    try {
                        // Consuming is asynchronous and continues in mConsumeFinishedListener.
                        // That listener, not this method, starts the purchase.
                        mHelper.consumeAsync(inventory.getPurchase(mProductId), mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        FileUtils.writeToFile("StartConsuming:: ", e.getMessage(), AppConstants.LOGS_FILE_NAME);
                        hideSecondProgressDialog();
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
                    }
                } else {
                    startPurchasing();
                }
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_subscription_view);
        setUpToolBar(getString(R.string.store), true);
        // Both flags default to false when the extras are missing.
        boolean isPaidSubscription = getIntent().getBooleanExtra("isPaid", false);
        isExpired = getIntent().getBooleanExtra("isExpired", false);
        String currentDateTime = getIntent().getStringExtra("expireTime");
        // The timestamp is parsed only when present; otherwise mExpireDate stays null when setData
        // formats the expiry message.
        if (!TextUtils.isEmpty(currentDateTime)) {
            mExpireDate = TimeUtils.parseDateTimeObject(TimeUtils.getDateTimewithZone(currentDateTime));
        }
        // isExpired is passed as isDataAvailable, so the paid or free message appears only for an
        // expired account. Otherwise the default store text is shown.
        setData(isPaidSubscription, isExpired);
        TextView screenTxt = findViewById(R.id.screen_time_limit_text);
        String text = getString(R.string.set_daily_screen_time_limits);
        // The lite and gold screen-time labels use the same text and differ only in the video code
        // that is linked.
        setLinks(screenTxt, text, AppConstants.YOUTUBE_VIDEO_CODE_SCREEN_LIMIT_LITE_VIDEO);

        TextView goldscreenTxt = findViewById(R.id.screen_time_gold);
        setLinks(goldscreenTxt, text, AppConstants.YOUTUBE_VIDEO_CODE_SCREEN_LIMIT_GOLD_VIDEO);

        TextView reportTxt = findViewById(R.id.report_link_text);
        String reportLink = getString(R.string.get_insightful);
        setLinks(reportTxt, reportLink, AppConstants.YOUTUBE_VIDEO_CODE_REPORT);

        TextView activityLink = findViewById(R.id.link_activity_text);
        String activityLinkStr = getString(R.string.use_responsibility);
        setLinks(activityLink, activityLinkStr, AppConstants.YOUTUBE_VIDEO_CODE_LINK_ACTIVITY_BEHAVIOUR_VIDEO);
    }

    /**
     * Binds the views and click listeners, sets the greeting and expiry texts, and starts the
     * product fetch. It runs again after each stored purchase so the texts reflect the updated
     * preferences, which also registers the receiver and fetches the product list again.
     */
    private void setData(boolean isPaidSubscription, boolean isDataAvailable) {
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("checkSubs"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mEmail = getIntent().getStringExtra("email");
        mToken = getIntent().getStringExtra("token");
        boolean isAppsflayerEventCompleted = getIntent().getBooleanExtra("0", false);
        ((TextView) findViewById(R.id.parent_name)).setText(
                String.format(getString(R.string.hi_subscription),
                        AppPreferences.getPreferenceInstance(this).getParentFirstName()));
        expireTime = findViewById(R.id.expire_time);
        findViewById(R.id.delete_account).setOnClickListener(this);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mMsg = findViewById(R.id.subs_msg);
        // The report expiry goes through the same parse-and-format steps as the main expiry.
        String reportExpireMsg = AppPreferences.getPreferenceInstance(this).getReportExpireDateTime();
        String reportExpireDate = TimeUtils.parseDateTimeObject(TimeUtils.getDateTimewithZone(reportExpireMsg));

        String msg = getString(R.string.direct_on_store);
        String expire_msg = "";
        // Example: isDataAvailable false gives direct_on_store whatever the paid flag is; true
        // with a paid account gives parent_paid_subs_msg.
        if (isDataAvailable) {
            msg = isPaidSubscription ?
                    getString(R.string.parent_paid_subs_msg) : getString(R.string.parent_free_subs_msg);
        }
        // The expiry wording depends only on the paid flag, while the main message also depends on
        // isDataAvailable.
        if (isPaidSubscription) {
            expire_msg = String.format(getString(R.string.subs_end), mExpireDate);
        } else {
            expire_msg = String.format(getString(R.string.free_end), mExpireDate);
        }
        mMsg.setText(msg);
        expireTime.setText(expire_msg);
        ((TextView) findViewById(R.id.report_expire_time)).setText(
                String.format(getString(R.string.report_subs_end),
                        reportExpireDate));
        // The report expiry row is shown only when preferences say a report subscription is
        // available.
        if (AppPreferences.getPreferenceInstance(this).getIsReportSubsAvailable()) {
            findViewById(R.id.report_expire_time).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.report_expire_time).setVisibility(View.GONE);
        }
        mProductDataContainer = findViewById(R.id.product_container);
        findViewById(R.id.payment).setOnClickListener(this);
        findViewById(R.id.refresh_btn).setOnClickListener(this);


        // The response handler sets tags on mMainYearlyBtn and mLiteYearlyBtn, so those fields
        // must be assigned, as they are just below, before the response is handled.
        fetchProductListFromServer();
        mReportYearlyBtn = findViewById(R.id.report_year_radio_btn);
        mReportMonthlyBtn = findViewById(R.id.report_month_radio_btn);

        mMainMonthlyBtn = findViewById(R.id.main_month_radio_btn);
        mMainYearlyBtn = findViewById(R.id.main_year_radio_btn);

        mLiteMonthlyBtn = findViewById(R.id.lite_month_radio_btn);
        mLiteYearlyBtn = findViewById(R.id.lite_year_radio_btn);


        // All six rows go through onClick to changeSelection, which sets the product id and
        // recurring flag.
        mReportYearlyBtn.setOnClickListener(this);
        mReportMonthlyBtn.setOnClickListener(this);
        mMainMonthlyBtn.setOnClickListener(this);
        mMainYearlyBtn.setOnClickListener(this);
        mLiteMonthlyBtn.setOnClickListener(this);
        mLiteYearlyBtn.setOnClickListener(this);
    }

    /**
     * Starts the billing chain on each payment attempt with a new helper. Setup leads to the
     * inventory query, then an optional consume, then the purchase. The progress dialog shown here
     * is hidden on every failure path and once the purchase result is handled.
     */
    private void initIAB() {
        showSecondProgressDialog(this);
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        //compute your public key and store it in base64EncodedPublicKey
        mHelper = new IabHelper(SubscriptionActivity.this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A null result or a helper already cleared by onDestroy ends the chain with a
                // generic error.
                if (result == null || mHelper == null) {
                    hideSecondProgressDialog();
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
                    return;
                }

                if (!result.isSuccess()) {
                    hideSecondProgressDialog();
                    showSnackBar(findViewById(R.id.root_view), result.getMessage());
                    return;
                }

                try {
                    // The helper throws IabAsyncInProgressException when another asynchronous
                    // billing call is still running. That case is logged and reported here.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    FileUtils.writeToFile("StartInventory:: ", e.getMessage(), AppConstants.LOGS_FILE_NAME);
                    hideSecondProgressDialog();
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
                }
            }
        });
    }

    /**
     * Both flows use request code 502, and onActivityResult hands the result to mHelper, which
     * matches the code and calls onIabPurchaseFinished on this activity.
     */
    private void startPurchasing() {
        int REQUEST_CODE = 502;
        if (TextUtils.isEmpty(mProductId)) {
            hideSecondProgressDialog();
            showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
            return;
        }
        FileUtils.writeToFile("start purchasing", "product id is :: " + mProductId + " is renewable :: " + mIsRecurring, AppConstants.LOGS_FILE_NAME);

        try {
            if (mIsRecurring) {
                mHelper.launchSubscriptionPurchaseFlow(SubscriptionActivity.this, mProductId, REQUEST_CODE, this, PAYLOAD);
            } else {
                mHelper.launchPurchaseFlow(SubscriptionActivity.this, mProductId, REQUEST_CODE, this, PAYLOAD);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            hideSecondProgressDialog();
            showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
        }
    }

    /**
     * On success with a body, the rows are filled and shown. When the account is not expired, the
     * progress dialog stays open until showActiveSubscription finishes; otherwise it is hidden
     * right away. A null body or an error shows the empty layout.
     */
    private void fetchProductListFromServer() {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().fetchProductList(mToken, mEmail, this, new ApiRequestListener<JsonModels.SubscriptionList>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(SubscriptionActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.SubscriptionList subscriptionModels) throws Exception {
                    super.onRequestCompleted(subscriptionModels);

                    if (subscriptionModels == null) {
                        showEmptyLayout();

                    } else {
                        setStoreDataToView(subscriptionModels);
                        showProductDataView();
                        if (!isExpired) {
                            showActiveSubscription();
                        } else {
                            hideProgressDialog();
                        }
                    }

                }

                @Override
                public void onRequestError(VolleyError err) throws Exception {
                    super.onRequestError(err);
                    hideProgressDialog();
                    showEmptyLayout();
                    // avoidError filters out errors that should not produce a snackbar. The empty
                    // layout is shown either way.
                    if (!avoidError(err)) {
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(err)));
                    }
                }
            });
        } else {
            // With no network, no request is made and the empty layout with its refresh button is
            // shown at once.
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            showEmptyLayout();
        }
    }

    /**
     * Asks the server for the active subscription and replaces the expiry text with its main
     * subscription's expiry_message. It always hides the progress dialog left open by
     * fetchProductListFromServer.
     */
    private void showActiveSubscription() {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().activeSubscription(this, new ApiRequestListener<JsonModels.Subscription>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                }

                @Override
                public void onRequestCompleted(JsonModels.Subscription activeSubsModel) throws Exception {
                    super.onRequestCompleted(activeSubsModel);
                    hideProgressDialog();
                    if (activeSubsModel != null) {
                        // Reads through subscriptions and main_subscription without null checks,
                        // so the response must contain both.
                        expireTime.setText(activeSubsModel.subscriptions.main_subscription.expiry_message);
                    }
                }

                @Override
                public void onRequestError(VolleyError err) throws Exception {
                    super.onRequestError(err);
                    hideProgressDialog();
                }
            });
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            showEmptyLayout();
        }
    }

    /**
     * The empty layout and the product container are never visible together; the payment button is
     * shown only with the products.
     */
    private void showEmptyLayout() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mProductDataContainer.setVisibility(View.GONE);
        findViewById(R.id.payment).setVisibility(View.GONE);
    }

    private void showProductDataView() {
        mEmptyLayout.setVisibility(View.GONE);
        mProductDataContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.payment).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_account:
                checkForDeleteAccount(mToken);
                break;
            case R.id.main_year_radio_btn:
            case R.id.main_month_radio_btn:
            case R.id.report_year_radio_btn:
            case R.id.report_month_radio_btn:
            case R.id.lite_year_radio_btn:
            case R.id.lite_month_radio_btn:
                changeSelection(view);
                break;
            case R.id.payment:
                if (isNetworkAvailable()) {
                    // Empty means no row was tapped, or a yearly row was tapped before its button
                    // received a tag.
                    if (TextUtils.isEmpty(mProductId)) {

                        showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_selection_error));
                    } else {
                        // May show a downgrade warning first; billing starts from there or from
                        // the dialog's confirm button.
                        checkHvdOrLvd();
                    }
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                }
                break;
            case R.id.refresh_btn:
                // Reloads the products; mProductList grows by the new response because it is never
                // cleared.
                fetchProductListFromServer();
                break;

        }
    }

    /**
     * Results are passed to super only when a helper exists and does not claim the request code.
     * With no helper, nothing is forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
                FileUtils.writeToFile("OnActivityResult IAB not handle", "on activity result inside call", AppConstants.LOGS_FILE_NAME);
            }
        }
    }

    /**
     * Order on success: payload check, SKU attribute update, analytics report, server upload.
     * Failures hide the dialog and return early, and only one response code gets its own snackbar;
     * the rest are only logged.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (mHelper == null || result == null) {
            hideSecondProgressDialog();
            showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
            return;
        }
        if (result.isFailure()) {
            hideSecondProgressDialog();
            if (result.getResponse() == 7) {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.product_error_msg));
            }
            FileUtils.writeToFile("OnTabPurchase called failure ", result.getMessage(), AppConstants.LOGS_FILE_NAME);
            return;
        }

        if (purchase != null) {
            FileUtils.writeToFile("OnTabPurchase called", purchase.toString(), AppConstants.LOGS_FILE_NAME);
        }
        // A null purchase skips the payload check and the attribute update but still reaches
        // onSubscriptionComplete and sendPurchaseToServer.
        if (purchase != null && !purchase.getDeveloperPayload().equalsIgnoreCase(PAYLOAD)) {
            hideSecondProgressDialog();
            showSnackBar(findViewById(R.id.root_view), getString(R.string.subs_error));
            return;
        }

        if (purchase != null) {
            AppUtils.updateInterComAttribute(purchase.getSku(), this);
        }

        onSubscriptionComplete();
        sendPurchaseToServer(purchase);

        // After a yearly discount purchase, the selection switches to the regular yearly product
        // id; mIsRecurring is not changed.
        if (mProductId.equals("12monthshighvaluediscount") || mProductId.equals("12monthslowvaluediscount")) {
            mProductId = "12monthssubscription";
        }

    }

    /**
     * Builds a one-element array such as
     * [{"product_id":"1monthsubscription","package_name":"…","token":"…"}]. If a put fails, the
     * exception is printed and the partly filled object is still sent.
     */
    private String getRequestJson(Purchase purchase) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("product_id", purchase.getSku());
            object.put("package_name", purchase.getPackageName());
            object.put("token", purchase.getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(object);

        FileUtils.writeToFile("purchase data send to server is", array.toString(), AppConstants.LOGS_FILE_NAME);
        return array.toString();

    }

    /**
     * On success, the returned subscription details are saved, the expiry date is rebuilt from
     * preferences and the screen is refreshed through setData. On a request error or with no
     * network, the purchase is queued through saveOfflinePurchase instead.
     */
    private void sendPurchaseToServer(final Purchase purchase) {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().sendPurchaseToServer(mToken, mEmail, this, getRequestJson(purchase),
                    new ApiRequestListener<JsonModels.subscriptionData>() {
                        @Override
                        public void onRequestCompleted(JsonModels.subscriptionData responseObj) throws Exception {
                            super.onRequestCompleted(responseObj);
                            saveSubscriptionDetail(responseObj.subscriptions);
                            hideSecondProgressDialog();
                            mExpireDate = TimeUtils.parseDateTimeObject(TimeUtils.getDateTimewithZone(
                                    AppPreferences.getPreferenceInstance(SubscriptionActivity.this).getExpireDateTime()));
                            Log.d(TAG, "sendPurchaseToServer completed and expire date is : " + mExpireDate);
                            // Passing false selects the default store text for the main message;
                            // only the expiry wording follows the paid flag.
                            setData(AppPreferences.getPreferenceInstance(SubscriptionActivity.this).getIsPaidSubscription(), false);
                            isDataUpdated = true;
                            // Gold status may have changed with this purchase, so the slider is
                            // recomputed.
                            updateSliderSetting();
                        }

                        @Override
                        public void onRequestError(VolleyError err) throws Exception {
                            super.onRequestError(err);

                            Log.d(TAG, "sendPurchaseToServer fail");
                            saveOfflinePurchase(purchase);
                        }

                    });
        } else {

            Log.d(TAG, "save purchase in offline");
            saveOfflinePurchase(purchase);
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }

    }

    /**
     * Appends this purchase to the JSON list kept in preferences. The stored string is parsed into
     * a SubscriptionList, the new product_id, package_name and token entry is added, and the list
     * is written back. For example, a list with one queued entry becomes one with two.
     */
    private void saveOfflinePurchase(Purchase purchase) {
        hideSecondProgressDialog();
        String purchaseJson = AppPreferences.getPreferenceInstance(SubscriptionActivity.this).getPurchaseInfo();
        Gson gson = new Gson();
        // The stored string must parse to an object with a non-null subscriptions list, because
        // the add below uses it directly.
        JsonModels.SubscriptionList requestModels = gson.fromJson(purchaseJson, JsonModels.SubscriptionList.class);
        JsonModels.SubscriptionModel models = new JsonModels.SubscriptionModel();
        models.product_id = purchase.getSku();
        models.package_name = purchase.getPackageName();
        models.token = purchase.getToken();
        requestModels.subscriptions.add(models);
        String subscriptions = gson.toJson(requestModels.subscriptions);
        // Wraps the array under a subscriptions key so the stored string has the same shape that
        // fromJson reads on the next call.
        subscriptions = "{subscriptions:" + subscriptions + "}";
        AppPreferences.getPreferenceInstance(SubscriptionActivity.this).setPurchaseInfo(subscriptions);
        AppPreferences.getPreferenceInstance(SubscriptionActivity.this).setIsInterComUserUpdated(false);
        // The screen is refreshed and the result flag is set exactly as after a successful upload,
        // even though the purchase is only queued.
        setData(AppPreferences.getPreferenceInstance(SubscriptionActivity.this).getIsPaidSubscription(), false);
        isDataUpdated = true;
    }

    @Override
    protected void onDestroy() {
        // disposeWhenFinished leaves any running billing operation to finish. mHelper is then set
        // to null so later callbacks stop at their null check.
        super.onDestroy();
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Joins subscriptions and then report_subscriptions, and for each product id writes the price
     * into its row. Ids that match no case are skipped. The regular yearly products get the
     * twelve_month label and the app_black price color; their discount variants get a styled name
     * and a red price. When several ids target the same yearly row, the last one in the list sets
     * its name, price, color and button tag.
     */
    private void setStoreDataToView(JsonModels.SubscriptionList subscriptionModels) {
        Log.d("response", subscriptionModels.toString());
        ArrayList<JsonModels.SubscriptionModel> models = new ArrayList<>();
        String currency = "";
        if (subscriptionModels.subscriptions != null) {
            models.addAll(subscriptionModels.subscriptions);
            mProductList.addAll(subscriptionModels.subscriptions);
        }
        if (subscriptionModels.report_subscriptions != null) {
            models.addAll(subscriptionModels.report_subscriptions);
            mProductList.addAll(subscriptionModels.report_subscriptions);
        }
        for (int i = 0; i < models.size(); i++) {
            String productID = models.get(i).product_id;
            currency = models.get(i).currency;
            String currencyCode = "";
            if (TextUtils.isEmpty(models.get(i).currency)) {
                currencyCode = models.get(i).country_code;
            }
            String amount = models.get(i).amount;
            int textColor = getResources().getColor(R.color.app_black);
            subscriptionType = models.get(i).product_id;
            // Switching on a String needs product_id to be non-null.
            switch (models.get(i).product_id) {
                case "1monthsubscription":
                    subscriptionAmount = amount;
                    ((TextView) findViewById(R.id.main_month_product_price)).setText(amount);
                    break;
                // amount is reused for the label here, so the price is read again from the model.
                case "12monthssubscription":
                    subscriptionAmount = amount;
                    amount = getString(R.string.twelve_month);
                    ((TextView) findViewById(R.id.main_year_product_name)).setText(amount);
                    ((TextView) findViewById(R.id.main_year_product_price)).setText(models.get(i).amount);
                    ((TextView) findViewById(R.id.main_year_product_price)).setTextColor(textColor);
                    // The tag is the product id that changeSelection copies into mProductId when
                    // this row is tapped.
                    mMainYearlyBtn.setTag(productID);
                    break;
                case "1monthpremiumreportsubscription":
                    subscriptionAmount = amount;
                    ((TextView) findViewById(R.id.report_month_product_price)).setText(amount);

                    break;
                case "12monthspremiumreportsubscription":
                    subscriptionAmount = amount;
                    ((TextView) findViewById(R.id.report_year_product_price)).setText(amount);

                    break;
                // A discount product overwrites the regular yearly row. Since this case also tags
                // the button, tapping the row selects the discount as a one-time purchase.
                case "12monthshighvaluediscount":
                    subscriptionAmount = amount;
                    textColor = getResources().getColor(R.color.red);
                    ((TextView) findViewById(R.id.main_year_product_name)).setText
                            (getProductName(getString(R.string.hvd_name)), TextView.BufferType.SPANNABLE);
                    ((TextView) findViewById(R.id.main_year_product_price)).setText(amount);
                    ((TextView) findViewById(R.id.main_year_product_price)).setTextColor(textColor);
                    mMainYearlyBtn.setTag(productID);
                    break;
                case "12monthslowvaluediscount":
                    subscriptionAmount = amount;
                    textColor = getResources().getColor(R.color.red);
                    ((TextView) findViewById(R.id.main_year_product_name)).setText
                            (getProductName(getString(R.string.lvd_name)), TextView.BufferType.SPANNABLE);
                    ((TextView) findViewById(R.id.main_year_product_price)).setText(amount);
                    ((TextView) findViewById(R.id.main_year_product_price)).setTextColor(textColor);
                    mMainYearlyBtn.setTag(productID);
                    break;
                // The lite yearly row follows the same pattern as the main yearly row, with its
                // own discount case below.
                case "12monthslitesubscription":
                    subscriptionAmount = amount;
                    amount = getString(R.string.twelve_month);
                    ((TextView) findViewById(R.id.lite_year_product_name)).setText(amount);
                    ((TextView) findViewById(R.id.lite_year_product_price)).setText(models.get(i).amount);
                    ((TextView) findViewById(R.id.lite_year_product_price)).setTextColor(textColor);
                    mLiteYearlyBtn.setTag(productID);
                    break;
                case "1monthslitesubscription":
                    subscriptionAmount = amount;
                    ((TextView) findViewById(R.id.lite_month_product_price)).setText(amount);
                    break;
                case "12monthslitehighvaluediscount":
                    subscriptionAmount = amount;
                    textColor = getResources().getColor(R.color.red);
                    ((TextView) findViewById(R.id.lite_year_product_name)).setText
                            (getProductName(getString(R.string.hvd_name)), TextView.BufferType.SPANNABLE);
                    ((TextView) findViewById(R.id.lite_year_product_price)).setText(amount);
                    ((TextView) findViewById(R.id.lite_year_product_price)).setTextColor(textColor);
                    mLiteYearlyBtn.setTag(productID);
                    break;

            }

        }
    }

    /**
     * Builds the discount label. Red color covers index 9 to the end, and relative size 1.0 covers
     * 9 to 29 while 0.8 covers 29 to the end. setSpan rejects ranges past the text, so the name
     * string must be at least 29 characters long.
     */
    private SpannableStringBuilder getProductName(String nameStr) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableName = new SpannableString(nameStr);
        int textColor = getResources().getColor(R.color.red);
        spannableName.setSpan(new ForegroundColorSpan(textColor), 9, nameStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableName.setSpan(new RelativeSizeSpan(1f), 9, 29, 0); // set size
        spannableName.setSpan(new RelativeSizeSpan(0.8f), 29, spannableName.length(), 0);
        builder.append(spannableName);
        return builder;
    }

    /**
     * Clears all rows, checks the tapped one and sets mProductId and mIsRecurring. Monthly and
     * report rows use fixed ids and are always recurring. Yearly rows take the id from their tag:
     * the regular yearly products are recurring, and their discount variants are one-time.
     */
    private void changeSelection(View view) {
        offRadioButton();
        switch (view.getId()) {

            case R.id.report_month_radio_btn:
                mReportMonthlyBtn.setChecked(true);
                mProductId = "1monthpremiumreportsubscription";
                mIsRecurring = true;
                break;
            case R.id.report_year_radio_btn:
                mReportYearlyBtn.setChecked(true);
                mProductId = "12monthspremiumreportsubscription";
                mIsRecurring = true;
                break;
            case R.id.main_month_radio_btn:
                mMainMonthlyBtn.setChecked(true);
                mProductId = "1monthsubscription";
                mIsRecurring = true;
                break;
            case R.id.main_year_radio_btn:
                mMainYearlyBtn.setChecked(true);
                // A null tag leaves mProductId null, which the payment click treats as no
                // selection. A tag that matches no case keeps the previous mIsRecurring value.
                String tagStr = (String) view.getTag();
                mProductId = tagStr;
                if (tagStr != null) {
                    switch (tagStr) {
                        case "12monthssubscription":
                            mIsRecurring = true;
                            break;
                        case "12monthshighvaluediscount":
                            mIsRecurring = false;
                            break;
                        case "12monthslowvaluediscount":
                            mIsRecurring = false;
                            break;
                    }
                }
                break;
            case R.id.lite_month_radio_btn:
                mLiteMonthlyBtn.setChecked(true);
                mProductId = "1monthslitesubscription";
                mIsRecurring = true;
                break;
            case R.id.lite_year_radio_btn:
                mLiteYearlyBtn.setChecked(true);
                // Same steps as the main yearly row, with the lite product ids.
                String tagValue = (String) view.getTag();
                mProductId = tagValue;
                if (tagValue != null) {
                    switch (tagValue) {
                        case "12monthslitesubscription":
                            mIsRecurring = true;
                            break;
                        case "12monthslitehighvaluediscount":
                            mIsRecurring = false;
                            break;
                        case "12monthslowvaluediscount":
                            mIsRecurring = false;
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Any exception, such as the receiver not being registered, is caught and ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * This method is for hvd or lvd for checking upgrade or down grade
     */
    private void checkHvdOrLvd() {
        // The current main product comes from preferences. When it is one of the three discount
        // ids and the selection is one of the four regular subscriptions, a yes/no dialog appears.
        // Yes dismisses it and starts billing; No only dismisses it. Every other combination
        // starts billing at once.
        String productId = AppPreferences.getPreferenceInstance(this).getMainSubsProductId();
        Log.d("productId", productId);
        if ((productId.equals("12monthshighvaluediscount")
                || productId.equals("12monthslowvaluediscount") || productId.equals("12monthslitehighvaluediscount"))
                && (mProductId.equals("1monthsubscription") || mProductId.equals("12monthssubscription") ||
                mProductId.equals("12monthslitesubscription") || mProductId.equals("1monthslitesubscription"))) {
            View.OnClickListener backClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissIconDialog();

                }
            };
            View.OnClickListener frontOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissIconDialog();
                    initIAB();

                }
            };

            // The date shown is one month ahead only for 1monthsubscription. Every other matching
            // selection, including 1monthslitesubscription, gives twelve months ahead.
            String nextAvailableDate = TimeUtils.parseDateTimeObject(
                    TimeUtils.getNextMonthDate(mProductId.equals("1monthsubscription") ? 1 : 12));
            showIconAlertDialog(this, String.format(getString(R.string.subs_check_msg), nextAvailableDate),
                    frontOnClickListener, getString(R.string.text_yes), getString(R.string.text_no), backClickListener, R.drawable.alert);

        } else {
            initIAB();
        }

    }

    /**
     * Resets all six rows so only the one checked next stays selected.
     */
    private void offRadioButton() {
        mReportMonthlyBtn.setChecked(false);
        mReportYearlyBtn.setChecked(false);
        mMainMonthlyBtn.setChecked(false);
        mMainYearlyBtn.setChecked(false);
        mLiteYearlyBtn.setChecked(false);
        mLiteMonthlyBtn.setChecked(false);
    }

    /**
     * Reports the completed purchase to logs and analytics in AUD. The amount is the aud_amount of
     * the last mProductList entry matching mProductId; if none matches, the last listed product's
     * amount from setStoreDataToView is kept. subscriptionType is still the last listed product
     * id, not necessarily the one bought.
     */
    private void onSubscriptionComplete() {
        for (int i = 0; i < mProductList.size(); i++) {
            if (mProductList.get(i).product_id.equals(mProductId)) {
                subscriptionAmount = mProductList.get(i).aud_amount;
            }

        }
        String fAmount = subscriptionAmount;
        String marketingCompain = AppPreferences.getPreferenceInstance(this).getMarketingCompain();
        Log.d(getClass().getSimpleName(), "Subscription :: Email :: " + mEmail + "Type :: " + subscriptionType + "  Amount ::  AUD " + fAmount);
        FileUtils.writeToFile("Subscription :: ", "Email :: " + mEmail + "Type :: " + subscriptionType + "  Amount ::  AUD " + fAmount, AppConstants.LOGS_FILE_NAME);
        // The analytics call passes an empty string as its fourth argument and the current date
        // from getCurrentDate.
        AppUtils.subscriptionCompleteOnAppsFlyer(this, mEmail, marketingCompain, "",
                subscriptionType, getCurrentDate(), fAmount, "AUD");

    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only after a stored purchase, so the caller can tell when subscription
        // data changed.
        if (isDataUpdated) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Recomputes gold status from AppUtils and updates the lite/gold slider to match.
     */
    private void updateSliderSetting() {
        boolean isGoldUser = AppUtils.isGoldUser(this);
        AppUtils.updateLiteGoldSlider(isGoldUser, this);
    }
}
