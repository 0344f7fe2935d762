/*
 * Resets per-day state when the date changes. The local and server-sent usage totals go to zero, a
 * time-based child restriction is lifted, a local broadcast tells listeners, and
 * DateChangeActionService is started. On a Sunday it also deletes the new-limit notification data
 * and finalizes the previous week.
 */
package com.app.mytime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.DatabaseHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.services.DateChangeActionService;
import com.app.mytime.utils.FileUtils;

import java.util.Calendar;

public class DateChangeReceiver extends BroadcastReceiver implements AppConstants {

    @Override
    public void onReceive(Context context, Intent intent) {
        FileUtils.writeToFile("Date Change Receiver", "Date change called :: " + Calendar.getInstance().getTime(), LOGS_FILE_NAME);
        AppPreferences.getPreferenceInstance(context).setLocalChildUsage(0L);
        AppPreferences.getPreferenceInstance(context).setServerSentUsage(0L);
        // Only a TYPE_TIME restriction ends with the day; a restriction of any other type stays
        // set.
        if(AppPreferences.getPreferenceInstance(context).getChildRestrictedType().equals(TYPE_TIME)){
            AppPreferences.getPreferenceInstance(context).setIsChildRestricted(false);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_TIMINGS_CHANGED));
        Intent dateChangeIntent = new Intent(context, DateChangeActionService.class);
        try {
            // startService can throw, for example when background service starts are not allowed;
            // the error is printed and the Sunday step still runs.
            context.startService(dateChangeIntent);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if(day  == Calendar.SUNDAY){
            DatabaseHelper.getInstance(context).deleteNewLimitNotifData();
            UserHelperClass userHelperClass = new UserHelperClass(context);
            userHelperClass.updatePreviousWeekFinalize();
        }

    }
}
