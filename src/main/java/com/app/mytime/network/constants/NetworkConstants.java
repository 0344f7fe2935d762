/*
 * Defines the server endpoint addresses as interface constants built from one base address. The
 * base comes from the system property mytime.base_url when it is set, otherwise from a built-in
 * default, and each endpoint appends its own path to it.
 */
package com.app.mytime.network.constants;

public interface NetworkConstants {

    /**
     * Read once when the interface is initialized, so setting the property later changes none of
     * the URLs. The value should end with a slash, since paths are joined by plain concatenation:
     * a base ending in api would give apime/ for ME_URL.
     */
    String BASE_URL = System.getProperty("mytime.base_url", "https://backend.sample-host.example/");

    String APP_VERSION_URL = BASE_URL + "min-app-version-check/android/";

    String SIGNUP_VALIDATION_URL = BASE_URL + "sign-up-validation/";

    String ME_URL = BASE_URL + "me/";

    String SIGN_UP_URL = BASE_URL + "sign-up/";

    String SEND_OTP_URL = BASE_URL + "send-otp/";

    String GCM_ID_URL = BASE_URL + "device-register/";

    String SIGN_IN_URL = BASE_URL + "sign-in/";

    String SIGN_OUT_URL = BASE_URL + "sign-out/";

    String LOG_OUT_URL = BASE_URL + "logout/";

    String LOGIN_URL = BASE_URL + "login/";

    String PRODUCT_LIST = BASE_URL + "subscriptions/";

    String DEVICE_REGISTRATION_URL = BASE_URL + "register-device/";

    String FORGOT_PASS_URL = BASE_URL + "forgot-password/";

    String CHILD_URL = BASE_URL + "children/";

    String SETTING_URL = BASE_URL + "my-settings/";

    String REPORT_URL = BASE_URL + "report/";

    String IMAGE_UPLOAD_URL = BASE_URL + "upload-image/";

    String EMAIL_VERIFICATION_URL = BASE_URL + "verify-otp/";

    String CHANGE_EMAIL_URL = BASE_URL + "change-email/";

    /**
     * Ends with an empty force= query parameter; a value appended to this string fills it.
     */
    String CHANGE_EMAIL_OTP_URL = BASE_URL + "send-email-otp/?force=";

    String CHECK_EMAIL_URL = BASE_URL + "forgot-password-validation/";

    String CHECK_NAME_URL = BASE_URL + "check-duplicate-names/";

    String CHECK_DEVICE_NAME_URL = BASE_URL + "check-device-names/";

    String CHECK_SIGNIN_CREDENTIALS_URL = BASE_URL + "sign-in-validation/";

    String OFFLINE_SYNC_URL = BASE_URL + "offline-sync/";

    String ACTIVE_SUBSCRIPTION_URL = BASE_URL + "active-subscription/";

    String DEVICE_NAME_LIST_URL = BASE_URL + "user-devices/";

    String SEND_APP_NAME_URL = BASE_URL + "app-packages/";

    String CHECK_CHILD_DEVICE_EXIST_URL = BASE_URL + "check-child-device-exists/";

    /**
     * Already carries the query is_parent=true, so any further parameter has to be joined with an
     * ampersand rather than a question mark.
     */
    String LOGGED_DEVICES = BASE_URL + "login-devices/?is_parent=true";

    String TRIGGER_REFRESH_URL = BASE_URL + "sync-data-request/";

    String ACTIVITY_URL = BASE_URL + "activities/";

    String PURCHASE_POST_URL = BASE_URL + "main-subscription/";

    String SUBSCRIPTION_CHECK_URL = BASE_URL + "check-child/";

    String REWARD_URL = BASE_URL + "rewards/";

    String SET_PIN_URL = BASE_URL + "set-pin/";

    String SEND_SUBS_UPDATES_URL = BASE_URL + "subscription_auto_renew/";

    String RESET_PIN = BASE_URL + "reset-pin/";
}
