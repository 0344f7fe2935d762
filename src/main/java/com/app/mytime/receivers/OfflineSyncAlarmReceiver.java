package com.app.mytime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OfflineSyncAlarmReceiver extends BroadcastReceiver
{
    /**
     * Receives the repeating broadcast set in BootReceiver; it does nothing on its own.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
