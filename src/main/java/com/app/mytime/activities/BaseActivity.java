package com.app.mytime.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.HelpDialogHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.receivers.BootReceiver;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.ApplicationStateChecker;
import com.app.mytime.utils.TimeUtils;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Parent of the app's screens: tool bar, messages, progress and icon dialogs, help dialogs, error
 * parsing, subscription checks, photo capture and the shared time helpers. The screen in front also
 * answers the "checkForeground" and "updateRequired" broadcasts of VolleyApiRequestErrorHandler.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final String NAME_PATTERN = "^[a-zA-Z ]+$";
    private static final long PROGRESS_DELAY = 1500;

    private ProgressDialog mProgressDialog, mSecondProgressDialog;
    private Dialog mIconDialog, mSubscriptionDialog;
    private ApplicationStateChecker mStateChecker;
    private boolean mIsStoreOpened;

    /**
     * Registered only while the screen is resumed, so only the screen in front answers. Answering
     * "checkForeground" is what tells the error handler that the app is in front; a parent
     * subscription error additionally opens the store. "updateRequired" shows the update dialog.
     */
    private final BroadcastReceiver mForegroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case AppConstants.ACTION_CHECK_FOREGROUND:
                    if (intent.getBooleanExtra("isParentSubsError", false))
                        showParentSubscriptionError();
                    break;
                case AppConstants.ACTION_UPDATE_REQUIRED:
                    if (mStateChecker != null)
                        mStateChecker.showAppUpdateDialog(BaseActivity.this, false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mIsStoreOpened = false;
        // A new checker binds the shared update dialog to the screen now in front.
        mStateChecker = new ApplicationStateChecker(this);
        mStateChecker.viewResumed(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_CHECK_FOREGROUND);
        filter.addAction(AppConstants.ACTION_UPDATE_REQUIRED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mForegroundReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForegroundReceiver);
        if (mStateChecker != null)
            mStateChecker.viewPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mStateChecker != null)
            mStateChecker.viewStopped(this);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        hideSecondProgressDialog();
        dismissIconDialog();
        dismissSubscriptionDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the action bar title, with the back arrow when isBackEnabled is true.
     */
    public void setUpToolBar(String title, boolean isBackEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(isBackEnabled);
        actionBar.setHomeButtonEnabled(isBackEnabled);
    }

    /**
     * Shows msg as a long toast; the view is only the place the caller would anchor it and may be
     * null.
     */
    public void showSnackBar(View view, String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog(Context context) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return;
        mProgressDialog = createProgressDialog(context);
        showDialog(mProgressDialog);
    }

    public void hideProgressDialog() {
        dismissDialog(mProgressDialog);
    }

    /**
     * A second, independent progress dialog for long flows (billing, sign-out) that other requests
     * showing and hiding the first one must not close.
     */
    public void showSecondProgressDialog(Context context) {
        if (mSecondProgressDialog != null && mSecondProgressDialog.isShowing())
            return;
        mSecondProgressDialog = createProgressDialog(context);
        showDialog(mSecondProgressDialog);
    }

    public void hideSecondProgressDialog() {
        dismissDialog(mSecondProgressDialog);
    }

    private ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Shows the icon dialog. A null negative text leaves a single button; a null listener makes its
     * button just close the dialog. Only the buttons close it, so the listeners always run.
     */
    public void showIconAlertDialog(Context context, String message, View.OnClickListener positiveListener,
                                    String positive, String negative, View.OnClickListener negativeListener, int icon) {
        dismissIconDialog();
        mIconDialog = createIconDialog(context, message, positiveListener, positive, negative, negativeListener, icon);
        showDialog(mIconDialog);
    }

    /**
     * Same as showIconAlertDialog, keeping the spans (links) of the message.
     */
    public void showIconAlertDialogSpannable(Context context, SpannableString message, View.OnClickListener positiveListener,
                                             String positive, String negative, View.OnClickListener negativeListener, int icon) {
        dismissIconDialog();
        mIconDialog = createIconDialog(context, message, positiveListener, positive, negative, negativeListener, icon);
        ((TextView) mIconDialog.findViewById(R.id.dialog_msg)).setMovementMethod(LinkMovementMethod.getInstance());
        showDialog(mIconDialog);
    }

    public void dismissIconDialog() {
        dismissDialog(mIconDialog);
    }

    /**
     * Confirmation for the gold/lite slider; isGold is the state the user asks for.
     */
    public void showSubscriptionIconAlertDialog(Context context, boolean isGold, View.OnClickListener positiveListener,
                                                String positive, String negative, View.OnClickListener negativeListener, int icon) {
        dismissSubscriptionDialog();
        String message = getString(isGold ? R.string.gold_switch_on_msg : R.string.gold_switch_off_msg);
        mSubscriptionDialog = createIconDialog(context, message, positiveListener, positive, negative, negativeListener, icon);
        showDialog(mSubscriptionDialog);
    }

    public void dismissSubscriptionDialog() {
        dismissDialog(mSubscriptionDialog);
    }

    private Dialog createIconDialog(Context context, CharSequence message, View.OnClickListener positiveListener,
                                    String positive, String negative, View.OnClickListener negativeListener, int icon) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_icon_alert);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageResource(icon);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(message);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        TextView positiveButton = dialog.findViewById(R.id.btn_positive);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(positiveListener != null ? positiveListener : dismissListener);
        TextView negativeButton = dialog.findViewById(R.id.btn_negative);
        if (negative == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negative);
            negativeButton.setOnClickListener(negativeListener != null ? negativeListener : dismissListener);
        }
        return dialog;
    }

    private void showDialog(Dialog dialog) {
        if (isFinishing())
            return;
        // The window may already be gone (e.g. a late network callback), which is only logged.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a help message for the calling screen. With once set it shows only the first time,
     * using the help table filled by settingForHelpDialog; the help button passes false.
     */
    public void showHelpDialog(Context context, int icon, String message, boolean once) {
        if (once) {
            String screen = context.getClass().getName();
            HelpDialogHelper helper = new HelpDialogHelper(context);
            if (helper.getHelpStatus(screen))
                return;
            helper.updateStatus(screen, true);
        }
        showIconAlertDialog(context, message, null, getString(R.string.ok), null, null, icon);
    }

    /**
     * Fills the help table (every screen not yet shown) once per account. The flag is set at once
     * so a second call cannot insert the rows twice; no listener is set here, since the caller's
     * own listener would get the shared "insertSetting" tag.
     */
    public void settingForHelpDialog(Context context) {
        AppPreferences preferences = AppPreferences.getPreferenceInstance(context);
        if (preferences.getIsHelpSetUp())
            return;
        preferences.setIsHelpSetUp(true);
        new HelpDialogHelper(context).insertAllUserHelp();
    }

    /**
     * Greys out a gold-only row unless gold is accessible.
     */
    public void greyedOutView(TextView view) {
        greyedOutView(view, isGoldAccessible());
    }

    public void greyedOutView(TextView view, boolean isEnabled) {
        if (view != null)
            view.setAlpha(isEnabled ? 1f : 0.4f);
    }

    public void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Pattern.compile(AppConstants.EMAIL_PATTERN).matcher(email).matches();
    }

    /**
     * Names may hold letters and spaces only.
     */
    public boolean isPatternMatch(String name) {
        return !TextUtils.isEmpty(name) && name.matches(NAME_PATTERN);
    }

    /**
     * Possessive form of a name for the messages: "Sam" gives "Sam's", "James" gives "James'".
     */
    public String formatChildName(String name) {
        if (TextUtils.isEmpty(name))
            return "";
        return name.endsWith("s") || name.endsWith("S") ? name + "'" : name + "'s";
    }

    /**
     * Today's date as yyyy-MM-dd.
     */
    public String getCurrentDate() {
        return TimeUtils.getTodayDate();
    }

    /**
     * Makes the whole text a link that plays the given video.
     */
    public void setLinks(TextView textView, String text, final String videoId) {
        if (textView == null || text == null)
            return;
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                playVideo(videoId);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void playVideo(String videoId) {
        Intent intent = new Intent(this, YoutubePlayerActivity.class);
        intent.putExtra(AppConstants.VIDEO_ID, videoId);
        startActivity(intent);
    }

    /**
     * Opens the page in the browser; the title names the page in the chooser.
     */
    public void openWebActivity(String url, String title) {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title));
    }

    public boolean isNetworkAvailable() {
        return AppUtils.isConnectedToNetwork(this);
    }

    /**
     * The message of a failed request: the "detail" of the JSON body, or the network error text
     * when there is no body or no detail.
     */
    public String getErrorMsg(VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String detail = new JSONObject(new String(error.networkResponse.data)).optString("detail");
                if (!TextUtils.isEmpty(detail))
                    return detail;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getString(R.string.network_error);
    }

    /**
     * Turns a server message into text to show: the "detail" of a JSON object, the first entry of
     * a JSON array, or the message itself. Empty gives the network error text.
     */
    public String parseErrorMsg(String msg) {
        if (TextUtils.isEmpty(msg))
            return getString(R.string.network_error);
        String text = msg.trim();
        try {
            if (text.startsWith("{")) {
                String detail = new JSONObject(text).optString("detail");
                return TextUtils.isEmpty(detail) ? getString(R.string.network_error) : detail;
            }
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                return array.length() > 0 ? array.optString(0) : getString(R.string.network_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public boolean isVersionUpdateError(VolleyError error) {
        return getStatusCode(error) == AppConstants.ERROR_CODE_UPDATE_REQUIRED;
    }

    public boolean isSubscriptionError(VolleyError error) {
        return getStatusCode(error) == AppConstants.ERROR_CODE_SUBSCRIPTION_EXPIRE;
    }

    /**
     * True for the errors the error handler already answers (update required, subscription), so
     * the screen shows no message of its own.
     */
    public boolean avoidError(VolleyError error) {
        return isVersionUpdateError(error) || isSubscriptionError(error);
    }

    private int getStatusCode(VolleyError error) {
        return error != null && error.networkResponse != null ? error.networkResponse.statusCode : -1;
    }

    /**
     * Index of the setting of the given type (setting_id), or -1.
     */
    public int returnSettingPosition(ArrayList<JsonModels.SettingModel> settings, String type) {
        if (settings == null)
            return -1;
        for (int i = 0; i < settings.size(); i++) {
            if (type.equals(settings.get(i).setting_id))
                return i;
        }
        return -1;
    }

    public boolean returnSettingStatus(ArrayList<JsonModels.SettingModel> settings, String type) {
        int position = returnSettingPosition(settings, type);
        return position != -1 && settings.get(position).status;
    }

    /**
     * True when the account has a paid, unexpired gold subscription.
     */
    public boolean checkForGoldSubscriptionUser() {
        boolean isGold = isGoldSubscriber();
        if (!isGold)
            showGoldDialog(this, false);
        return isGold;
    }

    /**
     * True when gold features may be used: a paid gold subscription with the gold slider on.
     * Otherwise a dialog offers the store or, for a gold subscriber in lite mode, switching gold
     * on; after that switch the caller is told through ListenerClass.OnSwitchGold.
     */
    public boolean checkForGoldUser(Context context) {
        if (isGoldAccessible())
            return true;
        showGoldDialog(context, isGoldSubscriber());
        return false;
    }

    /**
     * True while the main subscription has not expired.
     */
    public boolean checkForSubscription() {
        return AppUtils.checkForSubscription(this);
    }

    private boolean isGoldSubscriber() {
        return AppPreferences.getPreferenceInstance(this).getIsPaidSubscription() && AppUtils.isGoldUser(this);
    }

    private boolean isGoldAccessible() {
        return isGoldSubscriber() && AppUtils.isGoldVersionEnabled(this);
    }

    /**
     * Touch handlers ask again while the dialog is up, so an open dialog is left as it is. Only a
     * parent can switch gold on or open the store; anyone else gets the message alone.
     */
    private void showGoldDialog(final Context context, final boolean canSwitchGold) {
        if (mIconDialog != null && mIconDialog.isShowing())
            return;
        String message = getString(canSwitchGold ? R.string.gold_switch_msg : R.string.gold_feature_msg);
        if (!AppPreferences.getPreferenceInstance(this).getIsParentLogin()) {
            showIconAlertDialog(context, message, null, getString(R.string.ok), null, null, R.drawable.info_dialog);
            return;
        }
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();
                if (!isNetworkAvailable()) {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                } else if (canSwitchGold) {
                    switchGoldOn(context);
                } else {
                    AppPreferences preferences = AppPreferences.getPreferenceInstance(BaseActivity.this);
                    startSubscription(preferences.getIsPaidSubscription(), preferences.getExpireDateTime(), "", true,
                            false, preferences.getParenEmail(), preferences.getAuthToken());
                }
            }
        };
        showIconAlertDialog(context, message, positiveListener, getString(R.string.ok), getString(R.string.cancel),
                null, R.drawable.question_dialog);
    }

    /**
     * Turns the parent's gold setting on at the server, then locally (gold and report settings,
     * as the gold slider does) and tells the caller.
     */
    private void switchGoldOn(final Context context) {
        String userId = AppPreferences.getPreferenceInstance(this).getUserId();
        String goldSettingId = new SettingHelper(this).getUserSettingIdValue(userId, AppConstants.GOLD_SLIDER_SETTING);
        if (goldSettingId == null)
            return;
        RequestApi.getInstance().editSettingRequest(true, this, true, goldSettingId, new Request<JsonModels.SettingModel>() {
            @Override
            public void onDone(JsonModels.SettingModel response) {
                AppUtils.updateLiteGoldSlider(true, BaseActivity.this);
                if (context instanceof ListenerClass.OnSwitchGold)
                    ((ListenerClass.OnSwitchGold) context).onSwitchGold(true);
            }
        });
    }

    /**
     * Opens the store for result 522. message is not shown by the store; isParent travels under
     * the key "0" (AppConstants.PARENT), and isExpired makes the store explain that the
     * subscription ended.
     */
    public void startSubscription(Boolean isPaid, String expireTime, String message, boolean isParent,
                                  boolean isExpired, String email, String token) {
        mIsStoreOpened = true;
        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.putExtra("isPaid", isPaid != null && isPaid);
        intent.putExtra("expireTime", expireTime);
        intent.putExtra(AppConstants.PARENT, isParent);
        intent.putExtra("isExpired", isExpired);
        intent.putExtra("email", email);
        intent.putExtra("token", token);
        startActivityForResult(intent, AppConstants.REQUEST_CODE_SUBSCRIPTION);
    }

    /**
     * A 403 during a parent session: open the store once, unless it is already in front.
     */
    private void showParentSubscriptionError() {
        if (mIsStoreOpened || this instanceof SubscriptionActivity)
            return;
        AppPreferences preferences = AppPreferences.getPreferenceInstance(this);
        startSubscription(preferences.getIsPaidSubscription(), preferences.getExpireDateTime(), null, true, true,
                preferences.getParenEmail(), preferences.getAuthToken());
    }

    /**
     * Stores the main and report subscriptions sent by the server. A main subscription without a
     * store product is the free one (AppConstants.FREE_SUBS_ID).
     */
    public void saveSubscriptionDetail(JsonModels.userSubscription subscription) {
        saveSubscriptionDetail(this, subscription);
    }

    /**
     * Stores a signed-in parent account (e-mail verification, sync): its preferences and
     * subscriptions, the parent's and the MAU's user rows through helper, and the parent's settings.
     */
    public static void saveParentAccount(Context context, JsonModels.UserDataModel user, String token, String pin, UserHelperClass helper) {
        AppPreferences preferences = AppPreferences.getPreferenceInstance(context);
        preferences.setMAUId(user.mau_user_id);
        preferences.setParentAndroidUserOnly(user.is_android_user_only);
        preferences.setChildDeviceExistStatus(user.is_child_device_exists);
        preferences.setParentEmail(user.email, user.first_name, user.last_name);
        saveSubscriptionDetail(context, user.subscriptions);
        helper.insertUserData(token, user.id, user.first_name, user.last_name, pin, user.email, user.profile_picture, user.user_type, "true", "false", "false", "", "", "", "", "", "");
        helper.insertUserData(token, user.mau_user_id, "MAU", "", "0000", user.email, "", "false", "true", "false", "false", "", "", "", "", "", "");
        if (user.settings != null)
            new SettingHelper(context).insertUserSetting(user.id, user.settings);
    }

    // Static so that DataSyncService can store the subscriptions a sync returns.
    public static void saveSubscriptionDetail(Context context, JsonModels.userSubscription subscription) {
        if (subscription == null)
            return;
        AppPreferences preferences = AppPreferences.getPreferenceInstance(context);
        JsonModels.SubscriptionModel main = subscription.main_subscription;
        if (main != null) {
            preferences.setIsPaidSubscription(main.is_paid);
            preferences.setExpireDateTime(main.expire_time == null ? "" : main.expire_time);
            preferences.setMainSubsProductId(TextUtils.isEmpty(main.product_id) ? AppConstants.FREE_SUBS_ID : main.product_id);
            preferences.setIsAutoRenewal(main.auto_renewing);
        }
        JsonModels.SubscriptionModel report = subscription.report_subscription;
        preferences.setIsReportSubs(report != null && !report.is_expired);
        preferences.setReportExpireDateTime(report == null || report.expire_time == null ? "" : report.expire_time);
    }

    /**
     * Asks the server whether the subscription allows another child, then opens the child set-up.
     */
    public void checkChildSubscription(final Context context, final boolean isAnotherChild) {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        RequestApi.getInstance().checkSubscriptionToServer(context, null, new ApiRequestListener<JSONObject>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
                showProgressDialog(context);
            }

            @Override
            public void onRequestCompleted(JSONObject response) throws Exception {
                super.onRequestCompleted(response);
                hideProgressDialog();
                Intent intent = new Intent(context, SetChildNameActivity.class);
                intent.putExtra("anotherChild", isAnotherChild);
                context.startActivity(intent);
            }

            @Override
            public void onRequestError(VolleyError error) throws Exception {
                super.onRequestError(error);
                hideProgressDialog();
                if (avoidError(error))
                    return;
                boolean isSubscriptionError = false;
                try {
                    if (error.networkResponse != null && error.networkResponse.data != null)
                        isSubscriptionError = new JSONObject(new String(error.networkResponse.data)).optBoolean("subscription_err");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isSubscriptionError)
                    showIconAlertDialog(context, getString(R.string.child_exceed), null, getString(R.string.ok), null, null, R.drawable.alert);
                else
                    showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the account.
     */
    public void checkForDeleteAccount(final String token) {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();
                sendDeleteAccountRequest(token);
            }
        };
        showIconAlertDialog(this, getString(R.string.delete_confirmation_msg), positiveListener, getString(R.string.ok),
                getString(R.string.cancel), null, R.drawable.alert);
    }

    /**
     * Deletes the account, then leaves the app for the device chooser, which uninstalls it. Device
     * admin is released first, as it would block the uninstall.
     */
    public void sendDeleteAccountRequest(String token) {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        RequestApi.getInstance().deleteAccountRequest(token, this, new Request<Empty>() {
            @Override
            public void onDone(Empty response) {
                if (AppUtils.isDeviceAdminActive(BaseActivity.this))
                    AppUtils.deactivateDeviceAdmin(BaseActivity.this);
                Bundle bundle = new Bundle();
                bundle.putBoolean(AppConstants.KEY_INTENT_IS_FROM_ACCOUNT_DELETE, true);
                AppUtils.exitFromTheApp(BaseActivity.this, bundle);
            }
        });
    }

    /**
     * Keeps the progress dialog up a moment longer (after the gold switch), then hides it.
     */
    public void setDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        }, PROGRESS_DELAY);
    }

    public void sendHomeRefreshBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppConstants.ACTION_REFRESH_HOME_DATA));
    }

    /**
     * The repeating offline sync alarm (request 510, OfflineSyncAlarmReceiver).
     */
    public void setOfflineSyncAlarm() {
        new BootReceiver().setOfflineSyncAlarm(this);
    }

    /**
     * Moves each day's entry (date, start and end time) to the same weekday of the current week,
     * keeping the times of day.
     */
    public ArrayList<JsonModels.DailyTimeLogModel> updateCurrentWeekDate(ArrayList<JsonModels.DailyTimeLogModel> logModels) {
        if (logModels == null)
            return null;
        Calendar monday = TimeUtils.resetCalender(TimeUtils.returnSundayCalender(Calendar.getInstance()));
        for (JsonModels.DailyTimeLogModel model : logModels) {
            if (TextUtils.isEmpty(model.date))
                continue;
            int day = AppUtils.getDayNumber(TimeUtils.getDayFromDate(model.date));
            if (day < 0)
                continue;
            Calendar calendar = (Calendar) monday.clone();
            calendar.add(Calendar.DATE, day);
            String date = TimeUtils.parseDateObject(calendar.getTime());
            model.date = date;
            model.start_time = replaceDate(model.start_time, date);
            model.end_time = replaceDate(model.end_time, date);
        }
        return logModels;
    }

    private String replaceDate(String dateTime, String date) {
        if (dateTime == null || dateTime.length() <= date.length() || dateTime.charAt(date.length()) != 'T')
            return dateTime;
        return date + dateTime.substring(date.length());
    }

    /**
     * The responsibilities dated in the current week (Monday to Sunday).
     */
    public ArrayList<JsonModels.ResponsibilityModel> getCurrentWeekActivity(ArrayList<JsonModels.ResponsibilityModel> responsibilities) {
        ArrayList<JsonModels.ResponsibilityModel> currentWeek = new ArrayList<>();
        if (responsibilities == null)
            return currentWeek;
        for (JsonModels.ResponsibilityModel model : responsibilities) {
            try {
                if (!TextUtils.isEmpty(model.date) && AppUtils.checkIsInCurrentWeek(model.date))
                    currentWeek.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentWeek;
    }

    /**
     * Today's remaining allowance of the child: the daily allowance capped at its maximum, less
     * the local and server usage, never below zero. It is shown as "H:mm" in timeText, or split
     * into timeText (hours) and minuteText (minutes) when minuteText is given. With isAllTime the
     * value is also handed to getRemainingTime, for screens that keep it.
     */
    public void calculateRemainingTime(JsonModels.childModel data, TextView timeText, TextView minuteText, boolean isAllTime) {
        if (data == null || data.daily_allowance == null)
            return;
        JsonModels.DailyTimeLogModel logModel = null;
        int currentDay = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        for (JsonModels.DailyTimeLogModel model : data.daily_allowance) {
            if (model.day == currentDay)
                logModel = model;
        }
        if (logModel == null)
            return;
        long allowance = Math.min(Long.parseLong(logModel.daily_allowance), Long.parseLong(logModel.max_daily_allowance));
        long usage = 0;
        JsonModels.ChildUsageModel usageModel = new TodayUsageHelper(this).getChildUsageOnMainThread(data.id);
        if (usageModel != null)
            usage = Long.parseLong(usageModel.localDuration) + Long.parseLong(usageModel.serverDuration);
        long remainingTime = Math.max(0, allowance - usage);
        String time = TimeUtils.parseSecondsWithMinutes(remainingTime, Math.max(allowance, remainingTime));
        if (timeText != null) {
            if (minuteText == null) {
                timeText.setText(time);
            } else {
                String[] timeArray = time.split(":");
                timeText.setText(timeArray[0]);
                minuteText.setText(timeArray[1]);
            }
        }
        if (isAllTime)
            getRemainingTime(remainingTime);
    }

    /**
     * Receives the remaining seconds worked out by calculateRemainingTime.
     */
    protected void getRemainingTime(long remainingTime) {
    }

    public File getTempFile() {
        return new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
    }

    /**
     * Camera capture into the file, shared through the app's FileProvider; result 504.
     */
    public void takePicture(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, AppConstants.REQUEST_CAMERA);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks an image; result 503. Nothing happens when no app can pick one.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(intent, AppConstants.REQUEST_CODE_GALLERY);
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * A request listener that shows the progress dialog while the request runs and a snackbar when it fails.
     */
    protected abstract class Request<T> extends ApiRequestListener<T> {
        protected abstract void onDone(T reply);

        @Override
        public void onRequestStarted() throws Exception {
            super.onRequestStarted();
            showProgressDialog(BaseActivity.this);
        }

        @Override
        public void onRequestCompleted(T reply) throws Exception {
            super.onRequestCompleted(reply);
            hideProgressDialog();
            if (reply != null) onDone(reply);
        }

        @Override
        public void onRequestError(VolleyError error) throws Exception {
            super.onRequestError(error);
            hideProgressDialog();
            if (!avoidError(error))
                showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
        }
    }
}
