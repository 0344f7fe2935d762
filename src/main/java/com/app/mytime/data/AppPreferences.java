/*
 * Wraps one private SharedPreferences file as a process-wide singleton and gives each app setting
 * a typed getter and setter keyed by a fixed string. Getters read straight from the file with a
 * per-key fallback. Setters put through one shared editor and commit at once, so each change is
 * written synchronously before the call returns. A few fallbacks are computed: the device usage
 * JSON and the bonus and deduction strings are built in the constructor, and the lock message
 * comes from string resources. deleteAll wipes the file but keeps the GCM token and the
 * initial-registration flag across the wipe.
 */
package com.app.mytime.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.mytime.R;
import com.app.mytime.utils.FileUtils;

import java.util.Calendar;

public class AppPreferences implements AppConstants {

    /**
     * Kept for the life of the singleton; getAppLockStatusMsg uses it to resolve its fallback text
     * from resources.
     */
    private Context mContext;
    private SharedPreferences preference;
    private SharedPreferences.Editor editor;
    /**
     * Fallback JSON for getDeviceUsageData: one daily_allowance array of seven day objects whose
     * start_time, end_time, daily_allowance and max_daily_allowance fields all hold
     * defaultChildSchedule.
     */
    private final String mDeviceData;
    private final String mDeduction;
    private final String mBonus;
    /**
     * Key of the push token; deleteAll reads and rewrites this key so the token survives a clear.
     */
    private static final String PREF_GCM_TOKEN = "gcmToken";
    /**
     * Placeholder put into every schedule field of the default usage JSON, so those fields read
     * "--" until real usage data is stored.
     */
    public static final String defaultChildSchedule = "--";


    /**
     * Holds the single instance once getPreferenceInstance has run; it stays bound to the Context
     * passed on that first call.
     */
    public static AppPreferences instance;

    /**
     * One editor is created here and reused by every setter, so puts from different setters share
     * that editor until the next commit.
     */
    private AppPreferences(Context context) {
        mContext = context;
        // MODE_PRIVATE restricts the file to this app; every accessor in the class reads and
        // writes this one file.
        preference = mContext.getSharedPreferences("MY_TIME_PREF", Context.MODE_PRIVATE);
        editor = preference.edit();
        mDeviceData = "{\"daily_allowance\":[{\"date\":\"2016-10-10\",\"start_time\":\"" + defaultChildSchedule + "\",\"end_time\":\"" + defaultChildSchedule + "\",\"daily_allowance\":\"" + defaultChildSchedule + "\",\"max_daily_allowance\":\"" + defaultChildSchedule + "\"},{\"date\":\"2016-10-11\",\"start_time\":\"" + defaultChildSchedule + "\",\"end_time\":\"" + defaultChildSchedule + "\",\"daily_allowance\":\"" + defaultChildSchedule + "\",\"max_daily_allowance\":\"" + defaultChildSchedule + "\"},{\"date\":\"2016-10-12\",\"start_time\":\"" + defaultChildSchedule + "\",\"end_time\":\"" + defaultChildSchedule + "\",\"daily_allowance\":\"" + defaultChildSchedule + "\",\"max_daily_allowance\":\"" + defaultChildSchedule + "\"},{\"date\":\"2016-10-13\",\"start_time\":\"" + defaultChildSchedule + "\",\"end_time\":\"" + defaultChildSchedule + "\",\"daily_allowance\":\"" + defaultChildSchedule + "\",\"max_daily_allowance\":\"" + defaultChildSchedule + "\"},{\"date\":\"2016-10-14\",\"start_time\":\"" + defaultChildSchedule + "\",\"end_time\":\"" + defaultChildSchedule + "\",\"daily_allowance\":\"" + defaultChildSchedule + "\",\"max_daily_allowance\":\"" + defaultChildSchedule + "\"},{\"date\":\"2016-10-15\",\"start_time\":\"" + defaultChildSchedule + "\",\"end_time\":\"" + defaultChildSchedule + "\",\"daily_allowance\":\"" + defaultChildSchedule + "\",\"max_daily_allowance\":\"" + defaultChildSchedule + "\"},{\"date\":\"2016-10-16\",\"start_time\":\"" + defaultChildSchedule + "\",\"end_time\":\"" + defaultChildSchedule + "\",\"daily_allowance\":\"" + defaultChildSchedule + "\",\"max_daily_allowance\":\"" + defaultChildSchedule + "\"}]}";
        // Bonus and deduction read as "0" until their keys hold a stored value.
        mDeduction = "0";
        mBonus = "0";
    }

