package com.app.mytime.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.services.AppLockService;
import com.app.mytime.utils.AppUtils;

/**
 * First screen of a device without an account: the role of the device is chosen, then the
 * accessibility and device admin gates are passed before sign up or sign in. AppUtils.exitFromTheApp
 * lands here; its "bundle" may ask for the app to be uninstalled.
 */
public class DeviceChooseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_choose);
        findViewById(R.id.parent_device).setOnClickListener(this);
        findViewById(R.id.child_device).setOnClickListener(this);
        Bundle bundle = getIntent().getBundleExtra(AppConstants.KEY_BUNDLE);
        if (savedInstanceState == null && bundle != null && bundle.getBoolean(AppConstants.KEY_INTENT_IS_FROM_ACCOUNT_DELETE))
            AppUtils.uninstallApp(this);
    }

    @Override
    public void onClick(View v) {
        AppPreferences.getPreferenceInstance(this).setDeviceType(v.getId() == R.id.parent_device);
        nextStep();
    }

    /**
     * Opens the first gate still closed, or the sign up / sign in screen once both are open.
     */
    private void nextStep() {
        if (!AppUtils.isAccessibilitySettingsOn(this, new ComponentName(this, AppLockService.class).flattenToString()))
            startActivityForResult(new Intent(this, IntroActivity.class), AppConstants.REQUEST_CODE_ACCESS);
        else if (!AppUtils.isDeviceAdminActive(this))
            startActivityForResult(new Intent(this, DeviceAdminIntroActivity.class), AppConstants.REQUEST_CODE_ADMIN);
        else
            startActivityForResult(new Intent(this, RegistrationActivity.class), AppConstants.REQUEST_CODE_SIGNUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == AppConstants.REQUEST_CODE_SIGNUP)
            finish();
        else if (requestCode == AppConstants.REQUEST_CODE_ACCESS || requestCode == AppConstants.REQUEST_CODE_ADMIN)
            nextStep();
    }
}
