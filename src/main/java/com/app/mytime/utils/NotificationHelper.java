/*
 * Posts a notification with the given message that opens SplashActivity with the supplied bundle
 * when tapped. On Android O and later it first creates the channel named by the notification_name
 * string, so the channel the builder points to exists before notify.
 */
package com.app.mytime.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.app.mytime.R;
import com.app.mytime.activities.SplashActivity;
import com.app.mytime.data.AppConstants;

import java.util.Random;

public class NotificationHelper {

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Context mContext;

    public NotificationHelper(Context context) {

        this.mContext = context;
    }

    public void createNotification(String message, Bundle args) {

        String notificationChannelId = mContext.getString(R.string.notification_name);
        Intent intent = new Intent(mContext, SplashActivity.class);
        intent.putExtra(AppConstants.KEY_BUNDLE, args);
        Random random = new Random();
        // A random int, which may be negative. If two calls draw the same value, the later
        // notification replaces the earlier one.
        int notificationId = random.nextInt();
        // The id is also the request code, so each notification keeps its own PendingIntent and
        // tapping an older one delivers its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(mContext, notificationChannelId);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);

        // Auto-cancel is off, so tapping the notification leaves it in the shade.
        mBuilder.setContentText(message).setAutoCancel(false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same string serves as both channel id and visible name. The channel is created
            // on every call, but recreating an existing channel does not change its lights,
            // vibration or importance, so those settings take effect only the first time.
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelId, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(notificationChannelId);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        mNotificationManager.notify(notificationId, mBuilder.build());
    }


}
