/*
 * Shows a notice built from the app_block_info_msg string with the parent's email from
 * AppPreferences, and offers two ways out. OK closes the screen, while Delete, when a network is
 * available, asks for confirmation and then sends an account-delete request using the stored auth
 * token. Back presses are swallowed, so OK is the only way to leave apart from deleting.
 */
package com.app.mytime.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.data.AppPreferences;

public class AppUsageBlockerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_blocker);
        String parentEmail = AppPreferences.getPreferenceInstance(AppUsageBlockerActivity.this).getParenEmail();
        TextView infoMsg = findViewById(R.id.info_msg);
        // The email is put into the string's format pattern, and the result is rendered as HTML,
        // so any markup in the resource shows as formatted text.
        infoMsg.setText(Html.fromHtml(String.format(getString(R.string.app_block_info_msg), parentEmail)));
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                finish();
                break;

            case R.id.delete_btn:
                deleteAccount();
                break;
        }
    }

    /**
     * Left empty so the hardware back button does nothing here.
     */
    @Override
    public void onBackPressed() {

    }

    private void deleteAccount() {
        // The network is checked before the dialog is shown; offline only a snackbar appears and
        // no request is made.
        if (isNetworkAvailable()) {
            View.OnClickListener actionOkListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissIconDialog();
                    // The token is read when the user confirms, not when the dialog opens.
                    String authToken = AppPreferences.getPreferenceInstance(
                            AppUsageBlockerActivity.this).getAuthToken();
                    sendDeleteAccountRequest(authToken);
                }
            };

            View.OnClickListener actionCancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissIconDialog();
                }
            };
            SpannableString spannableString = new SpannableString(getString(R.string.delete_confirmation_msg));
            showIconAlertDialogSpannable(this, spannableString, actionOkListener,
                    getString(R.string.ok), getString(R.string.cancel), actionCancelListener, R.drawable.alert);
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }
}
