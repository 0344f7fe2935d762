/*
 * Shows a weekly reminder notification on Sunday afternoon and keeps setting itself up again.
 * setReminder schedules a broadcast to this receiver for the coming Sunday at 15:00. onReceive
 * checks the clock, uses the device type and login flags to decide whether to notify, and then
 * calls setReminder again, so each delivery arms the next one. BootReceiver also calls setReminder
 * after a restart.
 */
package com.app.mytime.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.FileUtils;

import java.util.Calendar;

public class ReminderReceiver extends BroadcastReceiver {

    public static final String TAG = "ReminderReceiver";
    /**
     * Request code of the reminder PendingIntent; reusing it with FLAG_UPDATE_CURRENT lets each
     * setReminder call replace the pending alarm.
     */
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;
    int SUNDAY_NOTIF_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // check day of week is Sunday
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        // Built unpadded for the log, so 15:00:05 gives "15-0-5".
        String time = hour + "-" + minute+ "-"+ second ;

        Log.d(this.getClass().getSimpleName(),"Day "+day+" Time "+time+" Parent "+AppPreferences.getPreferenceInstance(context).getIsParentLogin());

        // Runs only on Sunday from 15:00:00 to 15:09:59, so an alarm that arrives late in that
        // window still counts.
        if (day == Calendar.SUNDAY && hour == 15 && minute < 10) {
            // check which device type parent or child, if parent & parent login done then show notification
            if(AppPreferences.getPreferenceInstance(context).getDeviceType()){
                if (!AppPreferences.getPreferenceInstance(context).getIsChildLogin() && AppPreferences.getPreferenceInstance(context).getIsParentLogin()) {
                    FileUtils.writeToFile("Sunday Notification Received :: ", "Child Login false || Parent Login true", AppConstants.LOGS_FILE_NAME);
                    sendNotification(context);
                }
                else if (!AppPreferences.getPreferenceInstance(context).getIsParentLogin() && !AppPreferences.getPreferenceInstance(context).getIsChildLogin()) {
                    FileUtils.writeToFile("Sunday Notification Received :: ", "Child Login false || Parent Login false", AppConstants.LOGS_FILE_NAME);
                    sendNotification(context);
                }
            }
            else if(!AppPreferences.getPreferenceInstance(context).getDeviceType() && AppPreferences.getPreferenceInstance(context).getIsParentLogin()) {
                FileUtils.writeToFile("Sunday Notification Received :: ", "Parent Login true on Child Device", AppConstants.LOGS_FILE_NAME);
                sendNotification(context);
            }

        }
        // The alarm does not repeat, so the next Sunday's is set here.
        setReminder(context, ReminderReceiver.class);
    }

    private void sendNotification(Context context) {
        AppUtils.createNotification(context, context.getString(R.string.weekly_reminder), null);
    }

    public static void setReminder(Context context, Class<?> cls) {

        Calendar calendar = Calendar.getInstance();

        // A Sunday moves a full week ahead, even before 15:00, so the same day is never scheduled.
        // On other days, the Monday of the current week plus six days is the coming Sunday, so a
        // Wednesday gives the Sunday four days later.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, 7);
        }
        else {
            calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
            calendar.add(Calendar.DATE, 6);
        }

        // The time is fixed at 15:00:00 local time, the start of the window that onReceive
        // accepts.
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Calendar.MONTH is zero-based, so a date in March logs its month as 2.
        String time ="Date : " + calendar.get(Calendar.DATE)+"-"+ calendar.get(Calendar.MONTH) +"-"
                +calendar.get(Calendar.YEAR)+ " Time "+calendar.get(Calendar.HOUR_OF_DAY) + "-" + calendar.get(Calendar.MINUTE)
                + "-" + calendar.get(Calendar.SECOND) ;

        Log.e(TAG,time);

        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        // Enables the target receiver component so the alarm's broadcast is delivered to it.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent alarmIntent = new Intent(context, cls);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                DAILY_REMINDER_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The interval is 0 and onReceive sets the alarm again each time. RTC_WAKEUP follows
        // wall-clock time and wakes the device, but delivery is inexact, so it can arrive after
        // 15:00:00.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), 0,
                pendingIntent);
        FileUtils.writeToFile("Set Sunday Notification Data :: ",time,AppConstants.LOGS_FILE_NAME);

    }


}
