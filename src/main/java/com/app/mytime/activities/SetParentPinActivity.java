package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.FileUtils;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * This class registers a new parent account on the server after getting a clear set of
 * email address, first name and last name
 */
public class SetParentPinActivity extends BaseActivity
{

    /**
     * Menu.FIRST is 1, so the done item id is 100.
     */
    private final int MENU_ID_DONE = Menu.FIRST + 99;

    EditText mEditPin;
    EditText mEditConfirmPin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_parent_pin);
        setUpToolBar(getString(R.string.set_parent_pin),true);
        setUpViews();
    }

    /**
     * This method finds and initializes the views: marks the page indicator, sets up the
     * masked numeric PIN fields and pre-fills the PIN passed in the intent.
     */
    private void setUpViews()
    {
        View indicatorLayout = findViewById(R.id.page_indicate_layout);
        ImageView indicatorDot = indicatorLayout.findViewById(R.id.img_2);
        indicatorDot.setImageResource(R.drawable.dot_yellow);

        mEditPin = findViewById(R.id.enter_pin);
        mEditConfirmPin = findViewById(R.id.confirm_pin);

        // Numeric password input shows a number keypad, and the transformation method below masks
        // the digits.
        mEditPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mEditConfirmPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        mEditPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditConfirmPin.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // A PIN passed in the intent is filled in, and when it is present, focus moves to the
        // confirmation field.
        String pin  = getIntent().getStringExtra("pin");
        mEditPin.setText(pin);
        mEditPin.setSelection(mEditPin.getText().length());

        if (!TextUtils.isEmpty(pin))
        {
            mEditConfirmPin.requestFocus();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem done = menu.add(
                Menu.NONE, MENU_ID_DONE, 1, getString(R.string.text_done));
        done.setIcon(getResources().getDrawable(R.drawable.ic_right_arrow));
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId())
        {
            case MENU_ID_DONE:
                // Both values are trimmed before validation, so surrounding spaces count toward
                // neither the length nor the match.
                String pin = mEditPin.getText().toString().trim();
                String confirmPin = mEditConfirmPin.getText().toString().trim();
                hideKeyBoard(SetParentPinActivity.this);
                if (checkData(pin, confirmPin))
                {
                    sendRegisterRequest(pin);
                }
                break;

            default:
                break;
        }

        // The done item still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }


    /**
     * This helper method checks that the PIN is at least 4 characters long and that the
     * confirmation is filled in and matches, showing an error otherwise.
     *
     * @param pin        the entered PIN
     * @param confirmPin the confirmation of the PIN
     * @return true if the input is valid
     */
    private boolean checkData(String pin, String confirmPin)
    {
        // Checks run in order and stop at the first failure: empty PIN, PIN shorter than 4
        // characters ("123" fails, "1234" passes), empty confirmation, mismatch. The length error
        // does not move focus.
        if (TextUtils.isEmpty(pin))
        {
            showSnackBar(findViewById(R.id.root_view),getString(R.string.pin_valid));
            mEditPin.requestFocus();
            return false;
        }
        else if (pin.length() < 4)
        {
            showSnackBar(findViewById(R.id.root_view),getString(R.string.pin_valid));
            return false;
        }
        else if (TextUtils.isEmpty(confirmPin))
        {
            showSnackBar(findViewById(R.id.root_view),getString(R.string.pin_cnfrm_empty));
            mEditConfirmPin.requestFocus();
            return false;
        }
        else if (!pin.equals(confirmPin))
        {
            showSnackBar(findViewById(R.id.root_view),getString(R.string.pin_mismatch));
            mEditConfirmPin.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * This helper method sends the sign up request to the server for the creation of the new
     * parent account on the server.
     * @param pin contains the pin for the login process that user has entered.
     */
    private void sendRegisterRequest(final String pin)
    {
        if (isNetworkAvailable())
        {
            // The caller must supply the email, Device, firstName and lastName extras. Any that
            // are missing are passed on as null.
            Bundle data = getIntent().getExtras();
            final String email = data.getString("email");
            final String device = data.getString("Device");
            final String firstName = data.getString("firstName");
            final String lastName = data.getString("lastName");
            final boolean deviceType = AppPreferences.getPreferenceInstance(SetParentPinActivity.this).getDeviceType();
            RequestApi.getInstance().sendSignUpRequest(deviceType, SetParentPinActivity.this, email, pin, firstName, lastName, device, new ApiRequestListener<JsonModels.UserDataModel>()
            {
                @Override
                public void onRequestStarted() throws Exception
                {
                    super.onRequestStarted();
                    showProgressDialog(SetParentPinActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.UserDataModel data) throws Exception
                {
                    super.onRequestCompleted(data);
                    // On success the log file is deleted, the account data is stored and the
                    // verification screen is started; the PIN is saved last.
                    FileUtils.deleteLogFile();
                    enterParentUserInDB(data);
                    AppPreferences.getPreferenceInstance(SetParentPinActivity.this).setParentPin(pin);
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception
                {
                    super.onRequestError(error);
                    hideProgressDialog();
                    if (!avoidError(error))
                    {
                        // The error body is parsed as JSON, and its detail field becomes the
                        // dialog message.
                        String data = new String(error.networkResponse.data);
                        JSONObject jsonObject = new JSONObject(data);
                        final String msg = jsonObject.optString("detail");
                        // Only a 409 with a non-empty detail shows a dialog. Any other error just
                        // closes the progress dialog with no message.
                        if (!TextUtils.isEmpty(msg) && error.networkResponse.statusCode == AppConstants.ERROR_CODE_DUPLICATE)
                        {
                            //dismissing the dialog box and returning the email as an existing account
                            View.OnClickListener negative = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dismissIconDialog();
                                    // Returns islogin true with the email, so the caller can treat
                                    // it as an existing account.
                                    finishThis(true,email);
                                }
                            };

                            showIconAlertDialog(SetParentPinActivity.this, msg, negative,getString(R.string.ok),null,null,R.drawable.info_dialog);
                        }
                    }
                }
            });
        }
        else
        {
            showSnackBar(findViewById(R.id.root_view),getString(R.string.network_error));
        }
    }


    /**
     * This method stores the data received from the server about the newly created parent
     * account in the app preferences and opens the email verification screen.
     * @param data contains the data about the parent.
     */
    private void enterParentUserInDB(JsonModels.UserDataModel data)
    {
        AppPreferences.getPreferenceInstance(SetParentPinActivity.this).setMAUId(data.mau_user_id);
        AppPreferences.getPreferenceInstance(SetParentPinActivity.this).setUserId(data.id);
        AppPreferences.getPreferenceInstance(SetParentPinActivity.this).setParentEmail(data.email, data.first_name, data.last_name);
        AppPreferences.getPreferenceInstance(SetParentPinActivity.this).setParentAndroidUserOnly(data.is_android_user_only);
        AppPreferences.getPreferenceInstance(SetParentPinActivity.this).setChildDeviceExistStatus(data.is_child_device_exists);
        // The progress dialog stays up while the data is stored and closes just before the
        // verification screen opens.
        hideProgressDialog();
        Intent i = new Intent(SetParentPinActivity.this, EmailVerificationActivity.class);
        i.putExtra("islogin", false);
        i.putExtra("token",data.token);
        // A RESULT_OK for this request finishes this screen through onActivityResult.
        startActivityForResult(i, AppConstants.REQUEST_CODE_SIGNUP);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == AppConstants.REQUEST_CODE_SIGNUP)
        {
           // The account is new, so islogin is false and no email is returned.
           finishThis(false,"");
        }
    }

    /**
     * This method finishes this activity with RESULT_OK, returning whether the account already
     * exists and the email to the previous activity.
     * @param isExist determines whether the account already exists or not.
     * @param email the email entered by the user.
     */
    private void finishThis(boolean isExist,String email)
    {
        Intent intent = new Intent();
        // The flag is sent under the key islogin; true means the email already has an account.
        intent.putExtra("islogin",isExist);
        intent.putExtra("email",email);
        setResult(RESULT_OK, intent);
        finish();
    }
}