    /**
     * Creates the instance only on the first call; later calls return it and ignore their context
     * argument.
     */
    public static AppPreferences getPreferenceInstance(Context context) {
        AppPreferences singleton = instance;
        if (singleton == null) {
            singleton = new AppPreferences(context);
            instance = singleton;
        }
        return singleton;
    }

    /**
     * Get the Boolean that represents whether or not OTP verification is complete.
     *
     * @return Is OTP verification complete
     */
    public boolean getIsOTPVerified() {
        // Defaults to false, so a fresh install, or one after deleteAll, reads as not verified.
        return preference.getBoolean("isOtp", false);
    }

    public void setIsOtpVerified(boolean isVerified) {
        editor.putBoolean("isOtp", isVerified);
        // commit writes to disk before returning, unlike apply; every setter in this class follows
        // this put-then-commit pattern on the shared editor.
        editor.commit();
    }

    /**
     * Get the Boolean that represents whether or not sound is enabled.
     *
     * @return Is enabled sound
     */
    public boolean getSoundEnable() {
        // Sound counts as enabled when the key has never been written.
        return preference.getBoolean("isSound", true);
    }

    public void setSoundEnable(boolean isEnabled) {
        editor.putBoolean("isSound", isEnabled);
        editor.commit();
    }

    /**
     * Get auth token from the application shared pref
     *
     * @return auth token for the application
     */
    public String getAuthToken() {
        // An empty string means no token has been stored, or deleteAll has cleared it.
        return preference.getString("auth_token", "");
    }

    /**
     * Set auth token
     *
     * @param auth_token auth token for the application
     */
    public void setAuthToken(String auth_token) {
        editor.putString("auth_token", auth_token);
        editor.commit();
    }

    public String getDeviceUsageData() {
        // Before any setDeviceUsageData call, and again after deleteAll, this returns the
        // placeholder week built in the constructor instead of empty text.
        return preference.getString("device_usage", mDeviceData);
    }

    public void setDeviceUsageData(String jsonValue) {
        editor.putString("device_usage", jsonValue);
        editor.commit();
    }

    public String getUserToken() {
        return preference.getString("user_token", "");
    }

    public void setUserToken(String userToken) {
        editor.putString("user_token", userToken);
        editor.commit();
    }

    public void setMAUId(String mauId) {
        editor.putString("mau_id", mauId);
        editor.commit();
    }

    public String getMauId() {
        return preference.getString("mau_id", "");
    }

    public void setParentEmail(String parenEmail, String firstName, String lastName) {
        editor.putString("email", parenEmail);
        if (!TextUtils.isEmpty(firstName)) {
            setParentName(firstName, lastName);
        }
        editor.commit();
    }

    public void setChildDeviceExistStatus(boolean status) {
        editor.putBoolean("child_device_exists", status);
        editor.commit();
    }

    public boolean getChildDeviceExistStatus() {
        return preference.getBoolean("child_device_exists", false);
    }

    public void setParentAndroidUserOnly(boolean isAndroid) {
        editor.putBoolean("androidOnly", isAndroid);
        editor.commit();
    }

    public boolean getIsParentAndroidUserOnly() {
        // Defaults to true when the flag has never been written.
        return preference.getBoolean("androidOnly", true);
    }

    public void setMarketingCompain(String type) {
        editor.putString("marketingCompain", type);
        editor.commit();
    }

    public String getMarketingCompain() {
        return preference.getString("marketingCompain", "");
    }

    /**
     * Null or empty names are stored as "", so an unset name and a blank one read back the same
     * way.
     */
    public void setParentName(String firstName, String lastName) {
        firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
        lastName = TextUtils.isEmpty(lastName) ? "" : lastName;
        editor.putString("parent_first_name", firstName);
        editor.putString("parent_last_name", lastName);
        editor.commit();
    }

    public String getParenEmail() {
        return preference.getString("email", "");
    }

