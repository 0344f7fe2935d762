package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;

/**
 * The parent's profile. Name, email and PIN are changed on their own screens; what those return
 * is stored in the preferences and the local user row.
 */
public class ParentActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_NAME = 1, REQUEST_EMAIL = 2, REQUEST_PIN = 3;
    private EditText mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);
        setUpToolBar(getString(R.string.parent_profile), true);
        mEmail = findViewById(R.id.enter_email);
        findViewById(R.id.parent_name).setOnClickListener(this);
        findViewById(R.id.change_email).setOnClickListener(this);
        findViewById(R.id.change_pin).setOnClickListener(this);
        setData();
    }

    private void setData() {
        ((TextView) findViewById(R.id.parent_name)).setText(AppPreferences.getPreferenceInstance(this).getParentName());
        mEmail.setText(AppPreferences.getPreferenceInstance(this).getParenEmail());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_name:
                Intent intent = new Intent(this, ChangeNameActivity.class);
                intent.putExtra("firstName", AppPreferences.getPreferenceInstance(this).getParentFirstName());
                intent.putExtra("lastName", AppPreferences.getPreferenceInstance(this).getParentLastName());
                startActivityForResult(intent, REQUEST_NAME);
                break;
            case R.id.change_email:
                hideKeyBoard(this);
                String email = mEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email))
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.email_empty));
                else if (!isEmailValid(email))
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.email_valid));
                else if (!email.equalsIgnoreCase(AppPreferences.getPreferenceInstance(this).getParenEmail()))
                    sendChangeMailOtp(email);
                break;
            case R.id.change_pin:
                Intent pinIntent = new Intent(this, ChangePinActivity.class);
                pinIntent.putExtra("isParent", true);
                startActivityForResult(pinIntent, REQUEST_PIN);
                break;
        }
    }

    // The code goes to the new address; ChangeEmailOtpActivity confirms it.
    private void sendChangeMailOtp(final String email) {
        if (isNetworkAvailable())
            RequestApi.getInstance().sendChangeMailOTPRequest(email, "false", this, new Request<Empty>() {
                @Override
                public void onDone(Empty response) {
                    Intent intent = new Intent(ParentActivity.this, ChangeEmailOtpActivity.class);
                    intent.putExtra("email", email);
                    startActivityForResult(intent, REQUEST_EMAIL);
                }
            });
        else
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        AppPreferences preferences = AppPreferences.getPreferenceInstance(this);
        UserHelperClass helperClass = new UserHelperClass(this);
        switch (requestCode) {
            case REQUEST_NAME:
                preferences.setParentName(data.getStringExtra("firstName"), data.getStringExtra("lastName"));
                helperClass.updateName(preferences.getUserId(), data.getStringExtra("firstName"), data.getStringExtra("lastName"));
                break;
            case REQUEST_EMAIL:
                preferences.setParentEmail(data.getStringExtra("email"), "", "");
                helperClass.updateEmail(preferences.getUserId(), data.getStringExtra("email"));
                break;
            case REQUEST_PIN:
                preferences.setParentPin(data.getStringExtra("pin"));
                helperClass.updatePin(preferences.getUserId(), data.getStringExtra("pin"));
                break;
        }
        setData();
    }
}
