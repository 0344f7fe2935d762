/*
 * Collects the string and integer constants the app shares. These include intent, bundle and
 * preference keys, broadcast action names, server status codes, notification and setting type
 * codes, activity and permission request codes, local query names, subscription product ids, day
 * and week codes, and video ids. As interface fields they are implicitly public, static and final,
 * so there is no instance and no state to manage. Many groups reuse the same small numeric strings
 * such as "1" and "2", so a raw value only has meaning next to the field it is compared with.
 */
package com.app.mytime.data;

public interface AppConstants {
    // General
    String ID = "id";
    String FROM_NOTIFICATION = "fromNotification";
    String IS_NAVIGATE_STORE = "navigateStore";

    String TIME_EXPIRE = "expire";
    int NONE = 0;
    String DAILY_LIMIT = "dailyLimit";
    String MAX_LIMIT = "maxLimit";
    String SUBSCRIPTION_ERROR = "isSubsError";
    String BROADCAST_EXPIRE = "ExpireTime";
    String UPDATE_REQUIRED_ERROR = "updateError";
    String TIMEOUT_MESSAGE = "timeOutMsg";
    String SUNDAY_ARRIVAL = "sunday";
    String CHILD_RESTRICTION_ALARM = "restrictAlarm";
    String LOGS_FILE_NAME = "ovlog";

    // Contact us/ send feedback email id
    String CONTACT_US_EMAIL = "hello@brightnest.example";
    String FEEDBACK_EMAIL = "wecare@brightnest.example";
    String HELP_URL = "http://www.brightnest.example";
    String PRIVACY_URL = "http://www.brightnest.example/privacy-policy/";
    String TERMS_URl = "http://www.brightnest.example/terms-of-service/";
    String FAQ_URL = "http://www.brightnest.example/faqs/";

    /**
     * Parsed as JSON, this is an object with one key whose array has zero entries.
     */
    String EMPTY_RESPONSIBILITY = "{\"responsibilities\":[]}";
    // Key Constants
    String LOGIN = "islogin";
    String SETTING = "issetting";
    String TITLE = "title";
    String KEY_IS_DATA_SYNC = "IsDataChanged";
    String APP_URL = "url";
    String CHILD_ID = "child_id";

    String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";
    String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    String DEVICE_TYPE = "android";
    String DEVICE = "Device";
    String SPLASH = "SplashActivity";

    String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    // Parent Constants
    String PARENT = "0";
    String CHILD = "1";
    String TYPE_SIMPLE_SUBS = "1";
    String TYPE_PRODUCT_SUBS = "2";
    String TYPE_UNTIL_UNLOCK = "1";
    String TYPE_TIME = "2";
    String PARENT_DEVICE = "2";
    String FREE_SUBS_ID = "1";

    // Subscription product ids
    String MAIN_HVD_SUBS = "main_subs_50";
    String MAIN_LVD_SUBS = "main_subs_15";
    String MAIN_MONTHLY_SUBS = "main_subs_1";
    String MAIN_YEARLY_SUBS = "main_subs_12";
    String REPORT_MONTHLY_SUBS = "report_subs_1";
    String REPORT_YEARLY_SUBS = "report_subs_12";

    /**
     * Status codes for a task, as strings in the order pending "0", not done "1", done "2".
     */
    String PENDING = "0";
    String NOT_DONE = "1";
    String DONE = "2";
    String EMPTY_DATE_TIME = "--";
    /**
     * Both times fall on the same calendar day, from 00:00 to 23:59, in UTC as the trailing Z
     * marks, with six fractional-second digits.
     */
    String DEFAULT_START_TIME = "2016-09-30T00:00:00.000001Z";
    String DEFAULT_END_TIME = "2016-09-30T23:59:00.000001Z";

    String DAILIY_ALLOWANCE_LIMIT = "dailyAllowanceLimit";
    String MAX_DAILIY_ALLOWANCE_LIMIT = "maxDailyAllowanceLimit";

    String START_TIME = "startTime";
    String END_TIME = "endTime";
    String BEHAVIOUR = "2";
    String ACTIVITY = "1";
    String UPDATE = "update";

    /**
     * String codes for finalization state, from "0" to "2"; they are separate from the int codes
     * declared just below.
     */
    String TYPE_UNABLE_FINALIZED = "0";
    String TYPE_NOT_FINALIZED = "1";
    String TYPE_FINALIZED = "2";

