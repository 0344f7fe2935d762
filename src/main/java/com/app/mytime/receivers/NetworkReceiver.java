package com.app.mytime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.mytime.data.AppPreferences;
import com.app.mytime.services.DataSyncService;
import com.app.mytime.utils.AppUtils;

public class NetworkReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Sync starts only when the device is online, a non-empty auth token exists and no sync is
        // already running, which is left to finish; offline or signed out, any running sync
        // service is stopped.
        if (AppUtils.isConnectedToNetwork(context) &&
                !TextUtils.isEmpty(AppPreferences.getPreferenceInstance(context).getAuthToken())) {
            final Intent syncIntent = new Intent(context, DataSyncService.class);
            if (!AppUtils.checkSyncIsRunning(context))
                AppUtils.startSyncService(context, syncIntent);
        } else {
            final Intent syncIntent = new Intent(context, DataSyncService.class);
            context.stopService(syncIntent);
        }
    }
}
