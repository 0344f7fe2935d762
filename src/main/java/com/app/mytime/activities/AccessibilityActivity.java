package com.app.mytime.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.services.AppLockService;
import com.app.mytime.utils.AppUtils;

/**
 * Asks for AppLockService to be switched on in the accessibility settings and returns RESULT_OK
 * once it is.
 */
public class AccessibilityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility);
        findViewById(R.id.enable_btn).setOnClickListener(v -> startActivityForResult(
                new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), AppConstants.REQUEST_CODE_ACCESSIBILITY_SERVICE));
        findViewById(R.id.watch_video_text).setOnClickListener(v -> playVideo(AppConstants.YOUTUBE_VIDEO_CODE_ACCESSIBILITY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return, as the settings screen reports no result of its own.
        if (AppUtils.isAccessibilitySettingsOn(this, new ComponentName(this, AppLockService.class).flattenToString())) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