    int AGREE = 1;
    int FINALIZED = 2;
    /**
     * Week-kind codes run from 1 to 5 here and continue with ALREADY_APPROVED_WEEK = 6 further
     * down, so a new kind needs a value not already taken.
     */
    int PAST_CHILD_WEEK = 1;
    int PAST_PARENT_WEEK = 2;
    int FUTURE_WEEK = 3;
    int FINALIZE_WEEK = 4;
    int CURRENT_WEEK = 5;
    int CURRENT_WEEK_POSITION = 1;
    int TOTAL_WEEK = 3;
    int TOTAL_DAYS = 24;
    int DAY_IN_1_WEEK = 8;
    int DAY_IN_PREVIOUS_WEEK = 8;
    int SLECT_CHILD_CODE = 2;
    /**
     * Zero-based day indexes with Monday as 0 and Sunday as 6, declared out of order.
     */
    int WEDNESDAY = 2;
    int FRI = 4;
    int TUESDAY = 1;
    int THU = 3;
    int MONDAY = 0;
    int SAT = 5;
    int SUN = 6;

    /**
     * One-based day codes, each equal to the zero-based index above plus one (WEDNESDAY 2 becomes
     * TYPE_WEDNESDAY 3), plus 8 for any day.
     */
    int TYPE_MONDAY = 1;
    int TYPE_TUESDAY = 2;
    int TYPE_WEDNESDAY = 3;
    int TYPE_THU = 4;
    int TYPE_FRI = 5;
    int TYPE_SAT = 6;
    int TYPE_SUN = 7;
    int TYPE_ANY = 8;

    /**
     * 5 minutes * 60 seconds * 1000 ms = 300,000 milliseconds.
     */
    long FIVE_MIN = 300000L;

    String PIN = "pin";
    String EMAIL = "email";

    // System apps
    String CALLING_APP = "com.android.dialer";
    String CONTACTS_APP = "com.android.contacts";
    String MESSAGING_APP = "com.android.mms";
    String SETTING_APP = "com.android.settings";

    // Server error codes
    int ERROR_CODE_DELETED = 406;
    int ERROR_CODE_DUPLICATE = 409;
    int ERROR_CODE_SUBSCRIPTION_EXPIRE = 403;
    int ERROR_CODE_UPDATE_REQUIRED = 426;

    /**
     * Every request code in this section, including this permission code, is distinct, so result
     * callbacks can tell the requests apart. With AndroidX fragments a code must also fit in 16
     * bits; the largest, 20234, does.
     */
    int MY_PERMISSIONS_REQUEST_LOCATION = 4;

    // Request codes
    int REQUEST_CAMERA = 504;
    int REQUEST_CODE_ACCESS = 520;
    int REQUEST_CODE_ACCESSIBILITY_SERVICE = 108;
    int REQUEST_CODE_ADMIN = 521;
    int REQUEST_CODE_ALLOCATE = 506;
    int REQUEST_CODE_ALLOWANCE = 511;
    int REQUEST_CODE_CROP_IMAGE = 505;
    int REQUEST_CODE_DEVICE_ADMIN = 100;
    int REQUEST_CODE_FETCH_LOCATION = 20234;
    int REQUEST_CODE_GALLERY = 503;
    int REQUEST_CODE_MISC = 502;
    int REQUEST_CODE_NOTIFICATION = 523;
    int REQUEST_CODE_OFFLINE_SYNC_ALARM = 510;
    int REQUEST_CODE_SCOREBOARD = 514;
    int REQUEST_CODE_SETTING = 507;
    int REQUEST_CODE_SIGNIN = 500;
    int REQUEST_CODE_SIGNUP = 501;
    int REQUEST_CODE_SUBSCRIPTION = 522;
    int REQUEST_CODE_SUNDAY = 508;
    int REQUEST_CODE_VERIFY_PIN = 512;

