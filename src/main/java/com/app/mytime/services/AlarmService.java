/*
 * Handles alarm work queued by AlarmManagerClass and SundayAlarmReceiver, choosing the action by
 * the isFrom extra. A time expiry is announced through a local broadcast. A child-restriction
 * alarm lifts the time restriction for that child id in the database and flags the data as
 * updated. If this device is logged in as that child, the restriction preferences are cleared as
 * well.
 */
package com.app.mytime.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;

public class AlarmService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // Every call uses JOB_ID, so all of this service's work goes through one job queue.
        enqueueWork(context, AlarmService.class, JOB_ID, work);
    }
    int SUNDAY_NOTIF_ID = 1;
    public static final int JOB_ID = 1;

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        String isFrom = intent.getStringExtra("isFrom");
        // Null or empty markers are dropped, and SUNDAY_ARRIVAL is accepted but ends with no
        // action.
        if(TextUtils.isEmpty(isFrom)){
            return;
        }
        switch (isFrom){
            case AppConstants.TIME_EXPIRE:
                Intent expire = new Intent(AppConstants.BROADCAST_EXPIRE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(expire);
                break;
            case AppConstants.CHILD_RESTRICTION_ALARM:
                String id  = intent.getStringExtra("id");
                UserHelperClass helperClass = new UserHelperClass(this);
                helperClass.updateRestrictStatus(id,Boolean.toString(false),"",AppConstants.TYPE_TIME);
                AppPreferences.getPreferenceInstance(this).setIsDataUpdated(true);
                // The preference flags change only when the alarm's id matches the logged-in
                // child's, compared case-insensitively; the database row changes for any id.
                if(AppPreferences.getPreferenceInstance(this).getIsChildLogin() && AppPreferences.getPreferenceInstance(this).getChildId().equalsIgnoreCase(id)){
                    AppPreferences.getPreferenceInstance(this).setIsChildRestricted(false);
                    AppPreferences.getPreferenceInstance(this).setIsChildRestrictedType(AppConstants.TYPE_TIME);
                }
                break;
            case AppConstants.SUNDAY_ARRIVAL:
                break;

        }
    }
}
