/*
 * Runs a one-shot alarm at 14:59 each Sunday, one minute before the weekly reminder, and hands
 * each firing to AlarmService as queued work before arming the next one. setSundayTimer finds the
 * coming Sunday, sets an exact wake-up alarm carrying the SUNDAY_ARRIVAL marker, and enables
 * BootReceiver so the alarm can be restored after a restart. CancelSundayAlarm rebuilds the same
 * PendingIntent to cancel it and disables BootReceiver again.
 */
package com.app.mytime.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.app.mytime.data.AppConstants;
import com.app.mytime.services.AlarmService;
import com.app.mytime.utils.FileUtils;

import java.util.Calendar;

public class SundayAlarmReceiver extends BroadcastReceiver {

    int SUNDAY_MINUTE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent myIntent = new Intent(context, AlarmService.class);
            // setSundayTimer puts only isFrom, so for its alarms id is null here.
            String isFrom = intent.getStringExtra("isFrom");
            String id = intent.getStringExtra("id");
            myIntent.putExtra("isFrom", isFrom);
            myIntent.putExtra("id", id);
            // AlarmService is a JobIntentService, so the work is queued; failures are only logged.
            AlarmService.enqueueWork(context, myIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
        // The alarm fires once, so the next Sunday's is set here.
        setSundayTimer(context);
    }

    /**
     * Cancels the Sunday alarm set by setSundayTimer (request code 508), then disables
     * BootReceiver.
     */
    public void CancelSundayAlarm(Context context) {
        Intent intent = new Intent(context, SundayAlarmReceiver.class);
        // The intent and request code match setSundayTimer's, which lets AlarmManager find and
        // cancel that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AppConstants.REQUEST_CODE_SUNDAY, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        disableAlarmComponent(context);
    }

    public void setSundayTimer(Context context){

        Calendar calendar = Calendar.getInstance();

        // Uses the same date rule as ReminderReceiver.setReminder: a Sunday jumps seven days, and
        // any other day resolves to the coming Sunday, so a Saturday gives the next day.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, 7);
        }
        else {
            calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
            calendar.add(Calendar.DATE, 6);
        }

        // 14:59:00 is one minute before the 15:00 reminder.
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);

        String time ="Date : " + calendar.get(Calendar.DATE)+"-"+ calendar.get(Calendar.MONTH) +"-"
                +calendar.get(Calendar.YEAR)+ " Time "+calendar.get(Calendar.HOUR_OF_DAY) + "-" + calendar.get(Calendar.MINUTE)
                + "-" + calendar.get(Calendar.SECOND) ;

        Log.e("ReminderReciever",time);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SundayAlarmReceiver.class);
        intent.putExtra("isFrom", AppConstants.SUNDAY_ARRIVAL);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,AppConstants.REQUEST_CODE_SUNDAY, intent, PendingIntent.FLAG_ONE_SHOT);
        FileUtils.writeToFile("Sunday Alarm set :: ","time is :: "+calendar.getTime(),AppConstants.LOGS_FILE_NAME);
        // From KitKat on, set may be batched and delayed, so setExact is used to keep the 14:59
        // trigger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        enableAlarmComponent(context);
    }

    private void disableAlarmComponent(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final ComponentName alarmManagerReceiver = new ComponentName(context, BootReceiver.class);
        // Disabling BootReceiver also stops it from restoring the reminder and offline sync alarms
        // after a restart.
        pm.setComponentEnabledSetting(alarmManagerReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private void enableAlarmComponent(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final ComponentName alarmManagerReceiver = new ComponentName(context, BootReceiver.class);
        pm.setComponentEnabledSetting(alarmManagerReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


}
