package com.app.mytime.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.app.mytime.data.AppConstants;

/**
 * Checks whether device location is switched on and sends the user to the system location
 * settings when it is not. The settings screen reports back to the activity as request
 * REQUEST_CODE_FETCH_LOCATION (20234).
 */
public class LocationTracker implements AppConstants {

    public interface OnLocationEnableListener {
        /**
         * @param exception why location is off (null when enabled), to hand to
         *                  showDeviceLocationEnableDialog
         */
        void isLocationEnable(boolean isEnable, Exception exception);
    }

    private Activity mActivity;

    public LocationTracker(Activity activity) {
        mActivity = activity;
    }

    /**
     * Answers at once, on the caller's thread: location counts as on when the GPS or the network
     * provider is enabled.
     */
    public void checkDeviceLocation(OnLocationEnableListener listener) {
        boolean isEnable = false;
        Exception exception = null;
        try {
            LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            isEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isEnable)
                exception = new IllegalStateException("Device location is turned off");
        } catch (Exception e) {
            exception = e;
        }
        listener.isLocationEnable(isEnable, exception);
    }

    /**
     * Opens the system location settings. The exception is not needed to do so; the settings
     * screen returns RESULT_CANCELED whatever the user chose, so re-check with checkDeviceLocation.
     */
    public void showDeviceLocationEnableDialog(Exception exception) {
        mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_FETCH_LOCATION);
    }
}
