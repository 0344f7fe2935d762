/*
 * Schedules one-time exact alarms that carry an isFrom marker and an id, and forwards each firing
 * to AlarmService as queued work. childDeviceId serves as the PendingIntent request code, so each
 * child device has at most one alarm pending here.
 */
package com.app.mytime.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmManagerClass extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, AlarmService.class);
        String isFrom = intent.getStringExtra("isFrom");
        String id = intent.getStringExtra("id");
        i.putExtra("isFrom", isFrom);
        i.putExtra("id", id);
        AlarmService.enqueueWork(context, i);
    }

    public void CancelAlarm(Context context,int childDeviceId) {
        Intent intent = new Intent(context, AlarmManagerClass.class);
        // Extras are ignored when PendingIntents are matched, so an intent without them still
        // finds the alarm set for this childDeviceId.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, childDeviceId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

   public void setOnetimeTimer(Context context,long millis,int childDeviceId,String isFrom,String id){
       AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
       Intent intent = new Intent(context, AlarmManagerClass.class);
       intent.putExtra("isFrom", isFrom);
       intent.putExtra("id", id);
       // FLAG_UPDATE_CURRENT swaps in the new extras, so a second call with the same childDeviceId
       // replaces the earlier alarm and its time.
       PendingIntent pendingIntent = PendingIntent.getBroadcast(context,childDeviceId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
       } else {
           alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
       }
    }
}
