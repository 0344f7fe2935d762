/*
 * Restores scheduling after the device restarts. On the boot broadcast it clears the stored
 * sync-progress flag and sets the weekly reminder and Sunday alarm again. When an auth token is
 * stored, it also sets a repeating offline sync alarm. setOfflineSyncAlarm enables this receiver,
 * and SundayAlarmReceiver's cancel path is the one that disables it.
 */
package com.app.mytime.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                // A sync flag saved as true before shutdown is cleared here, since no sync
                // survives the restart.
                AppPreferences.getPreferenceInstance(context).setSyncProgress(false);
                // Alarms do not survive a restart, so the weekly ones and, when signed in, the
                // offline sync are set again.
                ReminderReceiver.setReminder(context, ReminderReceiver.class);
                new SundayAlarmReceiver().setSundayTimer(context);
                if (!TextUtils.isEmpty(AppPreferences.getPreferenceInstance(context).getAuthToken()))
                    setOfflineSyncAlarm(context);
            }
        }
    }

    public void setOfflineSyncAlarm(final Context context)
    {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, OfflineSyncAlarmReceiver.class);
        // The fixed request code with FLAG_UPDATE_CURRENT makes a repeat call replace the earlier
        // alarm instead of adding a second one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AppConstants.REQUEST_CODE_OFFLINE_SYNC_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first fire comes FIVE_MIN from now and then every FIVE_MIN after that, and
        // RTC_WAKEUP wakes the device for each one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AppConstants.FIVE_MIN,
                AppConstants.FIVE_MIN, pendingIntent);
        final PackageManager pm = context.getPackageManager();
        final ComponentName alarmManagerReceiver = new ComponentName(context, BootReceiver.class);
        // This re-enables the receiver so the boot broadcast keeps reaching it, even after
        // SundayAlarmReceiver.CancelSundayAlarm has disabled it.
        pm.setComponentEnabledSetting(alarmManagerReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
