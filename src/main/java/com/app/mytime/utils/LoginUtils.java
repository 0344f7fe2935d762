/*
 * Runs a parent or child login against the server, and falls back to a local PIN check when there
 * is no network. On success the token and login flags are stored and onLoginCompleted fires. On
 * failure the error body is checked for a subscription error, which sends a parent to the
 * subscription screen, before onLoginFailed fires. The listener must be set before
 * sendLoginRequest for either outcome to be reported.
 */
package com.app.mytime.utils;

import android.text.TextUtils;

import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.activities.BaseActivity;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    private BaseActivity mBaseActivity;
    private OnLoginCompletedListener mOnLoginCompletedListener;
    /**
     * Written by each sendLoginRequest and read later by showSubsError. A second request started
     * before the first answers therefore changes which role the first one's subscription handling
     * uses.
     */
    private boolean mIsParent;

    public LoginUtils(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }

    public void setOnLoginCompletedListener(OnLoginCompletedListener onLoginCompletedListener) {
        mOnLoginCompletedListener = onLoginCompletedListener;
    }

    public void sendLoginRequest(final boolean isParent, final String user_id, final String pin) {

        mIsParent = isParent;

        // Only a parent login can carry the last-child flag; for a child it is always false.
        boolean isLastChild = isParent && AppUtils.isLastChildLogin(mBaseActivity);
        String send_pin = "";

        // A null or empty pin is replaced by the stored parent PIN.
        if (TextUtils.isEmpty(pin)) {
            send_pin = AppPreferences.getPreferenceInstance(mBaseActivity).getParentPin();
        } else {
            send_pin = pin;
        }

        if (mBaseActivity.isNetworkAvailable()) {
            RequestApi.getInstance().sendLogInRequest(isLastChild, isParent, user_id, send_pin, mBaseActivity, new ApiRequestListener<JsonModels.UserDataModel>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    mBaseActivity.showProgressDialog(mBaseActivity);
                }

                @Override
                public void onRequestCompleted(JsonModels.UserDataModel response) throws Exception {
                    super.onRequestCompleted(response);
                    // The new token is written both to preferences and to the user database row
                    // for the returned id.
                    AppPreferences.getPreferenceInstance(mBaseActivity).setUserToken(response.token);
                    new UserHelperClass(mBaseActivity).updateToken(response.id, response.token);
                    mBaseActivity.hideProgressDialog();

                    if (!isParent) {
                        AppPreferences.getPreferenceInstance(mBaseActivity).setChildId(response.id);
                    }


                    // These two flags record whether the parent or a child logged in.
                    AppPreferences.getPreferenceInstance(mBaseActivity).setIsParentLogin(isParent);
                    AppPreferences.getPreferenceInstance(mBaseActivity).setIsChildLogin(!isParent);

                    if (mOnLoginCompletedListener != null) {
                        mOnLoginCompletedListener.onLoginCompleted();
                    }


                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    mBaseActivity.hideProgressDialog();
                    // A version-update error ends handling here, and the listener is not told
                    // about the failure.
                    if (mBaseActivity.isVersionUpdateError(error)) {
                    } else {

                        boolean mIsSubExp = false;

                        try {
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                // The error body is decoded with the default charset and read as
                                // JSON. A missing key gives false through optBoolean, and a body
                                // that is not JSON is logged and also leaves the flag false.
                                JSONObject responseData = new JSONObject(new String(error.networkResponse.data));
                                mIsSubExp = responseData.optBoolean("subscription_err");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (mIsSubExp) {
                            showSubsError();
                        }

                        // Called for every error except a version-update error, whether or not a
                        // subscription screen was started.
                        if (mOnLoginCompletedListener != null) {
                            mOnLoginCompletedListener.onLoginFailed();
                        }
                    }
                }
            });
        } else {

            // Offline path: the PIN saved for the stored user id is compared with the PIN that
            // would have been sent. A match with no valid subscription shows the subscription
            // error. Neither listener method is called here, with or without a match.
            String enteredPin = fetchPinFromDataBase();

            if (enteredPin.equals(send_pin)) {
                if (!mBaseActivity.checkForSubscription()) {
                    showSubsError();
                }
            }

        }

    }

    private String fetchPinFromDataBase() {

        String user_id = AppPreferences.getPreferenceInstance(mBaseActivity).getUserId();
        String pin = new UserHelperClass(mBaseActivity).getUserPin(user_id);

        // Null becomes an empty string, so the equals call in sendLoginRequest does not throw.
        if (pin == null) {
            pin = "";
        }

        return pin;
    }

    private void showSubsError() {
        // Does nothing for a child login. For a parent it opens the subscription flow with the
        // stored paid flag, expiry, email and auth token.
        if (mIsParent) {
            mBaseActivity.startSubscription(AppPreferences.getPreferenceInstance(mBaseActivity).getIsPaidSubscription(), AppPreferences.getPreferenceInstance(mBaseActivity).getExpireDateTime(), null, mIsParent, true, AppPreferences.getPreferenceInstance(mBaseActivity).getParenEmail(), AppPreferences.getPreferenceInstance(mBaseActivity).getAuthToken());
        }
    }

    public interface OnLoginCompletedListener {
        void onLoginCompleted();

        void onLoginFailed();

    }
}
