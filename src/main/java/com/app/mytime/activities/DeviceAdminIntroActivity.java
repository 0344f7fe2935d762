/*
 * Asks the user to enable this app's device admin receiver and keeps them on the screen until it
 * is active. The button opens the system prompt, and the link plays an explanatory video. Back is
 * ignored, so the screen ends only when onActivityResult finds the admin active and returns
 * RESULT_OK. If it is still inactive, a dialog whose button opens the prompt again is shown, and
 * the cycle can repeat.
 */
package com.app.mytime.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.receivers.DeviceAdminsReceiver;

public class DeviceAdminIntroActivity extends BaseActivity {
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_admin_intro);
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Identifies the receiver that the system prompt activates and that isAdminActive checks.
        mComponentName = new ComponentName(DeviceAdminIntroActivity.this, DeviceAdminsReceiver.class);

        findViewById(R.id.admin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeviceAdminPermissionAlert();
            }
        });

        findViewById(R.id.watch_video_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(AppConstants.YOUTUBE_VIDEO_CODE_ADMIN);
            }
        });
    }

    /**
     * Opens the system prompt to enable this app's device admin receiver; the result comes back
     * under REQUEST_CODE_DEVICE_ADMIN.
     */
    public void sendDeviceAdminPermissionAlert() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.admin_description_full_msg));

        startActivityForResult(intent, AppConstants.REQUEST_CODE_DEVICE_ADMIN);
    }

    /**
     * Back does nothing, so the user cannot leave before granting admin.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_CODE_DEVICE_ADMIN) {
            // Checks the real admin state rather than resultCode, so the outcome depends only on
            // whether the receiver ended up active.
            if (mDevicePolicyManager.isAdminActive(mComponentName)) {
                setResult(RESULT_OK);
                finish();

            } else if (!mDevicePolicyManager.isAdminActive(mComponentName)) {
                View.OnClickListener onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the prompt opens again; a second refusal
                        // comes back through this same method.
                        dismissIconDialog();
                        sendDeviceAdminPermissionAlert();
                    }
                };
                showIconAlertDialog(this, getString(R.string.admin_alert_msg), onClick, getString(R.string.ok), null, null, R.drawable.info_dialog);
            }
        }
    }
}
