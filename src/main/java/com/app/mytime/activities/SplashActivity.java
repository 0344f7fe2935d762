package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;

/**
 * Launcher. Routes by the stored account state; a notification's "bundle" extra is handed on.
 */
public class SplashActivity extends BaseActivity {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.img_logo).setAlpha(0f);
        findViewById(R.id.img_logo).animate().alpha(1f).setStartDelay(AppConstants.SPLASH_ANIM_OFFSET)
                .setDuration(AppConstants.SPLASH_ANIM_TIME);
        mHandler.postDelayed(this::route, AppConstants.SPLASH_TIME);
    }

    private void route() {
        AppPreferences preferences = AppPreferences.getPreferenceInstance(this);
        String token = preferences.getAuthToken();
        Intent intent;
        if (TextUtils.isEmpty(token)) {
            intent = new Intent(this, DeviceChooseActivity.class);
        } else if (!preferences.getIsOTPVerified()) {
            intent = new Intent(this, EmailVerificationActivity.class);
            intent.putExtra("islogin", true);
            intent.putExtra("token", token);
        } else if (!preferences.getIsChildSetup()) {
            intent = new Intent(this, SetChildNameActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        Bundle bundle = getIntent().getBundleExtra(AppConstants.KEY_BUNDLE);
        if (bundle != null)
            intent.putExtra(AppConstants.KEY_BUNDLE, bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
