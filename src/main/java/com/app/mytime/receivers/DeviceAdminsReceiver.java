package com.app.mytime.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin component. It uses no policies; being an active admin only keeps the app
 * from being uninstalled until the admin is turned off (see AppUtils.deactivateDeviceAdmin).
 */
public class DeviceAdminsReceiver extends DeviceAdminReceiver {
}
