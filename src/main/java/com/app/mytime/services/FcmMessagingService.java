/*
 * Receives Firebase push messages and turns each payload's "setting" value into a local action:
 * posting a notification, updating user rows or preferences, broadcasting locally, signing out, or
 * starting DataSyncService. onMessageReceived first reads every payload field into locals, then
 * one switch picks the action; most branches check that the payload's user_id matches an id stored
 * in AppPreferences and which login role is active. startSync applies the shared gates for syncing
 * (network, auth token, no sync already running, sending device id). onNewToken stores a refreshed
 * token and marks the device as not registered.
 */
package com.app.mytime.services;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.NewLimitNotificationHelper;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.activities.CustomDialogActivity;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.FileUtils;
import com.app.mytime.utils.TimeUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmMessagingService extends FirebaseMessagingService implements AppConstants {

    /**
     * One client kept for the service's lifetime to detect and handle Intercom pushes.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    Random random = new Random();

    @Override
    public void onNewToken(String token) {

        System.out.println("new token :: "+token);

        // A null or empty token leaves the stored registration id and the registered flag
        // unchanged; otherwise clearing the flag marks the new token as not yet registered.
        if (!TextUtils.isEmpty(token)) {
            AppPreferences.getPreferenceInstance(this).setIsDeviceRegistered(false);
            AppPreferences.getPreferenceInstance(this).setGcmRegistrationId(token);
        }
        super.onNewToken(token);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        random.nextInt(21474836);

        if (remoteMessage != null && remoteMessage.getData() != null)
        {
            // Intercom pushes are handed to the Intercom client but not returned from, so the same
            // payload still goes through the switch below.
            if(intercomPushClient.isIntercomPush(remoteMessage.getData())) {
                intercomPushClient.handlePush(getApplication(), remoteMessage.getData());
            }


            FileUtils.writeToFile("Push Message :: ", remoteMessage.getData() +"", LOGS_FILE_NAME);

            System.out.println(("Push message is :: " + remoteMessage.getData()));

            // These defaults stay only if building the JSONObject throws; optString returns "" for
            // a missing key, so a payload without "setting" reaches the default case.
            String setting="0", msg="", email="", user_id="", deviceId="", child="", finalized_time="", unlockAt="", type="";
            boolean isLastToLast = false, isLastWeek = false, bonus = false;
            String bonusValue = "";
            JSONArray childData = null;

            try {
                // The data map becomes a JSONObject, so every field arrives as a string value read
                // through opt methods.
                JSONObject object = new JSONObject(remoteMessage.getData());
                email = object.optString("email");
                setting = object.optString("setting");
                user_id = object.optString("user_id");
                msg = object.optString("msg");
                deviceId = object.optString("deviceId");
                child = object.optString("child");
                finalized_time = object.optString("finalized_time"); // to update finalize time
                unlockAt = object.optString("unlock_at"); // restrict time
                type = object.optString("type"); // restrict type
                 object.optBoolean("is_restricted");
                 isLastToLast = object.optBoolean("is_last_to_last");
                isLastWeek = object.optBoolean("is_last_week");
                bonus = object.optBoolean("bonus"); // daily limit bonus time
                bonusValue = object.optString("bonus_value"); // previous week bonus
                // child_data is a JSON array carried as a string; parsing it is the last step in
                // the try, so a bad array still keeps every field read above, while the catch
                // clears only isLastWeek and bonus.
                String child_data = object.optString("child_data");
                if (!TextUtils.isEmpty(child_data))
                childData = new JSONArray(child_data);
            } catch (Exception e) {
                // a malformed payload also drops these flags
                isLastWeek = false;
                bonus = false;
                e.printStackTrace();
            }

            // Cases compare against the AppConstants strings; several cases share one body by
            // falling through.
            switch (setting)
            {
                case FIVE_MINUTE_PARENT:
                    // Because && binds tighter than ||, the role test is: parent logged in, or
                    // device type true with no child logged in; the user id must match and the
                    // per-user setting must be on.
                    if (AppPreferences.getPreferenceInstance(this).getUserId().equals(user_id) &&
                            new SettingHelper(this).getUserSettingOfType(user_id, FIVE_MINUTE_PARENT) &&
                            (AppPreferences.getPreferenceInstance(this).getIsParentLogin() ||
                                    AppPreferences.getPreferenceInstance(this).getDeviceType() && !AppPreferences.getPreferenceInstance(this).getIsChildLogin())) {

                        AppUtils.createNotification(this, msg, null);
                    }
                    break;

                case ENABLE_NOTIF:
                case DISABLE_NOTIF:
                case RESTRICT_NOTIF: // restrict device
                case UNRESTRICT_NOTIF: // Unrestrict
                    // The four grouped settings are told apart here, each update needs a non-empty
                    // child id, and startSync runs for all four even when child is empty.
                    if (setting.equals(ENABLE_NOTIF))
                    {
                        if (!TextUtils.isEmpty(child))
                            new UserHelperClass(this).updateOurValuesEnableStatus(child, "true", "false");
                    }
                    else if (setting.equals(DISABLE_NOTIF))
                    {
                        if (!TextUtils.isEmpty(child))
                            new UserHelperClass(this).updateOurValuesEnableStatus(child, "false", "false");
                    }
                    else if (setting.equals(RESTRICT_NOTIF))
                    {
                        if (!TextUtils.isEmpty(child))
                            new UserHelperClass(this).updateRestrictStatus(child, "true", unlockAt, type);
                    }
                    else if (setting.equals(UNRESTRICT_NOTIF))
                    {
                        if (!TextUtils.isEmpty(child))
                            new UserHelperClass(this).updateRestrictStatus(child, "false", "", "");
                    }

                    startSync(deviceId);

                    break;
                case STORE_PAYMENT_NOTIF: // pull sync
                    // A uid of "1" is non-empty, so startSync still compares it with this device's
                    // ANDROID_ID before syncing.
                    startSync("1");
                    break;
                case GOLD_LITE_SWITCH_NOTIF:
                    // When the payload names this device, the constant is passed as uid so
                    // startSync adds the GOLD_LITE_SWITCH_NOTIF extra; other devices get a plain
                    // sync.
                    if (deviceId.equalsIgnoreCase(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                        startSync(GOLD_LITE_SWITCH_NOTIF);
                    } else {
                        startSync("1");
                    }
                    break;
                case FIVE_MINUTE_CHILD: // notify child

                    // Only a child login whose stored child id equals user_id, with that child's
                    // setting enabled, is notified.
                    if (AppPreferences.getPreferenceInstance(this).getIsChildLogin() &&
                            AppPreferences.getPreferenceInstance(this).getChildId().equals(user_id) &&
                            new SettingHelper(this).getUserSettingOfType(user_id, FIVE_MINUTE_CHILD)) {

                        AppUtils.createNotification(FcmMessagingService.this, msg, null);
                    }
                    break;
                case NEW_NOTIF_LIMIT: // notify child about app limit or category limit
                    // The database updates below run on any device for a non-empty user_id; the
                    // preference updates and the dialog apply only when this device's logged-in
                    // child is that user.
                    if (!TextUtils.isEmpty(user_id))
                    {
                        if (!TextUtils.isEmpty(finalized_time)) // update finalize time
                            new UserHelperClass(this).updateFinalizeTime(user_id, finalized_time);

                        if (!TextUtils.isEmpty(bonusValue))
                            new UserHelperClass(this).updatePreviousWeekBonus(user_id, bonusValue);

                        if (isLastToLast) // change last to last status as completed
                            new UserHelperClass(this).updateLastToLastStatus(user_id, TYPE_FINALIZED);
                        if (isLastWeek) // change last week status as completed
                            new UserHelperClass(this).updatePreviousWeekStatus(user_id, TYPE_FINALIZED);

                        if (AppPreferences.getPreferenceInstance(this).getIsChildLogin() && AppPreferences.getPreferenceInstance(this).getChildId().equals(user_id)) {

                            if (isLastToLast) // change last to last status as completed
                                AppPreferences.getPreferenceInstance(this).setLastToLastWeekStatus(TYPE_FINALIZED);

                            if (isLastWeek) // change last week status as completed
                                AppPreferences.getPreferenceInstance(this).setPreviousWeekStatus(TYPE_FINALIZED);

                        }

                        if (AppPreferences.getPreferenceInstance(this).getIsChildLogin() && AppPreferences.getPreferenceInstance(this).getChildId().equals(user_id)
                                &&new SettingHelper(this).getUserSettingOfType(user_id, NEW_NOTIF_LIMIT))
                        {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            // Only the first entry of the running-process list is checked.
                            ActivityManager.RunningAppProcessInfo first = am.getRunningAppProcesses().get(0);

                            // Opens the dialog only when this app's process is first in the
                            // running list and in the foreground, and records the notification time
                            // only when the dialog was started.
                            if(first.processName.equals(getPackageName())
                                    && first.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                                Intent intent = new Intent(FcmMessagingService.this, CustomDialogActivity.class);
                                intent.putExtra("bonus", bonus);
                                intent.putExtra("msg", msg);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);

                                // The notification time is recorded only after the dialog activity
                                // was started.
                                String time = TimeUtils.getCurrentFinalizeTime();
                                new NewLimitNotificationHelper(this).insertUserNotifStatus(user_id, time);
                            }
                        }
                    }

                    break;
                case ADD_BONUS_NOTIF:
                case CHILD_CREATION_NOTIF:
                case CHILD_DELETE_NOTIF:
                case APP_CHANGES_NOTIF:
                    // These settings only trigger a sync gated by the sending device id.
                    startSync(deviceId);
                    break;

                case ACTIVITY_ASSIGN_NOTIF:

                case ACTIVITY_UPDATE_NOTIF: // activity update notification
                    System.out.println("ACTIVITY UPDATE NOTIFICATION");
                    startSync(deviceId);

                    break;

                case ADD_TIME_NOTIF:
                case USAGE_UPDATE_NOTIF:
                case RESET_PIN_NOTIF:
                case PROFILE_CHANGE_NOTIF:
                case PARENT_ACTIVITY_NOTIF:
                    startSync(deviceId);
                    break;

                case SUBSCRIPTION_NOTIF:
                    // Shown only to the user whose stored id matches; no role check is made.
                    if (AppPreferences.getPreferenceInstance(this).getUserId().equals(user_id)) {
                        AppUtils.createNotification(this, msg, null);
                    }
                    break;

                case DELETE_ACCOUNT_NOTIF:
                    // Exits the app unless the payload's device id is this device's ANDROID_ID.
                    signOutIfParentDeleted(deviceId);
                    break;

                case FIVE_MINUTE_SYNC_NOTIF: // sync only while the screen is on
                    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    // With the screen off, the sync is skipped and only a log line is written.
                    if (powerManager.isInteractive()) {
                        startSync("1");
                    } else {
                        FileUtils.writeToFile("Fcm Message check sync :: ", "Sync not started as screen Off", LOGS_FILE_NAME);
                    }
                    break;

                case FIVE_MINUTE_SYNC_DATA_UPDATE_NOTIF: // update today usage time for all children
                    PowerManager powerManager2 = (PowerManager) getSystemService(POWER_SERVICE);
                    // Needs the screen on, a parsed child_data array, and the payload addressed to
                    // the stored user id; a missing or bad child_data leaves childData null and
                    // nothing is updated.
                    if (powerManager2.isInteractive() && (childData != null) && AppPreferences.getPreferenceInstance(this).getUserId().equals(user_id)) {
                        updateChildTodayUsage(childData);
                    }
                    break;

                case ADD_TIME_SYNC_NOTIF: // add bonus time function
                case RESTRICT_SYNC_NOTIF:
                case CHILD_LOGIN_LOGOUT_NOTIF:
                    // Any of the three settings sends both broadcasts, and only to a parent login
                    // whose user id matches.
                    if ((AppPreferences.getPreferenceInstance(this).getIsParentLogin()) && AppPreferences.getPreferenceInstance(this).getUserId().equals(user_id))
                    {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_RESTRICT_SYNC));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_ADD_TIME_SYNC));
                    }

                    break;
                case CHANGE_EMAIL_NOTIF: // parent email change notification
                    if (AppPreferences.getPreferenceInstance(this).getUserId().equals(user_id)) {
                        // The stored parent email and the user row are both changed so preferences
                        // and database agree.
                        AppPreferences.getPreferenceInstance(this).setParentEmail(email, "", "");

                        new UserHelperClass(FcmMessagingService.this).updateEmail(user_id, email);
                    }

                    break;
                case LOCATION_OFF_NOTIF:
                    if (AppPreferences.getPreferenceInstance(this).getUserId().equals(user_id)) {
                        // Notified when the user id matches and either a parent is logged in or
                        // the device type flag is true.
                        if ((AppPreferences.getPreferenceInstance(this).getIsParentLogin()) || (AppPreferences.getPreferenceInstance(this).getDeviceType()))
                            AppUtils.createNotification(this, msg, null);
                    }

                    break;

                case SUNDAY_NOTIF: // weekly report notification
                    sendNotification(msg);
                    break;

                case PRE_REGISTER_NOTIF:
                case USE_FREE_TRIAL_NOTIF:

                    // Sent only when no auth token is stored; with a token the method returns,
                    // ending handling of this message.
                    if (!TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getAuthToken())){
                        return;
                    }
                    AppUtils.createNotification(this,msg,null);
                    break;

                case BEFORE_FREE_TRIAL_DISCOUNT_NOTIF:
                case BEFORE_FREE_TRIAL_2_DAY_DISCOUNT_NOTIF:
                    // The reverse gate: sent only when an auth token exists, with flags in the
                    // bundle passed on with the notification.
                    if (TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getAuthToken())){
                        return;
                    }
                    // create notification here
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(FROM_NOTIFICATION,true);
                    bundle.putBoolean(IS_NAVIGATE_STORE,true);
                    AppUtils.createNotification(this,msg,bundle);
                    break;

                default:
                    break;
            }

        }
        else
            FileUtils.writeToFile("Push Message :: ", "remote data null", LOGS_FILE_NAME);
    }

    /*
     * Use to log out from the app if parent is deleted from the portal.
     */
    private void signOutIfParentDeleted(String deviceId)
    {
        // A deviceId equal to this device's ANDROID_ID, ignoring case, keeps the session; any
        // other value, including an empty one, calls exitFromTheApp.
        final String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);


        if (deviceId.equalsIgnoreCase(android_id)) {
            // do nothing
        } else {
            AppUtils.exitFromTheApp(this, null);
        }
    }

    // create notification for sunday weekly report

    public void sendNotification(String message) {

        // With device type true, the report is shown to a parent-only login or when nobody is
        // logged in; with it false, only to a logged-in parent, whatever the child flag.
        FileUtils.writeToFile("Sunday Notification Received :: ", "", LOGS_FILE_NAME);

        if (AppPreferences.getPreferenceInstance(this).getDeviceType()) {
            if (((!AppPreferences.getPreferenceInstance(this).getIsChildLogin()) && AppPreferences.getPreferenceInstance(this).getIsParentLogin())) {
                // create notification here
                AppUtils.createNotification(this,message,null);
            } else if (!AppPreferences.getPreferenceInstance(this).getIsParentLogin() && !AppPreferences.getPreferenceInstance(this).getIsChildLogin()) {
                // create notification here

                AppUtils.createNotification(this,message,null);
            }
        } else if (!AppPreferences.getPreferenceInstance(this).getDeviceType()) {

            if (AppPreferences.getPreferenceInstance(this).getIsParentLogin()) {
                AppUtils.createNotification(this,message,null);
            }
        }
    }

    /*
     * Use to call sync when the device receive notification from the portal.
     */
    private void startSync(String uid) {


        // Returns quietly when offline, when no auth token is stored, or when a sync is already
        // running, so a burst of pushes starts at most one sync.
        if(!AppUtils.isConnectedToNetwork(this)){
            return;
        }

        if(TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getAuthToken())){
            return;
        }

        if(AppUtils.checkSyncIsRunning(this))
            return;

        Intent dataSyncIntent = new Intent(this, DataSyncService.class);
        // A non-empty uid equal to this device's ANDROID_ID, ignoring case, skips the sync; an
        // empty uid always starts it.
        if(!TextUtils.isEmpty(uid))
        {
            final String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The extra is added before the device-id check, so the constant itself is still
            // compared with ANDROID_ID.
            if (uid.equalsIgnoreCase(GOLD_LITE_SWITCH_NOTIF)) {
                dataSyncIntent.putExtra(GOLD_LITE_SWITCH_NOTIF,true);
            }
            if (!uid.equalsIgnoreCase(android_id))
                AppUtils.startSyncService(this, dataSyncIntent);
        } else {
            AppUtils.startSyncService(this, dataSyncIntent);
        }
    }


    // called only while the screen is on

    private void updateChildTodayUsage(JSONArray childData)
    {
        // Entries that are not JSON objects are logged and skipped; missing keys give empty
        // strings, so the list can be shorter than the array.
        ArrayList<JsonModels.childModel> arrayList = new ArrayList<>();

        for(int i=0; i<childData.length(); i++)
        {
            try {
                JSONObject jsonObject = childData.getJSONObject(i);

                JsonModels.childModel model = new JsonModels.childModel();
                model.id = jsonObject.optString("child_id");
                model.duration_used = jsonObject.optString("duration_used");

                arrayList.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        TodayUsageHelper todayUsageHelper = new TodayUsageHelper(this);

        // This anonymous listener, not the service, receives the update result, whatever its
        // token.
        todayUsageHelper.setOnQueryCompleteListener(new ListenerClass.onQueryCompleteListener() {
            @Override
            public void onQueryComplete(String token, Object result) {
                Intent intent = new Intent(ACTION_SYNC_COMPLETED);
                intent.putExtra("isFromSignOut",false);
                // LocalBroadcastManager.sendBroadcast returns true only when some receiver
                // matched; with none, the data-updated flag is set to true, and it is cleared when
                // the broadcast was delivered.
                if (LocalBroadcastManager.getInstance(FcmMessagingService.this).sendBroadcast(intent)) {
                    // intent was sent
                    AppPreferences.getPreferenceInstance(FcmMessagingService.this).setIsDataUpdated(false);
                } else {
                    // intent was not sent
                    AppPreferences.getPreferenceInstance(FcmMessagingService.this).setIsDataUpdated(true);
                }

            }
        });

        todayUsageHelper.updateAllChildTodayUsage(arrayList);
    }
}
