package com.app.mytime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.mytime.data.AppPreferences;
import com.app.mytime.services.DataSyncService;
import com.app.mytime.utils.AppUtils;

public class OfflineSyncAlarmReceiver extends BroadcastReceiver
{
    /**
     * Receives the repeating offline-sync alarm (510) and starts a sync when online, signed in and
     * no sync is running.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (AppUtils.isConnectedToNetwork(context) &&
                !TextUtils.isEmpty(AppPreferences.getPreferenceInstance(context).getAuthToken()) &&
                !AppUtils.checkSyncIsRunning(context)) {
            AppUtils.startSyncService(context, new Intent(context, DataSyncService.class));
        }
    }
}
