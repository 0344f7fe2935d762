/*
 * Confirms a change of the account email with a one-time code. The new address comes in as the
 * "email" intent extra. The Done menu item sends it with the typed code, and the resend link asks
 * for a fresh code for the same address. Both requests go through the RequestApi singleton, with a
 * listener that shows a progress dialog when the request starts and hides it on completion or
 * error. On success the stored parent email is updated, and the address is handed back to the
 * caller as RESULT_OK before the screen closes.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.app.mytime.R;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.android.volley.VolleyError;

public class ChangeEmailOtpActivity extends BaseActivity {
    /**
     * Item id that onCreateOptionsMenu registers for Done and onOptionsItemSelected matches
     * against.
     */
    private final int MENU_ID_DONE = 100;
    /**
     * Read once from the intent in setUpViews and used for both the confirm and resend requests;
     * null if the caller put no "email" extra.
     */
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        setUpToolBar(getString(R.string.email_verification), true);
        setUpViews();
    }

    private void setUpViews() {
        findViewById(R.id.page_indicate_layout).setVisibility(View.GONE);
        mEmail = getIntent().getStringExtra("email");
        findViewById(R.id.resend_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before the resend request, so the progress dialog and
                // any snackbar are not hidden behind it.
                hideKeyBoard(ChangeEmailOtpActivity.this);
                reSendOtp();
            }
        });

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps Done as an icon on the toolbar instead of moving it to the
        // overflow menu.
        MenuItem menuItem = menu.add(Menu.NONE, MENU_ID_DONE, 1, getString(R.string.text_done));
        menuItem.setIcon(getResources().getDrawable(R.drawable.ic_right_arrow));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        switch (itemId) {
            case MENU_ID_DONE:
                hideKeyBoard(ChangeEmailOtpActivity.this);
                // Only an empty field is rejected here; the text is not trimmed, so it is sent
                // exactly as typed.
                String code = ((EditText) findViewById(R.id.enter_otp)).getText().toString();
                if (TextUtils.isEmpty(code))
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.otp_empty));
                else
                    sendChangeEmailRequest(code);
                break;
        }
        // Every item, Done included, still goes to the base class, which handles the toolbar items
        // this switch ignores.
        return super.onOptionsItemSelected(item);
    }

    private void sendChangeEmailRequest(String code) {
        // Connectivity is checked before the request is built; when offline the user only sees the
        // network error snackbar.
        if (isNetworkAvailable())
            RequestApi.getInstance().sendChangeEmailRequest(mEmail, code, this, new ApiRequestListener<Empty>() {

                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(ChangeEmailOtpActivity.this);
                }

                @Override
                public void onRequestCompleted(Empty completed) throws Exception {
                    super.onRequestCompleted(completed);
                    hideProgressDialog();
                    // The stored parent email is updated before the result is set, so the stored
                    // copy and the address returned to the caller match.
                    AppUtils.updateParentEmail(mEmail);
                    Intent intent = new Intent();
                    intent.putExtra("email", mEmail);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {

                    super.onRequestError(error);
                    hideProgressDialog();
                    // Errors for which avoidError returns true show nothing further; any other
                    // error shows the message taken from the error response.
                    if (!avoidError(error)) {
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                    }
                }

            });
        else
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
    }

    private void reSendOtp() {
        if (isNetworkAvailable())
            RequestApi.getInstance().sendChangeMailOTPRequest(mEmail, "true", this, new ApiRequestListener<Empty>() {

                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(ChangeEmailOtpActivity.this);
                }

                @Override
                public void onRequestCompleted(Empty completed) throws Exception {
                    super.onRequestCompleted(completed);
                    hideProgressDialog();
                    // A successful resend only shows a message, and the screen stays open so the
                    // new code can be entered.
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.email_msg));
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {

                    super.onRequestError(error);
                    hideProgressDialog();
                    if (!avoidError(error)) {
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                    }
                }

            });
        else
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
    }


}
