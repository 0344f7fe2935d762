package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.services.DataSyncService;
import com.app.mytime.utils.AppUtils;

/**
 * Verifies the parent's email with the code the server mails. Extras: "islogin" (reached from sign
 * in rather than sign up) and "token", the account's token until it is verified. Ends with
 * RESULT_OK after opening the first child set-up (or Home when the account has children).
 */
public class EmailVerificationActivity extends BaseActivity {

    private final int MENU_ID_DONE = Menu.FIRST + 99;
    private String mToken, mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        setUpToolBar(getString(R.string.email_verification), false);
        boolean isLogin = getIntent().getBooleanExtra("islogin", false);
        mToken = getIntent().getStringExtra("token");
        AppPreferences preferences = AppPreferences.getPreferenceInstance(this);
        mEmail = preferences.getParenEmail();
        // Kept so that a restart of the app comes back here (SplashActivity).
        preferences.setAuthToken(mToken);
        preferences.setIsOtpVerified(false);
        View indicator = findViewById(R.id.page_indicate_layout);
        if (isLogin)
            indicator.setVisibility(View.GONE);
        else
            ((ImageView) indicator.findViewById(R.id.img_3)).setImageResource(R.drawable.dot_yellow);
        ((TextView) findViewById(R.id.otp_msg)).setText(getString(R.string.otp_sent_msg, mEmail));
        findViewById(R.id.resend_code).setOnClickListener(v -> {
            hideKeyBoard(this);
            sendOtp();
        });
        // Sign up mails a code itself; a sign in or a restart asks for one.
        if (isLogin && savedInstanceState == null)
            sendOtp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem done = menu.add(Menu.NONE, MENU_ID_DONE, 1, getString(R.string.text_done));
        done.setIcon(getResources().getDrawable(R.drawable.ic_right_arrow));
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_DONE) {
            hideKeyBoard(this);
            String code = ((EditText) findViewById(R.id.enter_otp)).getText().toString().trim();
            if (TextUtils.isEmpty(code))
                showSnackBar(findViewById(R.id.root_view), getString(R.string.otp_empty));
            else
                verify(code);
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendOtp() {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        RequestApi.getInstance().sendOTPRequest(mToken, mEmail, this, new Request<Empty>() {
            @Override
            public void onDone(Empty response) {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.email_msg));
            }
        });
    }

    private void verify(String code) {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        RequestApi.getInstance().sendVerifyEmail(mToken, mEmail, code, this, new Request<JsonModels.UserDataModel>() {
            @Override
            public void onDone(JsonModels.UserDataModel response) {
                saveUser(response);
            }
        });
    }

    /**
     * Stores the verified account as LoginSignUpActivity does, then moves on to the first child.
     */
    private void saveUser(JsonModels.UserDataModel response) {
        AppPreferences preferences = AppPreferences.getPreferenceInstance(this);
        String token = TextUtils.isEmpty(response.token) ? mToken : response.token;
        preferences.setAuthToken(token);
        preferences.setUserToken(token);
        preferences.setUserId(response.id);
        String pin = TextUtils.isEmpty(response.pin) ? preferences.getParentPin() : response.pin;
        saveParentAccount(this, response, token, pin, new UserHelperClass(this));
        AppUtils.registerInterComUser(this);
        preferences.setIsOtpVerified(true);
        Intent intent;
        if (response.children == null || response.children.isEmpty()) {
            preferences.setIsChildSetUp(false);
            intent = new Intent(this, SetChildNameActivity.class);
            intent.putExtra("isFromEmail", true);
        } else {
            // The sync rebuilds the children's tables; Home refreshes when it completes.
            preferences.setIsChildSetUp(true);
            AppUtils.startSyncService(this, new Intent(this, DataSyncService.class));
            intent = new Intent(this, HomeActivity.class);
        }
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