    /**
     * Always joins with one space, even when a part is empty: "Ann" with an empty last name gives
     * "Ann ", and two empty parts give a single space.
     */
    public String getParentName() {
        String firstName = getParentFirstName();
        String lastName = getParentLastName();
        lastName = TextUtils.isEmpty(lastName) ? "" : lastName;
        firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
        return firstName + " " + lastName;
    }

    public String getParentFirstName() {
        return preference.getString("parent_first_name", "");
    }

    public String getParentLastName() {
        return preference.getString("parent_last_name", "");
    }

    public String getUserId() {
        return preference.getString("user_id", "");
    }

    public void setUserId(String userId) {
        editor.putString("user_id", userId);
        editor.commit();
    }

    public String getChildId() {
        return preference.getString("child_id", "");
    }

    public void setChildId(String childId) {
        editor.putString("child_id", childId);
        editor.commit();
    }

    public String getChildStartAllowanceTime() {
        return preference.getString("child_start_allowance", "");
    }

    public void setChildStartAllowanceTime(String startAllowanceTime) {
        editor.putString("child_start_allowance", startAllowanceTime);
        editor.commit();
    }

    public String getChildEndAllowanceTime() {
        return preference.getString("child_end_allowance", "");
    }

    public void setChildEndAllowanceTime(String endAllowanceTime) {
        editor.putString("child_end_allowance", endAllowanceTime);
        editor.commit();
    }

    /**
     * Limits and usage counters are stored as longs and read as 0 when unset.
     */
    public long getChildCurrentDailyLimit() {
        return preference.getLong("child_daily_limit", 0);
    }

    public void setChildCurrentDailyLimit(long dailyLimit) {
        editor.putLong("child_daily_limit", dailyLimit);
        editor.commit();
    }

    public long getChildCurrentMaxLimit() {
        return preference.getLong("child_max_limit", 0);
    }

    public void setChildCurrentMaxLimit(long maxDailyLimit) {
        editor.putLong("child_max_limit", maxDailyLimit);
        editor.commit();
    }

    public long getLocalChildUsage() {
        return preference.getLong("child_usage", 0);
    }

    public void setLocalChildUsage(long childUsage) {
        editor.putLong("child_usage", childUsage);
        editor.commit();
    }

    public long getServerSentUsage() {
        return preference.getLong("server_sent_child_usage", 0);
    }

    public void setServerSentUsage(long serverSentUsage) {
        editor.putLong("server_sent_child_usage", serverSentUsage);
        editor.commit();
    }

    public boolean getIsChildSetup() {
        return preference.getBoolean("isChildSetUp", false);
    }

    /**
     * Setup and login flags below all read false until set.
     */
    public void setIsChildSetUp(boolean isSetup) {
        editor.putBoolean("isChildSetUp", isSetup);
        editor.commit();
    }

    public boolean getIsChildLogin() {
        return preference.getBoolean("ischildLogin", false);
    }

    public void setIsChildLogin(boolean isLogin) {
        editor.putBoolean("ischildLogin", isLogin);
        editor.commit();
    }

    public boolean getIsParentLogin() {
        return preference.getBoolean("isParentLogin", false);
    }

    public void setIsParentLogin(boolean isLogin) {
        editor.putBoolean("isParentLogin", isLogin);
        editor.commit();
    }

    public boolean getAppLockStatus() {
        return preference.getBoolean("isAppLock", false);
    }

    public void setAppLockStatus(boolean isLock) {
        editor.putBoolean("isAppLock", isLock);
        editor.commit();
    }

    public String getAppLockStatusMsg() {
        // The fallback text comes from R.string.unauthorized and is resolved through the stored
        // Context on every call that finds no stored message.
        return preference.getString("appLockMsg", mContext.getResources().getString(R.string.unauthorized));
    }

    public void setAppLockStatusMsg(String msg) {
        editor.putString("appLockMsg", msg);
        editor.commit();
    }

    public String getPreviousWeekStatus() {
        // Week statuses are strings that read "0" when never stored, for both the previous week
        // and the one before it.
        return preference.getString("isPreviousWeekFinalized", "0");
    }

    public void setPreviousWeekStatus(String status) {
        editor.putString("isPreviousWeekFinalized", status);
        editor.commit();
    }

    public String getLastToLastWeekStatus() {
        return preference.getString("isPreviousToLastWeekFinalized", "0");
    }