    /*
    ***************************************** ACTION CONSTANTS ****************************************************
    ***********************************************************************************************************
    ***********************************************************************************************************
    */
    String ACTION_REFRESH_HOME_DATA = "refreshHomeData";
    String ACTION_SERVICE_CONNECTED = "serviceConnected";
    String ACTION_ADD_TIME_SYNC = "addTimeSync";
    String ACTION_CAMERA_AVAILABILITY = "CameraAvailability";
    String ACTION_CHECK_FOREGROUND = "checkForeground";
    String ACTION_CHILD_LOGIN = "ChildLoggedIn";
    String ACTION_CHILD_LOGOUT = "ChildLogOut";
    String ACTION_GALLERY_AVAILABILITY = "GalleryAvailability";
    String ACTION_GOLD_SYNC_COMPLETED = "goldSyncCompleted";
    String ACTION_GOLD_SYNC_STARTED = "goldSyncstarted";
    String ACTION_IS_CAMERA_AVAILABLE = "IsCameraAvailable";
    String ACTION_IS_GALLERY_AVAILABLE = "IsGalleryAvailable";
    String ACTION_RESTRICT_SYNC = "restrictSync";
    String ACTION_SAVE_DATA = "saveData";
    String ACTION_SUBS = "checkSubs";
    String ACTION_SYNC_COMPLETED = "syncCompleted";
    String ACTION_SYNC_FAILED = "syncFailed";
    String ACTION_TIMEOUT = "timeOut";
    String ACTION_TIMINGS_CHANGED = "TimingsChanged";
    String ACTION_UPDATE_REQUIRED = "updateRequired";

    String PARENT_CHILDS = "parent_child";

    // Intent Constants
    String KEY_APPS_LIST = "AppsList";
    String KEY_AVAILABLE = "IsAvailable";
    String KEY_BUNDLE = "bundle";
    String KEY_INTENT_IS_FROM_ACCOUNT_DELETE = "KEY_INTENT_IS_FROM_DELETE";
    String KEY_INTENT_IS_FROM_LOGIN = "KEY_INTENT_IS_FROM_LOGIN";

    //Api Constants
    String GET = "get";

    String GET_OFFLINE_LOCATION = "offlineLocation";

    // Notification types
    String ACTIVITY_ASSIGN_NOTIF = "13";
    String ACTIVITY_UPDATE_NOTIF = "18";
    String ADD_BONUS_NOTIF = "9";
    String ADD_TIME_NOTIF = "19";
    String CHILD_CREATION_NOTIF = "14";
    String CHILD_DELETE_NOTIF = "16";
    String DISABLE_NOTIF = "11";
    String ENABLE_NOTIF = "10";
    String FIVE_MINUTE_SYNC_NOTIF = "27";
    String LOCATION_OFF_NOTIF = "33";
    String PARENT_ACTIVITY_NOTIF = "25";
    String RESTRICT_NOTIF = "12";
    String RESTRICT_SYNC_NOTIF = "30";
    String UNRESTRICT_NOTIF = "15";
    String USAGE_UPDATE_NOTIF = "21";
    String CHILD_LOGIN_LOGOUT_NOTIF = "31";
    String ADD_TIME_SYNC_NOTIF = "29";
    String FIVE_MINUTE_SYNC_DATA_UPDATE_NOTIF = "28";
    String PROFILE_CHANGE_NOTIF = "23";
    String APP_CHANGES_NOTIF = "17";

    int ALREADY_APPROVED_WEEK = 6;

    String SUBSCRIPTION_NOTIF = "20";

    String STORE_PAYMENT_NOTIF = "26";

    String CHANGE_EMAIL_NOTIF = "32";

    String SUNDAY_NOTIF = "40";
    String GOLD_LITE_SWITCH_NOTIF = "41";
    String USE_FREE_TRIAL_NOTIF = "43";
    String PRE_REGISTER_NOTIF = "42";
    String BEFORE_FREE_TRIAL_DISCOUNT_NOTIF = "44";
    String BEFORE_FREE_TRIAL_2_DAY_DISCOUNT_NOTIF = "45";

    String RESET_PIN_NOTIF = "22";
    /**
     * Unlike its neighbours, this value is a word, not a numeric notification code.
     */
    String DELETE_REWARD = "deleteReward";

    String DELETE_ACCOUNT_NOTIF = "24";

    // Setting types
    String FINALIZE_WEEK_PARENT = "3";
    String FIVE_MINUTE_PARENT = "4";
    String REPORT_WEEKLY = "5";
    String FIVE_MINUTE_CHILD = "6";
    String NEW_NOTIF_LIMIT = "7";
    String EMAIL_SETTING = "8";
    String GOLD_SLIDER_SETTING = "10";
    String MAU = "2";

