/*
 * Shows the About screen with a toolbar and the app's version name, which AppUtils.getVersionName
 * supplies and the version string formats.
 */
package com.app.mytime.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.utils.AppUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setUpToolBar(getString(R.string.about), true);
        ((TextView) findViewById(R.id.version)).setText(String.format(getString(R.string.version), AppUtils.getVersionName(this)));
    }
}