    public void setLastToLastWeekStatus(String status) {
        editor.putString("isPreviousToLastWeekFinalized", status);
        editor.commit();
    }

    public boolean getIsHelpSetUp() {
        return preference.getBoolean("isHelpSetUp", false);
    }

    public void setIsHelpSetUp(boolean isSetup) {
        editor.putBoolean("isHelpSetUp", isSetup);
        editor.commit();
    }

    public boolean getDeviceType() {
        // Reads the isParentDevice flag, which is true when unset.
        return preference.getBoolean("isParentDevice", true);
    }

    public void setDeviceType(boolean deviceType) {
        editor.putBoolean("isParentDevice", deviceType);
        editor.commit();
    }

    /**
     * Both coordinates are put before a single commit, so they are written together.
     */
    public void setDeviceLocation(String latitude, String longitude) {
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        editor.commit();
    }

    public String getDeviceLatitude() {
        return preference.getString("latitude", "");
    }

    public String getDeviceLongitude() {
        return preference.getString("longitude", "");
    }

    /**
     * The token and the initial-registration flag must be read before clear, because clear
     * followed by commit removes every key in the file. Each is then written back with its own
     * commit. All other values fall back to their getter defaults afterwards; for example,
     * getSoundEnable returns true again.
     */
    public void deleteAll() {
        String token = getGcmRegistrationId();
        boolean isInitialRegister = getIsDeviceRegisteredInitial();
        editor.clear();
        editor.commit();
        setGcmRegistrationId(token);
        setIsDeviceRegisteredInitial(isInitialRegister);
    }

    public String getChildBonus() {
        // Returns "0" unless a string has been stored under the bonus key; deduction below works
        // the same way.
        return preference.getString("bonus", mBonus);
    }

    public String getChildDeduction() {
        return preference.getString("deduction", mDeduction);
    }

    public String getGcmRegistrationId() {
        return preference.getString(PREF_GCM_TOKEN, "");
    }

    public void setGcmRegistrationId(String token) {
        editor.putString(PREF_GCM_TOKEN, token);
        editor.commit();
    }

    /**
     * Kept apart from isRegisterInitial, and only the latter survives deleteAll.
     */
    public void setIsDeviceRegistered(boolean register) {
        editor.putBoolean("isRegister", register);
        editor.commit();
    }

    public boolean getIsDeviceRegistered() {
        return preference.getBoolean("isRegister", false);
    }

    public void setIsDeviceRegisteredInitial(boolean register) {
        editor.putBoolean("isRegisterInitial", register);
        editor.commit();
    }

    public boolean getIsDeviceRegisteredInitial() {
        return preference.getBoolean("isRegisterInitial", false);
    }

    public void setSundayAlarmDone(boolean isDone) {
        editor.putBoolean("isSundayDone", isDone);
        editor.commit();
    }

    public boolean getIsSundayAlarmDone() {
        return preference.getBoolean("isSundayDone", false);
    }

    public void setSundayAlarmEnable(boolean isEnabled) {
        editor.putBoolean("isSundayEnable", isEnabled);
        editor.commit();
    }

    public boolean getIsSundayAlarmEnable() {
        return preference.getBoolean("isSundayEnable", false);
    }

    public void setChildMyTimeEnabled(boolean enabled) {
        editor.putBoolean("isMyTimeEnabled", enabled);
        editor.commit();
    }

    public boolean getIsChildMyTimeEnabled() {
        // Defaults to true when never written.
        return preference.getBoolean("isMyTimeEnabled", true);
    }

    public boolean getIsChildRestricted() {
        return preference.getBoolean("is_restrict", false);
    }

    public void setIsChildRestricted(boolean isRestricted) {
        editor.putBoolean("is_restrict", isRestricted);
        editor.commit();
    }

    public void setIsChildRestrictedType(String type) {
        editor.putString("restrict_type", type);
        editor.commit();
    }

    public String getChildRestrictedType() {
        return preference.getString("restrict_type", "");
    }

    /**
     * The return type is a boxed Boolean, but getBoolean yields a primitive, so the result is
     * never null.
     */
    public Boolean getIsDataUpdated() {
        return preference.getBoolean("data_update", false);
    }

    public void setIsDataUpdated(boolean isUpdated) {
        editor.putBoolean("data_update", isUpdated);
        editor.commit();
    }

