/*
 * Runs the parent sign-in screen. It checks the typed email and numeric PIN, verifies the
 * credentials with the server, and then sends the real sign-in request. On success it asks the
 * database helper to remove stored data, and that helper's completion callback leads to
 * enterParentUserInDB, which saves the account to preferences and user rows. Child data is then
 * written one table at a time: onDataComplete starts each next helper when the previous one
 * reports its tag, and mUserData holds the response for the whole chain. A forgotten PIN goes
 * through checkForgotCredential and sendPinToMail, which repeated email-required login errors also
 * reach through mErrorCount.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.mytime.Database.AvailableAppHelper;
import com.app.mytime.Database.ChildBonusHelper;
import com.app.mytime.Database.ChildResponsibilityHelper;
import com.app.mytime.Database.DatabaseHelper;
import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.ParentChildTable;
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
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.FileUtils;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Implements onDataCompleteListener so the database helpers created in enterParentUserInDB and
 * onDataComplete can report each finished insert back to this activity.
 */
public class LoginSignUpActivity extends BaseActivity implements View.OnClickListener, ListenerClass.onDataCompleteListener {

    private EditText mEmailEditText;
    private EditText mPin;
    private boolean isBackPressed;
    /**
     * Sign-in response kept by enterParentUserInDB; onDataComplete reads its children list at
     * every step, so it must be set before the insert chain starts.
     */
    private JsonModels.UserDataModel mUserData;
    /**
     * Counts email-required login errors for this activity instance. The first error moves it from
     * 0 to 1 and the second from 1 to 2; from the third on, the check of at least 2 passes and the
     * PIN is mailed instead of incrementing.
     */
    private int mErrorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sign_up);
        setTerms();
        findViewById(R.id.sign_in_btn).setOnClickListener(this);
        findViewById(R.id.sign_up_btn).setOnClickListener(this);
        findViewById(R.id.sign_up_lay).setOnClickListener(this);
        mEmailEditText = (EditText) findViewById(R.id.enter_email);
        findViewById(R.id.forgot_pin).setOnClickListener(this);

        mPin = (EditText) findViewById(R.id.pin_edit);
        // Number class with the password variation gives a digit keyboard for the PIN; the
        // transformation set next masks the typed digits in the field.
        mPin.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        mPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        settingForHelpDialog(this);
    }

    @Override
    public void onClick(View view) {

        // The sign-up layout opens registration, sign-in validates and then starts the credential
        // check, and forgot-PIN validates only the email. Each of these first hides the keyboard.
        switch (view.getId()) {
            case R.id.sign_up_lay:
                hideKeyBoard(LoginSignUpActivity.this);
                startActivity(new Intent(LoginSignUpActivity.this, RegistrationActivity.class));
                break;
            case R.id.sign_in_btn:
                hideKeyBoard(LoginSignUpActivity.this);
                // Checked before validation, so with no network the fields are not checked and no
                // request is made.
                if (isNetworkAvailable()) {
                    String email = mEmailEditText.getText().toString().trim();
                    String pin = mPin.getText().toString().trim();
                    // userClicked is true here, so empty fields are rejected along with malformed
                    // ones; only a fully valid pair reaches checkLoginCredential.
                    if (checkData(email, pin, true))
                        checkLoginCredential(email, pin);
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                }
                break;
            case R.id.sign_up_btn:
                break;
            case R.id.forgot_pin:
                hideKeyBoard(LoginSignUpActivity.this);
                if (isNetworkAvailable()) {
                    // For this flow only the email matters: it must be non-empty and pass
                    // isEmailValid, and the PIN field is ignored.
                    if (TextUtils.isEmpty(mEmailEditText.getText().toString().trim()))
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.email_empty));
                    else if (!isEmailValid(mEmailEditText.getText().toString().trim()))
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.email_valid));
                    else
                        checkForgotCredential(mEmailEditText.getText().toString().trim());

                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when no rule fails, checking in this order: empty email, malformed email,
     * empty PIN, short PIN. The first failure shows its message, moves focus to the bad field and
     * stops. With userClicked false, empty fields pass and only non-empty values are checked.
     */
    private boolean checkData(String email, String pin, boolean userClicked) {
        if (userClicked && TextUtils.isEmpty(email)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.email_empty));
            mEmailEditText.requestFocus();
            return false;
        } else if (!TextUtils.isEmpty(email) && !isEmailValid(email)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.email_valid));
            mEmailEditText.requestFocus();
            return false;
        } else if (userClicked && TextUtils.isEmpty(pin)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.pin_valid));
            mPin.requestFocus();
            return false;
        } else if (pin.length() > 0 && pin.length() < 4) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.pin_valid));
            mPin.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Has two callers. With showMessage true it comes from a successful forgot-PIN check; with
     * false it comes from the third email-required login error. Either way, with a network it
     * mails the PIN for the email currently in the field.
     */
    private void showForgotPassDialog(final boolean showMessage) {
        if (isNetworkAvailable()) {
            sendPinToMail(mEmailEditText.getText().toString().trim(), showMessage);
        } else {
            // Offline, the progress dialog left open by the caller's request is closed here,
            // because no mail request will close it.
            hideProgressDialog();
            if (showMessage) {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            } else {
                View.OnClickListener alertListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissIconDialog();
                    }
                };
                // Offline in the repeated-error case, an alert is shown whose only button
                // dismisses it.
                showIconAlertDialog(LoginSignUpActivity.this, getString(R.string.forgot_pin_msg), alertListener, getString(R.string.ok), null, null, R.drawable.alert);
            }
        }
    }

    /**
     * Builds the terms line under the buttons with two tappable, white-coloured ranges, each
     * opening a web page with its title string.
     */
    private void setTerms() {
        SpannableString message = new SpannableString(getString(R.string.sign_up_msg));
        ClickableSpan termsSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                openWebActivity("http://www.vendor.example/terms-of-service/", getString(R.string.terms_of_service));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                openWebActivity("http://www.vendor.example/privacy-policy/", getString(R.string.privacy_policy));
            }
        };
        // Span offsets follow the fixed wording of sign_up_msg
        message.setSpan(termsSpan, 44, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The privacy range ends at length minus one, so the last character of the message stays
        // outside the link.
        message.setSpan(privacySpan, 63, message.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 44, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 63, message.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) findViewById(R.id.terms_text);
        textView.setText(message);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does not open a progress dialog of its own. It closes the one still open from the caller's
     * earlier request once the mail request succeeds or fails, or at once when offline.
     */
    private void sendPinToMail(String email, final boolean showMessage) {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().sendForgotPinRequest(false, email, this, new ApiRequestListener<Empty>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                }

                @Override
                public void onRequestCompleted(Empty response) throws Exception {
                    super.onRequestCompleted(response);
                    hideProgressDialog();
                    View.OnClickListener alertListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissIconDialog();
                        }
                    };
                    // The forgot-PIN flow (showMessage true) gets pin_sent; the
                    // repeated-login-error flow gets forgot_pin_sent.
                    String message = showMessage ? getString(R.string.pin_sent) : getString(R.string.forgot_pin_sent);
                    showIconAlertDialog(LoginSignUpActivity.this, message, alertListener, getString(R.string.ok), null, null, R.drawable.info_dialog);
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideProgressDialog();
                    // avoidError comes from the base activity; when it returns true the error is
                    // dropped without a message.
                    if (!avoidError(error))
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                }
            });
        } else {
            hideProgressDialog();
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * First step of sign-in: asks the server whether the email and PIN are valid, and only on
     * success moves on to goToSignIn. The error body decides between the retry count, the
     * subscription flow and a plain message.
     */
    private void checkLoginCredential(final String email, final String pin) {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().checkSignInCredentialRequest(email, pin, this, new ApiRequestListener<Empty>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(LoginSignUpActivity.this);
                }

                @Override
                public void onRequestCompleted(Empty response) throws Exception {
                    super.onRequestCompleted(response);
                    hideProgressDialog();
                    // The dialog is closed here and opened again when sendSignInRequest's request
                    // starts.
                    goToSignIn(email, pin);
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    // When isVersionUpdateError returns true, this handler only closes the
                    // progress dialog and shows nothing else.
                    if (!isVersionUpdateError(error)) {
                        String msg = getString(R.string.network_error);
                        boolean isEmailRequired = false;
                        boolean isSubError = false;
                        String firstName = "";
                        String lastName = "";
                        boolean isPaid = false;
                        String token = "";
                        String expireTime = "";
                        try {
                            // If the error has no network response, this line throws, the catch
                            // below absorbs it and msg keeps the network_error default. A body
                            // without a "detail" key yields an empty msg, because optString
                            // returns "" for a missing key.
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            msg = jsonObject.optString("detail");
                            isEmailRequired = jsonObject.optBoolean("email");
                            isSubError = jsonObject.optBoolean("subscription_err");
                            firstName = jsonObject.optString("first_name");
                            lastName = jsonObject.optString("last_name");
                            token = jsonObject.optString("token");
                            JSONObject subscription = jsonObject.optJSONObject("subscription_data");
                            if (subscription != null) {
                                isPaid = subscription.optBoolean("is_paid");
                                expireTime = subscription.optString("expire_time");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The server message is shown for every parsed error before branching,
                        // including the ones that go on to mail the PIN or open the subscription
                        // flow.
                        showSnackBar(findViewById(R.id.root_view), msg);
                        if (isEmailRequired) {
                            // The dialog is left open on the third error because sendPinToMail,
                            // through showForgotPassDialog, closes it when its request ends.
                            if (mErrorCount >= 2)
                                showForgotPassDialog(false);
                            else {
                                hideProgressDialog();
                                mErrorCount++;
                            }
                        } else if (isSubError) {
                            // A subscription error stores the parent's name from the error body,
                            // then passes the paid flag, expiry, email and token to
                            // startSubscription.
                            hideProgressDialog();
                            AppPreferences.getPreferenceInstance(LoginSignUpActivity.this).setParentName(firstName, lastName);
                            startSubscription(isPaid, expireTime, "", true, true, email, token);
                        } else {
                            hideProgressDialog();
                        }
                    } else {
                        hideProgressDialog();
                    }
                }
            });
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * Sends the real sign-in using this device's name and the device type kept in preferences.
     */
    private void goToSignIn(final String email, final String pin) {
        if (isNetworkAvailable()) {
            sendSignInRequest(AppUtils.getAndroidDeviceName(), email, pin, AppPreferences.getPreferenceInstance(LoginSignUpActivity.this).getDeviceType());
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * Asks the server to check the email for the forgot-PIN flow; only on success is the PIN mail
     * sent.
     */
    private void checkForgotCredential(String email) {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().checkForgotCredentialRequest(email, this, new ApiRequestListener<Empty>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(LoginSignUpActivity.this);
                }

                @Override
                public void onRequestCompleted(Empty response) throws Exception {
                    super.onRequestCompleted(response);
                    // The progress dialog opened at request start stays up here; sendPinToMail, or
                    // showForgotPassDialog when offline, closes it.
                    showForgotPassDialog(true);
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideProgressDialog();
                    if (!avoidError(error))
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                }
            });
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }


    /**
     * Final sign-in request. On success it prepares the database and hands the returned user data
     * to fetchAllChildResponsibilities through the database helper's completion callback.
     */
    private void sendSignInRequest(String deviceName, final String email, final String pin, final boolean deviceType) {
        if (isNetworkAvailable()) {

            RequestApi.getInstance().sendSignInRequest(deviceName, email, pin, deviceType, this, new ApiRequestListener<JsonModels.UserDataModel>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(LoginSignUpActivity.this);
                }

                @Override
                public void onRequestCompleted(final JsonModels.UserDataModel response) throws Exception {
                    super.onRequestCompleted(response);
                    // The log file is deleted on every successful sign-in, before stored data is
                    // removed.
                    FileUtils.deleteLogFile();
                    final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(LoginSignUpActivity.this);
                    // Register this listener before removeAllData runs. If the listener were set
                    // afterwards, a fast completion could go unseen and no user data would ever be
                    // inserted.
                    databaseHelper.setDataCompleteListener(new ListenerClass.onDataCompleteListener() {
                        @Override
                        public void onDataComplete(String tag, Object obj) {
                            fetchAllChildResponsibilities(response);
                        }
                    });
                    databaseHelper.removeAllData(false, true);
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    // Unlike checkLoginCredential, the dialog is closed at once for every error,
                    // including version-update errors.
                    hideProgressDialog();
                    if (!isVersionUpdateError(error)) {
                        String msg = getString(R.string.network_error);
                        boolean isEmailRequired = false;
                        boolean isSubError = false;
                        String firstName = "";
                        String lastName = "";
                        boolean isPaid = false;
                        String token = "";
                        String expireTime = "";
                        try {
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            msg = jsonObject.optString("detail");
                            isEmailRequired = jsonObject.optBoolean("email");
                            isSubError = jsonObject.optBoolean("subscription_err");
                            firstName = jsonObject.optString("first_name");
                            lastName = jsonObject.optString("last_name");
                            token = jsonObject.optString("token");
                            JSONObject subscription = jsonObject.optJSONObject("subscription_data");
                            if (subscription != null) {
                                isPaid = subscription.optBoolean("is_paid");
                                expireTime = subscription.optString("expire_time");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A subscription error takes precedence over the status-code check below,
                        // whatever the message text.
                        if (isSubError) {
                            AppPreferences.getPreferenceInstance(LoginSignUpActivity.this).setParentName(firstName, lastName);
                            startSubscription(isPaid, expireTime, "", true, true, email, token);
                        } else if (!TextUtils.isEmpty(msg) && error.networkResponse != null && error.networkResponse.statusCode == AppConstants.ERROR_CODE_DUPLICATE) {
                            showSnackBar(findViewById(R.id.root_view), msg);
                        } else {
                            finishThis(true, msg, isEmailRequired);
                        }
                    }
                }
            });
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * Both the response and its children list must be non-null before anything is stored; this
     * guard is what lets enterParentUserInDB call children.size() safely.
     */
    private void fetchAllChildResponsibilities(JsonModels.UserDataModel response) {
        if (response != null && response.children != null) {
            enterParentUserInDB(response);
        }
    }

    /**
     * Saves the account to preferences and, when the account is verified, writes the parent rows
     * and starts the child insert chain; otherwise it sends the user to email verification.
     */
    private void enterParentUserInDB(JsonModels.UserDataModel response) {
        if (response == null)
            return;
        mUserData = response;
        AppPreferences.getPreferenceInstance(this).setMAUId(response.mau_user_id);
        AppPreferences.getPreferenceInstance(this).setUserId(response.id);
        AppPreferences.getPreferenceInstance(this).setParentAndroidUserOnly(response.is_android_user_only);
        AppPreferences.getPreferenceInstance(this).setChildDeviceExistStatus(response.is_child_device_exists);
        AppPreferences.getPreferenceInstance(this).setParentEmail(response.email, response.first_name, response.last_name);
        saveSubscriptionDetail(response.subscriptions);
        AppUtils.registerInterComUser(LoginSignUpActivity.this);
        // Only the exact string "true" counts as verified, so a missing, empty or any other value
        // leads to the email verification screen.
        String verified = "false";
        if (mUserData != null && !TextUtils.isEmpty(mUserData.is_otp_verified))
            verified = mUserData.is_otp_verified;
        if (verified.equals("true")) {
            AppPreferences.getPreferenceInstance(this).setAuthToken(response.token);
            AppPreferences.getPreferenceInstance(this).setUserToken(response.token);
            UserHelperClass helperClass = new UserHelperClass(this);
            helperClass.setOnDataCompleteListener(this);
            // Parent row built from the response fields.
            helperClass.insertUserData(response.token, response.id, response.first_name, response.last_name, response.pin, response.email, response.profile_picture, response.user_type, "true", "false", "false", "", "", "", "", "", "");
            // Second user row uses mau_user_id with the fixed name "MAU" and PIN "0000", sharing
            // the parent's token and email.
            helperClass.insertUserData(response.token, response.mau_user_id, "MAU", "", "0000", response.email, "", "false", "true", "false", "false", "", "", "", "", "", "");
            SettingHelper helper = new SettingHelper(this);
            helper.insertUserSetting(response.id, response.settings);
            AppPreferences.getPreferenceInstance(LoginSignUpActivity.this).setIsOtpVerified(true);
            AppUtils.cancelAndSetRestrictAlarm(this, mUserData.children);
            // No children means there is nothing to chain: the child-setup flag is cleared and the
            // child naming screen opens in place of home.
            if (mUserData.children.size() == 0) {
                hideProgressDialog();
                AppPreferences.getPreferenceInstance(LoginSignUpActivity.this).setIsChildSetUp(false);
                startActivity(new Intent(LoginSignUpActivity.this, SetChildNameActivity.class));
                finishThis(false, "", false);
            } else {
                ParentChildTable parentChildTable = new ParentChildTable(this, mUserData);
                parentChildTable.insertAllData();
                // With this activity as the helper's listener, the chain in onDataComplete starts
                // at its INSERT_CHILD case.
                helperClass.insertChildUser(mUserData.children, true);
            }
        } else {
            hideProgressDialog();
            AppPreferences.getPreferenceInstance(LoginSignUpActivity.this).setIsOtpVerified(false);
            Intent intent = new Intent(LoginSignUpActivity.this, EmailVerificationActivity.class);
            intent.putExtra("islogin", true);
            intent.putExtra("token", response.token);
            // The verification screen receives the token and a login flag. finishThis then closes
            // this activity with RESULT_OK.
            startActivityForResult(intent, 501);
            finishThis(false, "", false);
        }
    }

    // Chains the database inserts: each finished step starts the next one
    @Override
    public void onDataComplete(String tag, Object object) {
        // The order is child, allowance, responsibility, bonus, setting, today's usage, app
        // status. Each case creates the next helper, registers this activity and inserts for every
        // child in mUserData. A tag with no case does nothing, so the chain stops there.
        switch (tag) {
            case AppConstants.INSERT_CHILD:
                DeviceAllowanceHelper deviceAllowanceHelper = new DeviceAllowanceHelper(this);
                deviceAllowanceHelper.setOnDataCompleteListener(this);
                deviceAllowanceHelper.insertAllChildAllowance(mUserData.children);
                break;
            case AppConstants.INSERT_ALLOWANCE:
                ChildResponsibilityHelper helper = new ChildResponsibilityHelper(this);
                helper.setOnDataCompleteListener(this);
                helper.insertAllChildResponsibility(mUserData.children);
                break;
            case AppConstants.INSERT_RESPONSIBILITY:
                ChildBonusHelper childBonusHelper = new ChildBonusHelper(this);
                childBonusHelper.setOnDataCompleteListener(this);
                childBonusHelper.insertAllChildBonus(mUserData.children);
                break;
            case AppConstants.INSERT_BONUS:
                SettingHelper settingHelper = new SettingHelper(this);
                settingHelper.setOnDataCompleteListener(this);
                settingHelper.insertAllUserSetting(mUserData.children);
                break;
            case AppConstants.INSERT_SETTING:
                TodayUsageHelper todayUsageHelper = new TodayUsageHelper(this);
                todayUsageHelper.setOnDataCompleteListener(this);
                todayUsageHelper.insertAllChildTodayUsage(mUserData.children);
                break;
            case AppConstants.INSERT_CHILD_TODAY_USAGE:
                AvailableAppHelper availableAppHelper = new AvailableAppHelper(this);
                availableAppHelper.setOnDataCompleteListener(this);
                availableAppHelper.insertAllAppStatus(mUserData.children);
                break;
            case AppConstants.INSERT_APP:
                // Last step: the offline sync alarm is set and the child-setup flag is marked true
                // before home opens.
                setOfflineSyncAlarm();
                AppPreferences.getPreferenceInstance(LoginSignUpActivity.this).setIsChildSetUp(true);
                Intent intent = new Intent(this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so going back from home does
                // not return to this login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                hideProgressDialog();
                finishThis(false, "", false);
                break;
        }
    }

    /**
     * With showMessage true, msg is shown in a snack bar and the activity stays open; otherwise
     * the activity closes with RESULT_OK. The third argument is not read here.
     */
    private void finishThis(boolean showMessage, String msg, boolean showForgotDialog) {
        if (showMessage) {
            showSnackBar(findViewById(R.id.root_view), msg);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
