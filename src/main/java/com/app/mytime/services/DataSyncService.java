package com.app.mytime.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.app.mytime.Database.AvailableAppHelper;
import com.app.mytime.Database.ChildBonusHelper;
import com.app.mytime.Database.ChildDeviceUsageHelper;
import com.app.mytime.Database.ChildResponsibilityHelper;
import com.app.mytime.Database.DatabaseHelper;
import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.OfflineChildLocationDetailHelper;
import com.app.mytime.Database.ParentChildTable;
import com.app.mytime.Database.PreviousUsageHelper;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.activities.BaseActivity;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.SortedListHashMap;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends what the local database logged offline (app sessions, children's usage today, previous
 * days, locations) to the server, then rebuilds the database from the account the server returns. Each
 * query or insert reports a tag that starts the next step.
 */
public class DataSyncService extends Service implements AppConstants, ListenerClass.onQueryCompleteListener, ListenerClass.onDataCompleteListener {

    private boolean mIsFromSignOut, mIsGold;
    private final JSONObject mPayload = new JSONObject();
    // The logged-in child's local seconds that go in this payload.
    private long mSentUsage;
    private JsonModels.UserDataModel mUserData;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = getString(R.string.sync_channel);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
            startForeground(511, new NotificationCompat.Builder(this, channel).setSmallIcon(R.drawable.ic_launcher).setContentText(channel).build());
        }
        mIsFromSignOut = intent != null && intent.getBooleanExtra("isFromSignOut", false);
        mIsGold = intent != null && intent.getBooleanExtra(GOLD_LITE_SWITCH_NOTIF, false);
        if (mIsGold)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GOLD_SYNC_STARTED));
        AppPreferences.getPreferenceInstance(this).setSyncProgress(true);
        ChildDeviceUsageHelper helper = new ChildDeviceUsageHelper(this);
        helper.setOnQueryCompleteListener(this);
        helper.getUnsyncedDeviceUsage();
        return START_NOT_STICKY;
    }

    // Collects the payload: device usage, today usage, previous days, then locations.
    @Override
    public void onQueryComplete(String which, Object value) {
        try {
            switch (which) {
                case GET_DEVICE_USAGE:
                    put("device_usage", value);
                    TodayUsageHelper todayUsageHelper = new TodayUsageHelper(this);
                    todayUsageHelper.setOnQueryCompleteListener(this);
                    todayUsageHelper.getChildrenTodayUsage();
                    break;
                case GET_CHILDREN_TODAY_USAGE:
                    // Each child's usage today: what the server had plus what was counted here.
                    SortedListHashMap<String, JsonModels.ChildUsageModel> usage = (SortedListHashMap<String, JsonModels.ChildUsageModel>) value;
                    JSONArray children = new JSONArray();
                    String childId = AppPreferences.getPreferenceInstance(this).getChildId();
                    for (int i = 0; i < usage.size(); i++) {
                        JsonModels.ChildUsageModel child = usage.get(i);
                        children.put(new JSONObject().put("id", child.childId).put("duration_used", String.valueOf(parse(child.serverDuration) + parse(child.localDuration))));
                        if (childId.equals(child.childId) && AppPreferences.getPreferenceInstance(this).getIsChildLogin())
                            mSentUsage = parse(child.localDuration);
                    }
                    mPayload.put("children", children);
                    PreviousUsageHelper previousUsageHelper = new PreviousUsageHelper(this);
                    previousUsageHelper.setOnQueryCompleteListener(this);
                    previousUsageHelper.getPreviousData();
                    break;
                case GET_PREVIOUS_USAGE:
                    put("previous_usage", value);
                    OfflineChildLocationDetailHelper locationHelper = new OfflineChildLocationDetailHelper(this);
                    locationHelper.setOnDataCompleteListener(this);
                    locationHelper.getChildLocation();
                    break;
                case GET_OFFLINE_LOCATION:
                    put("locations", value);
                    sendSyncRequest();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishSync(ACTION_SYNC_FAILED);
        }
    }

    private void put(String key, Object value) throws Exception {
        mPayload.put(key, new JSONArray(new Gson().toJson(value)));
    }

    private void sendSyncRequest() {
        RequestApi.getInstance().sendDbSyncRequest(this, mPayload.toString(), new ApiRequestListener<JsonModels.UserDataModel>() {
            @Override
            public void onRequestCompleted(JsonModels.UserDataModel response) throws Exception {
                super.onRequestCompleted(response);
                mUserData = response;
                // Everything sent is now on the server: wipe the tables (keeping finalized
                // responsibilities) and insert the account again.
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(DataSyncService.this);
                databaseHelper.setDataCompleteListener(DataSyncService.this);
                databaseHelper.removeAllData(false, false);
            }

            @Override
            public void onRequestError(VolleyError error) throws Exception {
                super.onRequestError(error);
                finishSync(ACTION_SYNC_FAILED);
            }
        });
    }

    // The insert chain of LoginSignUpActivity, started once the old rows are gone.
    @Override
    public void onDataComplete(String which, Object value) {
        switch (which) {
            case DELETE_ALL_DATA:
                UserHelperClass helperClass = new UserHelperClass(this);
                helperClass.setOnDataCompleteListener(this);
                BaseActivity.saveParentAccount(this, mUserData, mUserData.token, mUserData.pin, helperClass);
                AppUtils.cancelAndSetRestrictAlarm(this, mUserData.children);
                if (mUserData.children.isEmpty()) {
                    onDataComplete(INSERT_APP, null);
                } else {
                    new ParentChildTable(this, mUserData).insertAllData();
                    helperClass.insertChildUser(mUserData.children, true);
                }
                break;
            case INSERT_CHILD:
                DeviceAllowanceHelper deviceAllowanceHelper = new DeviceAllowanceHelper(this);
                deviceAllowanceHelper.setOnDataCompleteListener(this);
                deviceAllowanceHelper.insertAllChildAllowance(mUserData.children);
                break;
            case INSERT_ALLOWANCE:
                ChildResponsibilityHelper responsibilityHelper = new ChildResponsibilityHelper(this);
                responsibilityHelper.setOnDataCompleteListener(this);
                responsibilityHelper.deleteAllChildNonFinalizeResponsibilitiesAndInsert(mUserData.children);
                break;
            case DELETE_ALL_CHILD_NON_FINALIZE_RESPONSIBILITIES_INSERT:
                ChildBonusHelper childBonusHelper = new ChildBonusHelper(this);
                childBonusHelper.setOnDataCompleteListener(this);
                childBonusHelper.insertAllChildBonus(mUserData.children);
                break;
            case INSERT_BONUS:
                SettingHelper settingHelper = new SettingHelper(this);
                settingHelper.setOnDataCompleteListener(this);
                settingHelper.insertAllUserSetting(mUserData.children);
                break;
            case INSERT_SETTING:
                TodayUsageHelper todayUsageHelper = new TodayUsageHelper(this);
                todayUsageHelper.setOnDataCompleteListener(this);
                todayUsageHelper.insertAllChildTodayUsage(mUserData.children);
                break;
            case INSERT_CHILD_TODAY_USAGE:
                AvailableAppHelper availableAppHelper = new AvailableAppHelper(this);
                availableAppHelper.setOnDataCompleteListener(this);
                availableAppHelper.insertAllAppStatus(mUserData.children);
                break;
            case INSERT_APP:
                updateChildPreferences();
                // The lock service reloads today's allowance and the allowed apps.
                Intent timings = new Intent(ACTION_TIMINGS_CHANGED);
                timings.putExtra(KEY_IS_DATA_SYNC, true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(timings);
                finishSync(ACTION_SYNC_COMPLETED);
                break;
        }
    }

    /**
     * The logged-in child's state follows the server. The server's usage now holds the seconds
     * sent, so only those counted since the payload was read stay local.
     */
    private void updateChildPreferences() {
        AppPreferences preferences = AppPreferences.getPreferenceInstance(this);
        if (!preferences.getIsChildLogin())
            return;
        for (JsonModels.childModel child : mUserData.children) {
            if (child.id.equals(preferences.getChildId())) {
                preferences.setChildMyTimeEnabled(child.is_mytime_enabled);
                preferences.setIsChildRestricted(child.is_usage_restricted);
                preferences.setIsChildRestrictedType(child.type);
                preferences.setPreviousWeekStatus(child.previous_week_finalized);
                preferences.setLastToLastWeekStatus(child.last_to_last_week_finalized);
                preferences.setServerSentUsage(parse(child.duration_used));
                preferences.setLocalChildUsage(Math.max(0, preferences.getLocalChildUsage() - mSentUsage));
            }
        }
    }

    private long parse(String seconds) {
        return TextUtils.isEmpty(seconds) ? 0 : Long.parseLong(seconds);
    }

    private void finishSync(String action) {
        AppPreferences.getPreferenceInstance(this).setSyncProgress(false);
        Intent intent = new Intent(action);
        intent.putExtra("isFromSignOut", mIsFromSignOut);
        // With no screen listening, the flag tells the next screen to refresh.
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent) && action.equals(ACTION_SYNC_COMPLETED))
            AppPreferences.getPreferenceInstance(this).setIsDataUpdated(true);
        if (mIsGold)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GOLD_SYNC_COMPLETED));
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