    // Queries Constants
    String GET_SETTING = "getSetting";
    String GET_BONUS = "getBonus";
    String GET_EXTRA_TIME = "getExtraTime";
    String GET_RESPONSIBILITY = "getChildRespons";
    String GET_ALLOWANCE = "getChildAllowance";
    String GET_APP = "getApp";
    String GET_CHILDREN_TODAY_USAGE = "getChildrenTodayUsage";
    String GET_CHILD_TODAY_USAGE = "getChildTodayUsage";
    String GET_DEVICE_USAGE = "getDeviceUsage";
    String GET_PREVIOUS_USAGE = "getPreviousUsage";
    String GET_REWARD = "getReward";
    String GET_TODAY_ALL_DATA = "getAllData";
    String DELETE_RESPONSIBILITY = "deleteResponsibility";
    String DELETE_DEVICE_USAGE = "deleteDeviceUsage";
    String DELETE_ALL_CHILD_NON_FINALIZE_RESPONSIBILITIES_INSERT = "deleteAllNonFinalizeResponsibilities";
    String DELETE_ALL_DATA = "deleteAllData";
    String DELETE_ALL_RESPONSIBILITIES = "deleteAllresponsibilities";
    String DELETE_CHILD = "deleteChild";
    String DELETE_NON_FINALIZE_RESPONSIBILITIES_INSERT = "deleteNonFinalizeResponsibilities";
    String DELETE_TABLES = "deleteTables";

    String INSERT_SETTING = "insertSetting";
    String INSERT_ALLOWANCE = "insertChildAllowance";
    String INSERT_APP = "insertApp";
    String INSERT_BONUS = "insertBonus";
    String INSERT_CHILD = "insertChild";
    String INSERT_CHILD_TODAY_USAGE = "insertChildTodayUsage";
    String INSERT_PARENTCHILD_DATA = "parent_child_data";
    String INSERT_PREVIOUS_DATA = "insertPreviousData";
    String INSERT_RESPONSIBILITY = "insertChildRespons";
    String INSERT_REWARD = "insertReward";
    String INSERT_USAGE = "insertUsage";
    String UPDATE_ALLOWANCE = "updateChildAllowance";
    String UPDATE_CHILD_TODAY_USAGE = "updateChildTodayUsage";
    String UPDATE_USER_TABLE = "updateUserTable";
    /**
     * Single-letter gender codes.
     */
    String MALE = "M";
    String FEMALE = "F";

    /**
     * SPLASH_ANIM_OFFSET 50 plus SPLASH_ANIM_TIME 100 equals SPLASH_TIME 150.
     */
    int SPLASH_TIME = 150;
    int SPLASH_ANIM_TIME = 100;
    int SPLASH_ANIM_OFFSET = 50;

    // Explanation Videos
    String VIDEO_ID = "video_id";
    /**
     * Some video ids repeat: WHAT_IS_GOLD equals LINK_ACTIVITY_BEHAVIOUR_VIDEO, and WHAT_IS_LITE
     * equals SCREEN_LIMIT_LITE_VIDEO, so changing one field does not change its twin.
     */
    String YOUTUBE_VIDEO_WHAT_IS_GOLD = "ApsGH6IGDPI";
    String YOUTUBE_VIDEO_WHAT_IS_LITE = "3xj0Slm1RpI";
    String YOUTUBE_VIDEO_CODE_SCREEN_LIMIT_GOLD_VIDEO = "IetIw9bKu5E";
    String YOUTUBE_VIDEO_CODE_LINK_ACTIVITY_BEHAVIOUR_VIDEO = "ApsGH6IGDPI";
    String YOUTUBE_VIDEO_CODE_REPORT = "vw--o21Njp0";
    String YOUTUBE_VIDEO_CODE_SET_UP_DEVICE = "Ab_Ygb6E-Rg";
    String YOUTUBE_VIDEO_CODE_SCREEN_LIMIT_LITE_VIDEO = "3xj0Slm1RpI";
    String YOUTUBE_VIDEO_CODE_ACCESSIBILITY = "kqCNGuFaE10";
    String YOUTUBE_VIDEO_CODE_ADMIN = "_QVz-_dfZrM";
}