    public Boolean getIsSyncInProgress() {
        return preference.getBoolean("sync_start", false);
    }

    public void setSyncProgress(boolean isInProgress) {
        // Logs the new flag and the current time in milliseconds to LOGS_FILE_NAME before storing
        // the flag.
        FileUtils.writeToFile("Set Sync value in preferences :: ", isInProgress+" : time is : "+ Calendar.getInstance().getTimeInMillis(), LOGS_FILE_NAME);
        editor.putBoolean("sync_start", isInProgress);
        // The timestamp is refreshed on both start and stop, so it marks the last change of the
        // flag. The flag and the time go out in one commit.
        editor.putLong("sync_start_time", Calendar.getInstance().getTimeInMillis());
        editor.commit();
    }

    public long getSyncStartTime() {
        // A value of 0 means no sync state has been stored since install or since the last
        // deleteAll; each read is also written to the log file.
        long time = preference.getLong("sync_start_time", 0);
        FileUtils.writeToFile("get Sync start time in preferences :: ",  time+"", LOGS_FILE_NAME);
        return time;
    }

    public String getPurchaseInfo() {
        return preference.getString("purchase", "");
    }

    public void setPurchaseInfo(String purchaseInfo) {
        editor.putString("purchase", purchaseInfo);
        editor.commit();
    }

    public Boolean getIsInstructionShown() {
        return preference.getBoolean("instructions", false);
    }

    public void setIsInstructionShown(boolean isShown) {
        editor.putBoolean("instructions", isShown);
        editor.commit();
    }

    public Boolean getIsPaidSubscription() {
        return preference.getBoolean("subscriptionPaid", false);
    }

    public void setIsPaidSubscription(boolean isUpdated) {
        editor.putBoolean("subscriptionPaid", isUpdated);
        editor.commit();
    }

    public String getExpireDateTime() {
        return preference.getString("expireTime", "");
    }

    public void setExpireDateTime(String time) {
        editor.putString("expireTime", time);
        editor.commit();
    }

    public String getReportExpireDateTime() {
        return preference.getString("reportExpireTime", "");
    }

    public void setReportExpireDateTime(String time) {
        editor.putString("reportExpireTime", time);
        editor.commit();
    }

    public String getMainSubsProductId() {
        // The product id falls back to "1" when unset.
        return preference.getString("mainProductId", "1");
    }

    public void setMainSubsProductId(String subscriptionProductType) {
        editor.putString("mainProductId", subscriptionProductType);
        editor.commit();
    }

    public Boolean getIsAutoRenewal() {
        return preference.getBoolean("autoRenewal", false);
    }

    public void setIsAutoRenewal(boolean isUpdated) {
        editor.putBoolean("autoRenewal", isUpdated);
        editor.commit();
    }

    public Boolean getIsInterComUserUpdated() {
        return preference.getBoolean("isInterComUpdated", false);
    }

    public void setIsInterComUserUpdated(boolean isUpdated) {
        editor.putBoolean("isInterComUpdated", isUpdated);
        editor.commit();
    }

    public Boolean getIsReportSubsAvailable() {
        return preference.getBoolean("reportSubs", false);
    }

    public void setIsReportSubs(boolean isAvailable) {
        editor.putBoolean("reportSubs", isAvailable);
        editor.commit();
    }

    public Boolean getLastParentLogout() {
        // Defaults to true, as does isFromLogin below.
        return preference.getBoolean("parentLogout", true);
    }

    public void setLastParentLogout(boolean forcedLogout) {
        editor.putBoolean("parentLogout", forcedLogout);
        editor.commit();
    }

    public void setisFromLogin(boolean status) {
        editor.putBoolean("isFromLogin", status);
        editor.commit();
    }

    public boolean getisFromLogin() {
        return preference.getBoolean("isFromLogin", true);
    }

    public void setParentPin(String pin) {
        // Stored under the key setParentPin; getParentPin returns an empty string when unset.
        editor.putString("setParentPin", pin);
        editor.commit();
    }

    public String getParentPin() {
        return preference.getString("setParentPin", "");
    }

    public void setFirstChild(boolean flag) {
        // Stores the flag under the key setFirstChild; deleteAll removes it like any other key.
        editor.putBoolean("setFirstChild", flag);
        editor.commit();
    }

}
