/*
 * Builds the app's backend calls and hands each one to RequestApiHandler to run. initialize must
 * run once first. It picks an HTTP stack by platform level, creates the Volley queue, gives that
 * queue to RequestApiHandler and stores the singleton that getInstance returns. Each request
 * method joins a URL constant with path pieces and query flags, then fills a JSON body or passes a
 * ready-made string. It adds one of three header maps and passes the response model class and
 * listener along. All three header helpers end in getHeaderValue, so every call carries the same
 * device, version, timezone and language headers.
 */
package com.app.mytime.network.api;

import android.app.Application;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.constants.NetworkConstants;
import com.app.mytime.network.dataModels.AvailableAppsList;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.FileUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing NetworkConstants and AppConstants lets the methods below use constants such as
 * SIGN_UP_URL, CHILD_URL and LOGS_FILE_NAME without a qualifier.
 */
public class RequestApi implements NetworkConstants, AppConstants {

    /**
     * Assigned only in initialize and package-private. The request methods below never read it.
     * They go through RequestApiHandler, which is handed this same queue.
     */
    RequestQueue mRequestQueue;
    /**
     * Process-wide singleton set by initialize. A second initialize call builds a new queue and
     * replaces this reference, while callers that already hold the old instance keep it.
     */
    private static RequestApi mRequestApi;

    /**
     * Volley.newRequestQueue uses the context for its on-disk cache directory, so the Application
     * is passed rather than a short-lived component.
     */
    public static void initialize(Application context) {

        HttpStack stack;

        // Lollipop is API level 21. From there the HttpURLConnection-based ProxyHurlStack below is
        // used. Older devices get Volley's HttpClientStack over AndroidHttpClient, whose argument
        // is the user-agent string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stack = new ProxyHurlStack();
        } else {
            // Before Lollipop, use the Apache HTTP client instead of HurlStack.
            stack = new HttpClientStack(AndroidHttpClient.newInstance("com.app.myTime"));
        }

        // Create the volley request queue.
        mRequestApi = new RequestApi();
        // Volley.newRequestQueue creates the queue and starts its dispatcher threads before
        // returning, so requests can be added as soon as this line completes.
        mRequestApi.mRequestQueue = Volley.newRequestQueue(context, stack);
        // The queue just built is handed to RequestApiHandler. Every request method in this class
        // reaches the network only through RequestApiHandler.initiateStandardApiRequest, so this
        // step has to follow queue creation.
        RequestApiHandler.setUp(context, mRequestApi.mRequestQueue);
    }

    /**
     * Returns null until initialize has run, so calling a request method on the result before then
     * throws NullPointerException.
     */
    public static RequestApi getInstance() {
        return mRequestApi;
    }

    /**
     * Header set used by most calls. Authorization is added only when the stored auth token is
     * non-empty; TextUtils.isEmpty treats null and "" alike. Before a token is stored, the same
     * request goes out with only the device headers. For example, a stored token "abc" gives
     * "Authorization: Token abc".
     */
    public static Map<String, String> getAuthorizationHeader(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(AppPreferences.getPreferenceInstance(context).getAuthToken())) {
            params.put("Authorization", "Token " + AppPreferences.getPreferenceInstance(context).getAuthToken());
        }
        return getHeaderValue(context, params);
    }

    /**
     * Adds five device headers to the map it is given, in place, and returns that same map. Any
     * Authorization entry the caller already put stays in. Each caller passes a new HashMap, so no
     * header state carries over between requests.
     */
    private static Map<String, String> getHeaderValue(Context context, Map<String, String> params) {
        // ANDROID_ID from Settings.Secure identifies the device. It goes out as the "device"
        // header, and sendRegistrationIdToServerInitially also sends it in the body as device_id.
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appVersion = AppUtils.getVersionName(context);
        System.out.println("device id is :: " + deviceID);
        System.out.println("app version is :: " + appVersion);
        params.put("device-type", "android");
        params.put("version", appVersion);
        params.put("device", deviceID);
        // TimeZone.getID gives a region name such as "Europe/Paris" rather than an offset.
        // Locale.getLanguage gives only the language code, so en_US is sent as "en" with no
        // country.
        params.put("timezone", String.valueOf(TimeZone.getDefault().getID()));
        params.put("language", Locale.getDefault().getLanguage());
        return params;
    }

    /**
     * Always sets Authorization to "Token " plus the argument, with no emptiness check. Callers
     * pass more than login tokens: sendOTPRequest and deleteAccountRequest pass an OTP,
     * sendPurchaseToServer a SKU, and fetchProductList a country code.
     */
    public static Map<String, String> getHeader(Context context, String authToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Authorization", "Token " + authToken);
        return getHeaderValue(context, params);
    }

    /**
     * Reads the stored user token, which is separate from the auth token used by
     * getAuthorizationHeader. Unlike that method, it adds Authorization without checking whether
     * the value is empty.
     */
    public static Map<String, String> getLoginAuthorizationHeader(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Authorization", "Token " + AppPreferences.getPreferenceInstance(context).getUserToken());
        return getHeaderValue(context, params);
    }

    /**
     * The isParentDevice flag is sent as the body field "parent_device", not as a query
     * parameter. The email is lower-cased before sending, and a null email throws before any
     * request is queued.
     */
    public void sendSignUpRequest(boolean isParentDevice, Context context, String email, String password, String firstName, String lastName, String deviceName, ApiRequestListener<JsonModels.UserDataModel> signUp) {
        String url = SIGN_UP_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email.toLowerCase());
            jsonRequestData.put("first_name", firstName);
            jsonRequestData.put("last_name", lastName);
            jsonRequestData.put("password", password);
            jsonRequestData.put("device_name", deviceName);
            jsonRequestData.put("parent_device",isParentDevice);
        } catch (JSONException e) {
            // Only the stack trace is printed. The request below is still sent, with whichever
            // fields were put before the failure. The same pattern repeats in every body-building
            // method here.
            e.printStackTrace();
        }
        // Sign-up goes out with getAuthorizationHeader, so when no auth token is stored yet only
        // the device headers accompany it.
        RequestApiHandler.initiateStandardApiRequest(JsonModels.UserDataModel.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), signUp);
    }


    /**
     * The OTP is carried in the Authorization header as "Token <OTP>" through getHeader. The body
     * holds only the lower-cased email.
     */
    public void sendOTPRequest(String OTP, String email, Context context, ApiRequestListener<Empty> sendOtp) {
        String url = SEND_OTP_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            // toLowerCase() uses the default locale. A null email throws NullPointerException
            // here, which the JSONException catch does not cover, so nothing is queued.
            jsonRequestData.put("email", email.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getHeader(context, OTP), sendOtp);
    }

    public void sendForgotPinRequest(boolean allowUpdate,String email, Context context, ApiRequestListener<Empty> sendForgotPin) {
        // The boolean is appended as text. For example, allowUpdate true gives FORGOT_PASS_URL +
        // "?bypass_version_check=true".
        String url = FORGOT_PASS_URL + "?bypass_version_check="+allowUpdate;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), sendForgotPin);
    }

    public void sendChangeMailOTPRequest(String email,String force, Context context, ApiRequestListener<Empty> sendChangeMailOTP) {
        // force is appended verbatim with no separator. Any "?", "=" or "&" must already be part
        // of CHANGE_EMAIL_OTP_URL or of force itself.
        String url = CHANGE_EMAIL_OTP_URL+force;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), sendChangeMailOTP);
    }

    /**
     * bonus is sent as child_bonus and deduction as child_deduction. Both are strings, so the JSON
     * holds quoted values, not numbers.
     */
    public void updateBonusRequest(String bonus, String deduction, String childId, Context context, ApiRequestListener<Empty> addBonus) {
        // childId is concatenated into the path unencoded. For childId "7" the URL is CHILD_URL +
        // "7/add_bonus/?is_parent=true", sent with PUT.
        String url = CHILD_URL + childId + "/add_bonus/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("child_bonus", bonus);
            jsonRequestData.put("child_deduction", deduction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.PUT, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), addBonus);
    }


    /**
     * Unlike most email calls here, the email is sent as given, not lower-cased. The token comes
     * from the caller through getHeader rather than from stored preferences, so it works before
     * anything is saved.
     */
    public void sendVerifyEmail(String authToken, String email, String OTP, Context context, ApiRequestListener<JsonModels.UserDataModel> verifyOtp) {
        String url = EMAIL_VERIFICATION_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email);
            jsonRequestData.put("otp", OTP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.UserDataModel.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getHeader(context, authToken), verifyOtp);
    }

    /**
     * Same body as sendVerifyEmail, an email sent as given plus "otp", but authenticated with the
     * stored auth token through getAuthorizationHeader.
     */
    public void sendChangeEmailRequest(String email, String OTP, Context context, ApiRequestListener<Empty> changeMail) {
        String url = CHANGE_EMAIL_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email);
            jsonRequestData.put("otp", OTP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), changeMail);
    }

    public void sendEditModeRequest(boolean isParent, boolean isOpen, String childId, Context context, ApiRequestListener<Empty> editMode) {
        // Both flags go into the query string. For example, isParent false, isOpen true and
        // childId "12" give CHILD_URL + "12/edit_mode/?isOpen=true&is_parent=false".
        String url = CHILD_URL + childId + "/edit_mode/?isOpen=" + isOpen + "&is_parent=" + isParent;
        JSONObject jsonRequestData = new JSONObject();
        // The GET still passes "{}", the text of an empty JSONObject, as its body string, and
        // authenticates with the stored user token.
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.GET, url, jsonRequestData.toString(), null, getLoginAuthorizationHeader(context), editMode);
    }

    /**
     * The PIN is sent as the "password" field and isParentDevice as "parent_device".
     */
    public void sendSignInRequest(String deviceName, String email, String pin, boolean isParentDevice, Context context, ApiRequestListener<JsonModels.UserDataModel> signIn) {
        // The query flag is fixed to true for every sign-in.
        String url = SIGN_IN_URL + "?is_child_active=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email.toLowerCase());
            jsonRequestData.put("password", pin);
            jsonRequestData.put("parent_device", isParentDevice);
            jsonRequestData.put("device_name", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.UserDataModel.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), signIn);
    }

    public void sendLogInRequest(boolean allowUpdate,boolean isParent, String email, String password, Context context, ApiRequestListener<JsonModels.UserDataModel> login) {
        // Differs from sign-in: the body uses "is_parent" instead of "parent_device" and has no
        // device name. The URL adds the version-check flag, so allowUpdate false gives
        // "?is_child_active=true&bypass_version_check=false".
        String url = LOGIN_URL + "?is_child_active=true&bypass_version_check="+allowUpdate;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email.toLowerCase());
            jsonRequestData.put("password", password);
            jsonRequestData.put("is_parent", isParent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.UserDataModel.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), login);
    }


    /**
     * GET with a null body string, unlike the GETs that pass "{}".
     */
    public void sendMeRequest(Context context, ApiRequestListener<JsonModels.UserDataModel> me) {
        String url = ME_URL + "?is_child_active=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.UserDataModel.class, context, Request.Method.GET, url, null, null, getAuthorizationHeader(context), me);
    }


    /**
     * PATCH to the same ME_URL that sendMeRequest reads. The new PIN goes as "password" next to
     * "old_password", under the stored user token.
     */
    public void sendChangePinRequest(Context context, String pin, String old_password, ApiRequestListener<JsonModels.UserDataModel> changePin) {
        String url = ME_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("password", pin);
            jsonRequestData.put("old_password", old_password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.UserDataModel.class, context, Request.Method.PATCH, url, jsonRequestData.toString(), null, getLoginAuthorizationHeader(context), changePin);
    }

    /**
     * Same endpoint, method and header as sendChangePinRequest. Only the body fields differ.
     */
    public void sendChangeParentNameRequest(Context context, String first_name, String last_name, ApiRequestListener<JsonModels.UserDataModel> changeName) {
        String url = ME_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("first_name", first_name);
            jsonRequestData.put("last_name", last_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.UserDataModel.class, context, Request.Method.PATCH, url, jsonRequestData.toString(), null, getLoginAuthorizationHeader(context), changeName);
    }

    /**
     * is_parent mirrors the argument. The header comes from the stored user token, while
     * sendSignOutRequest below uses the auth token and no query.
     */
    public void sendLogOutRequest(boolean isParent, Context context, ApiRequestListener<Empty> logOut) {
        String url = LOG_OUT_URL + "?is_parent=" + isParent;
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.GET, url, null, null, getLoginAuthorizationHeader(context), logOut);
    }

    public void sendSignOutRequest(Context context, ApiRequestListener<Empty> logOut) {
        String url = SIGN_OUT_URL;
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.GET, url, null, null, getAuthorizationHeader(context), logOut);
    }

    public void sendChildNameRequest(Context context, String name, ApiRequestListener<Empty> childName) {
        String url = CHECK_NAME_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            // The name is lower-cased with the default locale, as emails are. A null name throws
            // before anything is queued.
            jsonRequestData.put("name", name.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), childName);
    }

    public void sendFetchParentActivityRequest(Context context, ApiRequestListener<JsonModels.ResponsibilitiesData> fetchParentActivity) {
        String url = ACTIVITY_URL + "?is_parent=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.ResponsibilitiesData.class, context, Request.Method.GET, url, null, null, getAuthorizationHeader(context), fetchParentActivity);
    }

    public void sendReportRequest(Context context, ApiRequestListener<Empty> report) {
        String url = REPORT_URL;
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.GET, url, null, null, getAuthorizationHeader(context), report);
    }

    /**
     * DELETE on ME_URL with no body. The OTP is the Authorization token through getHeader, not the
     * stored auth token.
     */
    public void deleteAccountRequest(String OTP, Context context, ApiRequestListener<Empty> deleteAccount) {
        String url = ME_URL;
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.DELETE, url, null, null, getHeader(context, OTP), deleteAccount);
    }

    /**
     * jsonData is forwarded exactly as given. Nothing here parses or checks it.
     */
    public void sendChildCreationRequest(String jsonData, Context context, ApiRequestListener<JsonModels.childModel> childCreation) {
        String url = CHILD_URL + "?is_parent=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.childModel.class, context, Request.Method.POST, url, jsonData, null, getAuthorizationHeader(context)
                , childCreation);
    }


    /**
     * Creation posts to the collection URL ACTIVITY_URL + "?is_parent=true". Edits and deletes
     * below add the id as a path segment instead.
     */
    public void activityCreateRequest(Context context, String name, String type, ApiRequestListener<JsonModels.ResponsibilityModel> createActivity) {
        String url = ACTIVITY_URL + "?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("name", name);
            jsonRequestData.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.ResponsibilityModel.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), createActivity);
    }

    /**
     * Same create pattern as activityCreateRequest, with reward text and child id as string
     * fields.
     */
    public void rewardCreateRequest(Context context, String reward, String child, ApiRequestListener<JsonModels.RewardModel> createReward) {
        String url = REWARD_URL + "?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("reward", reward);
            jsonRequestData.put("child", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.RewardModel.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), createReward);
    }

    public void rewardEditRequest(Context context, String reward, String id, String child, ApiRequestListener<JsonModels.RewardModel> editReward) {
        // Item URL: id "5" gives REWARD_URL + "5/?is_parent=true". The PUT resends both reward and
        // child, the same body as creation.
        String url = REWARD_URL + id + "/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("reward", reward);
            jsonRequestData.put("child", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.RewardModel.class, context, Request.Method.PUT, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), editReward);
    }

    public void fetchRewardList(String childId, Context context, ApiRequestListener<JsonModels.RewardList> fetchRewards) {
        // Query built by hand without encoding. childId "3" gives REWARD_URL +
        // "?child=3&is_parent=true".
        String url = REWARD_URL + "?child=" + childId + "&is_parent=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.RewardList.class, context, Request.Method.GET, url, null, null, getAuthorizationHeader(context), fetchRewards);
    }

    /**
     * Only the name is sent. The type given in activityCreateRequest is not part of this PUT body.
     */
    public void activityEditRequest(Context context, String name, String id, ApiRequestListener<JsonModels.ResponsibilityModel> editActivity) {
        String url = ACTIVITY_URL + id + "/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.ResponsibilityModel.class, context, Request.Method.PUT, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), editActivity);
    }

    /**
     * first_name, gender and dob are always put. Android's JSONObject.put with a null value
     * removes the key, so a null argument simply leaves that field out of the body.
     */
    public void editChildProfileRequest(boolean isAllowProfile, boolean isAllowLocation, String gender, String dob, boolean isParent, Context context, String firstName, String image, String childId, ApiRequestListener<JsonModels.childModel> edit) {
        String url = CHILD_URL + childId + "/?is_parent=" + isParent;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("first_name", firstName);
            jsonRequestData.put("gender", gender);
            jsonRequestData.put("dob", dob);
            // The two permission flags are included only when isParent is true. An edit made from
            // the child side sends no is_allow_* fields at all.
            if (isParent) {
                jsonRequestData.put("is_allow_profile_edit", isAllowProfile);
                jsonRequestData.put("is_allow_location_fetch", isAllowLocation);
            }
            // A null or empty image leaves out profile_picture, so no picture field reaches the
            // server in that case.
            if (!TextUtils.isEmpty(image)) {
                jsonRequestData.put("profile_picture", image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestApiHandler.initiateStandardApiRequest(JsonModels.childModel.class, context, Request.Method.PUT, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), edit);
    }

    public void editChildProfileImageRequest(boolean isParent, Context context, String image, String childId, ApiRequestListener<JsonModels.childModel> edit) {
        String url = CHILD_URL + childId + "/?is_parent=" + isParent;
        JSONObject jsonRequestData = new JSONObject();
        try {
            // With an empty or null image the body is "{}", and the PUT is still sent.
            if (!TextUtils.isEmpty(image)) {
                jsonRequestData.put("profile_picture", image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestApiHandler.initiateStandardApiRequest(JsonModels.childModel.class, context, Request.Method.PUT, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), edit);
    }

    public void editChildResponsibilitiesRequest(boolean isParent, boolean isPast, Context context, String jsonData, String childId, ApiRequestListener<JsonModels.ResponsibilitiesData> finalization) {
        // isPast is sent under the name "mode". For example, false and childId "4" give CHILD_URL
        // + "4/activities/?mode=false&is_parent=true". updateResponsibilities POSTs to the same
        // path with "past" instead.
        String url = CHILD_URL + childId + "/activities/?mode=" + isPast + "&is_parent=" + isParent;
        RequestApiHandler.initiateStandardApiRequest(JsonModels.ResponsibilitiesData.class, context, Request.Method.PUT, url, jsonData, null, getAuthorizationHeader(context), finalization);
    }

    /**
     * The setting id is a path segment and status is a JSON boolean, not a string.
     */
    public void editSettingRequest(boolean isParent, Context context, boolean status, String id, ApiRequestListener<JsonModels.SettingModel> edit) {
        String url = SETTING_URL + id + "/?is_parent=" + isParent;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.SettingModel.class, context, Request.Method.PUT, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), edit);
    }

    public void activityDeleteRequest(Context context, String id, ApiRequestListener<Empty> deleteActivity) {
        String url = ACTIVITY_URL + id + "/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        // DELETE still carries "{}" as its body string. rewardDeleteRequest below does the same.
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.DELETE, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), deleteActivity);
    }

    public void rewardDeleteRequest(Context context, String id, ApiRequestListener<Empty> deleteReward) {
        String url = REWARD_URL + id + "/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.DELETE, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), deleteReward);
    }

    /**
     * The listener is typed on JSONObject rather than a model class, so the caller reads the reply
     * fields itself.
     */
    public void checkDeletionRequest(Context context, String id, ApiRequestListener<JSONObject> checkDeletion) {
        String url = ACTIVITY_URL + id + "/check_deletion/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        RequestApiHandler.initiateStandardApiRequest(JSONObject.class, context, Request.Method.GET, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), checkDeletion);
    }

    /**
     * The image goes as multipart form data instead of JSON, through the
     * initiateStandardApiRequest overload that takes the builder in place of the body string.
     */
    public void sendImageUploadRequest(boolean isParent, byte[] image, Context context, ApiRequestListener<JSONObject> imageUpload) {
        String url = IMAGE_UPLOAD_URL + "?is_parent=" + isParent;
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        try {
            // The bytes are added under part name "image" with the fixed file name
            // "childImage.jpg". If adding the part throws, the builder is still sent, with no
            // parts.
            multipartEntityBuilder.addPart("image", new ByteArrayBody(image, "childImage.jpg"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JSONObject.class, context, Request.Method.POST, url, multipartEntityBuilder, getAuthorizationHeader(context), imageUpload);
    }


    /**
     * Each list entry becomes one JSON object at the same array index, with app_name, package_name
     * and is_available. An empty list sends "[]", and a null list throws before anything is
     * queued.
     */
    public void sendAvailableAppsRequest(Context context, String childId, ArrayList<AvailableAppsList> appsList, ApiRequestListener<JsonModels.AppAvailableData> availableApps) {
        String url = CHILD_URL + childId + "/apps/?is_parent=true";
        JSONArray jsonRequestData = new JSONArray();
        for (int i = 0; i < appsList.size(); i++) {
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("app_name", appsList.get(i).getAppName());
                jObject.put("package_name", appsList.get(i).getPackageName());
                jObject.put("is_available", appsList.get(i).getState());

                // JSONArray.put(index, value) pads with null up to that index. If one entry fails
                // before this line, its slot stays null on the next put and later entries keep
                // their positions.
                jsonRequestData.put(i, jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.AppAvailableData.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), availableApps);
    }

    /**
     * The target child travels in the body as child_id; the URL is the fixed RESET_PIN constant.
     */
    public void resetPinRequest(Context context, String childId, ApiRequestListener<Empty> resetPin) {
        String url = RESET_PIN;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("child_id", childId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), resetPin);
    }

    /**
     * Same URL as sendAvailableAppsRequest, but a GET with no body, authenticated by the stored
     * user token.
     */
    public void getAvailableApps(Context context, String childId, ApiRequestListener<JsonModels.AppAvailableData> availableApps) {
        String url = CHILD_URL + childId + "/apps/?is_parent=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.AppAvailableData.class, context, Request.Method.GET, url, null, null, getLoginAuthorizationHeader(context), availableApps);
    }

    /**
     * Both dates are passed through as strings. Their format is whatever the caller supplies.
     */
    public void sendFinalizeRequest(Context context, String childId, String startDate, String endDate, ApiRequestListener<JsonModels.ResponsibilitiesData> finalize) {
        String url = CHILD_URL + childId + "/finalize_week/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("from_date", startDate);
            jsonRequestData.put("to_date", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.ResponsibilitiesData.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), finalize);
    }

    /**
     * POSTs the caller's jsonData to next_week_allowances and expects DeviceUsageData back.
     */
    public void fetchFinalizeDataRequest(String jsonData, Context context, String childId, ApiRequestListener<JsonModels.DeviceUsageData> finalizeData) {
        String url = CHILD_URL + childId + "/next_week_allowances/?is_parent=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.DeviceUsageData.class, context, Request.Method.POST, url, jsonData, null, getAuthorizationHeader(context), finalizeData);
    }

    public void updateDeviceAllowanceRequest(boolean pastDate, Context context, String jsonData, String childId, ApiRequestListener<JsonModels.DeviceUsageData> updateAllowance) {
        // pastDate is sent as "past". For example, true and childId "9" give CHILD_URL +
        // "9/daily_allowances/?past=true&is_parent=true".
        String url = CHILD_URL + childId + "/daily_allowances/?past=" + pastDate + "&is_parent=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.DeviceUsageData.class, context, Request.Method.PUT, url, jsonData, null, getAuthorizationHeader(context), updateAllowance);
    }

    public void deleteChildAccountRequest(Context context, String id, ApiRequestListener<Empty> deleteAccount) {
        String url = CHILD_URL + id + "/?is_parent=true";
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.DELETE, url, null, null, getAuthorizationHeader(context), deleteAccount);
    }

    /**
     * The installed app version reaches the server through the "version" header that
     * getHeaderValue adds to every request.
     */
    public void checkCurrentVersionRequest(String version, Context context, ApiRequestListener<Empty> checkVersion) {
        String url = APP_VERSION_URL;
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.GET, url, null, null, getAuthorizationHeader(context), checkVersion);
    }

    /**
     * is_enabled is a JSON boolean. Unlike most child calls, this one uses the stored user token
     * header.
     */
    public void enableDisableMyTime(Context context, String id, boolean isChecked, ApiRequestListener<Empty> mytime) {
        String url = CHILD_URL + id + "/enable_disable_mytime/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("is_enabled", isChecked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getLoginAuthorizationHeader(context), mytime);
    }

    /**
     * seconds is sent as a string field "time".
     */
    public void addTimeRequest(String seconds, String childId, Context context, ApiRequestListener<JsonModels.DailyTimeLogModel> addTime) {
        // POST to time_left_update for the child, expecting a DailyTimeLogModel reply.
        String url = CHILD_URL + childId + "/time_left_update/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("time", seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TOMEEEE", jsonRequestData.toString());
        RequestApiHandler.initiateStandardApiRequest(JsonModels.DailyTimeLogModel.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), addTime);
    }


    /**
     * type is always sent. unlock_at is added only when it is neither null nor empty, so a plain
     * restriction has a one-field body.
     */
    public void restrictUsage(Context context, String childId, String type, String unlock_at,ApiRequestListener<Empty> restrictUsage) {
        String url = CHILD_URL + childId + "/restrict_usage/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("type", type);
            if (!TextUtils.isEmpty(unlock_at)){
                jsonRequestData.put("unlock_at", unlock_at);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("data "+jsonRequestData.toString());
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), restrictUsage);
    }

    public void updateResponsibilities(boolean isPast, Context context, String childId, String jsonData, ApiRequestListener<JsonModels.ResponsibilitiesData> responsibilities) {
        // POST variant of the activities path, with "past" as the flag name, e.g. CHILD_URL +
        // "4/activities/?past=true&is_parent=true".
        String url = CHILD_URL + childId + "/activities/?past=" + isPast + "&is_parent=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.ResponsibilitiesData.class, context, Request.Method.POST, url, jsonData, null, getAuthorizationHeader(context), responsibilities);
    }

    /**
     * device_type is fixed to "android", matching the device-type header.
     */
    public void sendRegistrationIdToServer(Context context, String registrationId, ApiRequestListener<Empty> addRegisterID) {
        String url = GCM_ID_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("registration_id", registrationId);
            jsonRequestData.put("device_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), addRegisterID);
    }

    /**
     * Besides the token this sends the ANDROID_ID and the default timezone ID. The catch covers
     * any Exception, and the request is queued regardless.
     */
    public void sendRegistrationIdToServerInitially(Context context, String token, ApiRequestListener<Empty> request) {
        String url = DEVICE_REGISTRATION_URL;
        String uniqueId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("registration_id", token);
            jsonRequestData.put("device_type", "android");
            jsonRequestData.put("device_id", uniqueId);
            jsonRequestData.put("time_zone", String.valueOf(TimeZone.getDefault().getID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), request);
    }


    /**
     * The sku is placed in Authorization as "Token <sku>" through getHeader. The body is jsonData
     * as given.
     */
    public void sendPurchaseToServer(String sku, String purchaseToken, Context context, String jsonData, ApiRequestListener<JsonModels.subscriptionData> sendPurchase) {
        String url = PURCHASE_POST_URL;
        RequestApiHandler.initiateStandardApiRequest(JsonModels.subscriptionData.class, context, Request.Method.POST, url, jsonData, null, getHeader(context, sku), sendPurchase);
    }

    /**
     * GET that still passes jsonData as its body string.
     */
    public void checkSubscriptionToServer(Context context, String jsonData, ApiRequestListener<JSONObject> checkSubscription) {
        String url = SUBSCRIPTION_CHECK_URL;
        RequestApiHandler.initiateStandardApiRequest(JSONObject.class, context, Request.Method.GET, url, jsonData, null, getAuthorizationHeader(context), checkSubscription);
    }

    public void sendDbSyncRequest(Context context, String jsonData, ApiRequestListener<JsonModels.UserDataModel> dbSync) {
        // The payload is written to the log file before the request is queued, so the file records
        // every attempt even when the sync later fails.
        FileUtils.writeToFile("Syncing start with data :: ", jsonData, LOGS_FILE_NAME);
        String url = OFFLINE_SYNC_URL + "?is_child_active=true";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.UserDataModel.class, context, Request.Method.POST, url, jsonData, null, getAuthorizationHeader(context), dbSync);
    }

    /**
     * Unlike most child endpoints, no is_parent query is appended, and the GET has a null body.
     */
    public void unLockUsage(Context context, String id, ApiRequestListener<Empty> unlock) {
        String url = CHILD_URL + id + "/unlock/";
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.GET, url, null, null, getAuthorizationHeader(context), unlock);
    }

    public void getLoggedDevices(Context mContext, ApiRequestListener<JsonModels.DeviceData> loggInDevices) {
        String url = LOGGED_DEVICES;
        RequestApiHandler.initiateStandardApiRequest(JsonModels.DeviceData.class, mContext, Request.Method.GET, url, null, null, getAuthorizationHeader(mContext), loggInDevices);
    }

    public void getLocationChildDevices(String childId, Context mContext, ApiRequestListener<JsonModels.LocationDeviceData> locationDevices) {
        // Child login devices, read with a GET that carries no query flags.
        String url = CHILD_URL + childId + "/login_devices/";
        RequestApiHandler.initiateStandardApiRequest(JsonModels.LocationDeviceData.class, mContext, Request.Method.GET, url, null, null, getAuthorizationHeader(mContext), locationDevices);
    }

    /**
     * Two values from different sources are sent. The URL's country comes from the current
     * resource configuration's locale, while countryCode becomes the Authorization token through
     * getHeader.
     */
    public void fetchProductList(String countryCode, String type, Context mContext, ApiRequestListener<JsonModels.SubscriptionList> loggInDevices) {
        String countryPrice = "";
        try {
            // If reading the locale throws, countryPrice stays "" and the URL ends with
            // "?country_code=".
            countryPrice = mContext.getResources().getConfiguration().locale.getCountry();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The country part of the locale is used, so en_US gives PRODUCT_LIST +
        // "?country_code=US".
        String url = PRODUCT_LIST + "?country_code=" + countryPrice;
        RequestApiHandler.initiateStandardApiRequest(JsonModels.SubscriptionList.class, mContext, Request.Method.GET, url, null, null, getHeader(mContext, countryCode), loggInDevices);
    }

    public void activeSubscription(Context mContext, ApiRequestListener<JsonModels.Subscription> active) {
        String url = ACTIVE_SUBSCRIPTION_URL;
        RequestApiHandler.initiateStandardApiRequest(JsonModels.Subscription.class, mContext, Request.Method.GET, url, null, null, getAuthorizationHeader(mContext), active);
    }

    /**
     * appDetails is posted as the raw body string; sendSubsData below does the same with subsData.
     */
    public void sendAppName(Context mContext, String appDetails, ApiRequestListener<Empty> appDetail) {
        String url = SEND_APP_NAME_URL;
        RequestApiHandler.initiateStandardApiRequest(Empty.class, mContext, Request.Method.POST, url, appDetails, null, getAuthorizationHeader(mContext), appDetail);
    }

    public void sendSubsData(Context mContext, String subsData, ApiRequestListener<Empty> subsDetail) {
        String url = SEND_SUBS_UPDATES_URL;
        RequestApiHandler.initiateStandardApiRequest(Empty.class, mContext, Request.Method.POST, url, subsData, null, getAuthorizationHeader(mContext), subsDetail);
    }

    /**
     * GET on DEVICE_NAME_LIST_URL. editDeviceNameRequest below PUTs to the same URL.
     */
    public void fetchDeviceList(Context mContext, ApiRequestListener<JsonModels.ManageDeviceData> deviceList) {
        String url = DEVICE_NAME_LIST_URL;
        RequestApiHandler.initiateStandardApiRequest(JsonModels.ManageDeviceData.class, mContext, Request.Method.GET, url, null, null, getAuthorizationHeader(mContext), deviceList);

    }

    /**
     * Renames a device by sending the new name with both the device id and the row id, all as
     * strings.
     */
    public void editDeviceNameRequest(Context context, String deviceName, String rowID, String deviceId, ApiRequestListener<JsonModels.DeviceNameModel> editName) {
        String url = DEVICE_NAME_LIST_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("device_name", deviceName);
            jsonRequestData.put("device_id", deviceId);
            jsonRequestData.put("id", rowID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(JsonModels.DeviceNameModel.class, context, Request.Method.PUT, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), editName);
    }

    /**
     * GET of the child's activities, passing "{}" as the body string.
     */
    public void fetchChildActivityRequest(Context context, String childId, ApiRequestListener<JsonModels.ResponsibilitiesData> fetchActivities) {
        String url = CHILD_URL + childId + "/activities/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        RequestApiHandler.initiateStandardApiRequest(JsonModels.ResponsibilitiesData.class, context, Request.Method.GET, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), fetchActivities);
    }

    /**
     * Email lower-cased, password sent as typed, under getAuthorizationHeader.
     */
    public void checkSignInCredentialRequest(String email, String password, Context context, ApiRequestListener<Empty> checkCredential) {
        String url = CHECK_SIGNIN_CREDENTIALS_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email.toLowerCase());
            jsonRequestData.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), checkCredential);
    }

    public void checkForgotCredentialRequest(String email, Context context, ApiRequestListener<Empty> checkCredential) {
        String url = CHECK_EMAIL_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), checkCredential);
    }

    public void checkSignUpCredentialRequest(String email, Context context, ApiRequestListener<Empty> checkCredential) {
        String url = SIGNUP_VALIDATION_URL;
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("email", email.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), checkCredential);
    }

    /**
     * Latitude and longitude arrive as strings, so the JSON holds quoted values rather than
     * numbers.
     */
    public void sendLocationToServer(String childId, String latitude, String longitude, Context context, ApiRequestListener<Empty> sendLocation) {
        String url = CHILD_URL + childId + "/update_location/?is_parent=true";
        JSONObject jsonRequestData = new JSONObject();
        try {
            jsonRequestData.put("latitude", latitude);
            jsonRequestData.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, jsonRequestData.toString(), null, getAuthorizationHeader(context), sendLocation);
    }


    /**
     * The reply is read as a raw JSONObject, with no model class.
     */
    public void checkChildDeviceExist(Context context, ApiRequestListener<JSONObject> checkChild) {
        String url = CHECK_CHILD_DEVICE_EXIST_URL;
        RequestApiHandler.initiateStandardApiRequest(JSONObject.class, context, Request.Method.GET, url, null, null, getAuthorizationHeader(context), checkChild);
    }

    /**
     * POST with a null body string. Only the URL and headers carry information.
     */
    public void triggerRefresh(Context context, ApiRequestListener<Empty> sync) {
        String url = TRIGGER_REFRESH_URL;
        RequestApiHandler.initiateStandardApiRequest(Empty.class, context, Request.Method.POST, url, null, null, getAuthorizationHeader(context), sync);
    }

    /**
     * Volley's HttpURLConnection stack, used from Lollipop on. Only createConnection is
     * overridden, so request building and response parsing stay as in HurlStack.
     */
    public static class ProxyHurlStack extends HurlStack {

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            // url.toURI can throw URISyntaxException and openConnection(proxy) can throw
            // IOException. Either one is caught, and the code falls through to a plain
            // openConnection instead of failing the request.
            try {
                ProxySelector proxySelector = ProxySelector.getDefault();
                if (proxySelector != null) {
                    // ProxySelector.select returns at least one entry. When no proxy applies, that
                    // entry is the direct-connection Proxy, so taking the first still opens a
                    // direct connection.
                    List<Proxy> proxyList = proxySelector.select(url.toURI());
                    if (!proxyList.isEmpty()) {
                        // Found a list of proxies, just grab the first.
                        Proxy proxy = proxyList.get(0);
                        // The cast holds for http and https URLs, which are the schemes Volley
                        // requests use.
                        return (HttpURLConnection) url.openConnection(proxy);
                    }
                }
            } catch (Exception e) {
                // We failed to check for the proxy, so just open a connection as usual
            }

            // No signs of a proxy found, just open a connection as usual
            return (HttpURLConnection) url.openConnection();
        }
    }

}
