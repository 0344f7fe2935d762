/*
 * Changes the PIN in either parent or child mode, chosen by the "isParent" extra. Both field sets
 * live in one layout, and setUpViewsForMode shows the set and toolbar for the current mode. Parent
 * mode uses the standard toolbar set up by setUpToolBar. Child mode wires its own back and done
 * images to the same onBackPressed and updatePin. updatePin reads the visible fields, checkData
 * validates them, and sendChangePinRequest posts the new and old PIN, then returns the server's
 * PIN as RESULT_OK. All six fields share this TextWatcher, so any edit makes back ask whether to
 * save.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.android.volley.VolleyError;
import com.app.mytime.widgets.CustomEditText;

public class ChangePinActivity extends BaseActivity implements TextWatcher {
    /**
     * Three fields per mode: old, new and confirm. updatePin reads only the set matching
     * mIsParent.
     */
    private EditText mParentPin, mParentConfirm, mChildPin, mChildConfirmPin, mChildOldPin, mParentOldPin;
    private final int MENU_ID_DONE = 100;
    private boolean isDataUpdated, mIsParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        // Defaults to false, so a caller that omits the extra gets child mode.
        mIsParent = getIntent().getBooleanExtra("isParent", false);
        // Runs before the PIN fields are looked up; it touches only the containers, toolbars and
        // child toolbar buttons.
        setUpViewsForMode();
        mParentPin = ((CustomEditText) findViewById(R.id.pin_edit));
        // Each PIN field gets a numeric password keyboard and masked display; the same pair of
        // calls repeats for all six fields.
        mParentPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mParentPin.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mParentConfirm = ((CustomEditText) findViewById(R.id.pin_edit_confrim));
        mParentConfirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mParentConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mParentOldPin = ((CustomEditText) findViewById(R.id.old_pin_edit));
        mParentOldPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mParentOldPin.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mChildPin = ((CustomEditText) findViewById(R.id.child_pin_edit));
        mChildPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mChildPin.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mChildConfirmPin = ((CustomEditText) findViewById(R.id.child_pin_edit_confrim));
        mChildConfirmPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mChildConfirmPin.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mChildOldPin = ((CustomEditText) findViewById(R.id.child_old_pin_edit));
        mChildOldPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mChildOldPin.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The watcher is attached after setup, and all six fields share it, so typing in any of
        // them sets isDataUpdated.
        mChildOldPin.addTextChangedListener(this);
        mChildConfirmPin.addTextChangedListener(this);
        mChildPin.addTextChangedListener(this);
        mParentPin.addTextChangedListener(this);
        mParentOldPin.addTextChangedListener(this);
        mParentConfirm.addTextChangedListener(this);
    }


    /**
     * Sets the toolbar and background for the parent or child mode and chooses which field set is
     * visible.
     */
    private void setUpViewsForMode() {
        String title;
        LinearLayout mainLayout = ((LinearLayout) findViewById(R.id.container));
        LinearLayout childLayout = ((LinearLayout) findViewById(R.id.child_container));
        LinearLayout parentLayout = ((LinearLayout) findViewById(R.id.parent_container));

        // Both branches use the same title text. Only the parent branch calls setUpToolBar; the
        // child branch writes the title into its own toolbar text view.
        if (mIsParent) {
            title = getString(R.string.change_pin);
            findViewById(R.id.parent_toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.child_toolbar).setVisibility(View.GONE);
            mainLayout.setBackground(getResources().getDrawable(R.drawable.app_parent_bg));
            setUpToolBar(title, true);
            childLayout.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
        } else {
            title = getString(R.string.change_pin);
            ((TextView) findViewById(R.id.child_toolbar_text)).setText(title);
            findViewById(R.id.child_toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.parent_toolbar).setVisibility(View.GONE);
            mainLayout.setBackgroundResource(R.drawable.child_full_back);
            childLayout.setVisibility(View.VISIBLE);
            parentLayout.setVisibility(View.GONE);
            // Child mode's toolbar images do the same work as the system back and the Done menu
            // item in parent mode.
            findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            findViewById(R.id.img_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatePin();
                }
            });
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, MENU_ID_DONE, 1, getString(R.string.text_done));
        menuItem.setIcon(getResources().getDrawable(R.drawable.ic_white_tick));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        switch (itemId) {
            case MENU_ID_DONE:
                updatePin();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updatePin() {
        hideKeyBoard(this);
        // The nulls are always replaced by one of the two branches below.
        String pin = null, confirmPin = null, oldPin = null;
        if (mIsParent) {
            pin = mParentPin.getText().toString().trim();
            confirmPin = mParentConfirm.getText().toString().trim();
            oldPin = mParentOldPin.getText().toString().trim();
        } else {
            pin = mChildPin.getText().toString().trim();
            confirmPin = mChildConfirmPin.getText().toString().trim();
            oldPin = mChildOldPin.getText().toString().trim();
        }

        // A request is sent only when every check in checkData passes.
        if (checkData(pin, confirmPin, oldPin))
            sendChangePinRequest(pin, oldPin);

    }

    /**
     * Checks run as: old PIN empty or shorter than 4, new PIN empty or shorter than 4,
     * confirmation empty, confirmation different from the new PIN. The first failure shows a
     * snackbar, focuses that field in the current mode and returns false. For example, old "123"
     * fails on length and focuses the old field. Old "1234", new "5678" and confirm "5679" fail
     * the match check and focus the confirm field. Only a minimum length is checked here.
     */
    private boolean checkData(String pin, String confirmPin, String oldPin) {
        if (TextUtils.isEmpty(oldPin)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.pin_valid_your));
            if (mIsParent)
                mParentOldPin.requestFocus();
            else
                mChildOldPin.requestFocus();
            return false;
        } else if (oldPin.length() < 4) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.pin_valid_your));
            if (mIsParent)
                mParentOldPin.requestFocus();
            else
                mChildOldPin.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(pin)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.pin_valid_your));
            if (mIsParent)
                mParentPin.requestFocus();
            else
                mChildPin.requestFocus();
            return false;
        } else if (pin.length() < 4) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.pin_valid_your));
            if (mIsParent)
                mParentPin.requestFocus();
            else
                mChildPin.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(confirmPin)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.pin_cnfrm_empty));
            if (mIsParent)
                mParentConfirm.requestFocus();
            else
                mChildConfirmPin.requestFocus();
            return false;
        } else if (!pin.equals(confirmPin)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.new_pin_match));
            if (mIsParent)
                mParentConfirm.requestFocus();
            else
                mChildConfirmPin.requestFocus();
            return false;
        } else
            return true;
    }

    private void sendChangePinRequest(String pin, String oldPin) {
        // When offline the request is skipped and only the network error snackbar is shown.
        if (isNetworkAvailable())
            RequestApi.getInstance().sendChangePinRequest(this, pin, oldPin, new ApiRequestListener<JsonModels.UserDataModel>() {

                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(ChangePinActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.UserDataModel completed) throws Exception {
                    super.onRequestCompleted(completed);
                    hideProgressDialog();
                    isDataUpdated = false;
                    Intent intent = new Intent();
                    // The result carries the PIN from the server response, not the value typed in
                    // the form.
                    intent.putExtra("pin", completed.pin);
                    setResult(RESULT_OK, intent);
                    finish();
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

    @Override
    public void onBackPressed() {
        // Same save prompt as the name screen. Yes retries updatePin, which may stop on a
        // validation message. No clears the flag and backs out through the second onBackPressed
        // call.
        if (isDataUpdated) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIconDialog();
                    updatePin();
                }
            };
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIconDialog();
                    isDataUpdated = false;
                    onBackPressed();
                }
            };
            showIconAlertDialog(this, getString(R.string.save_change), listener, getString(R.string.text_yes), getString(R.string.text_no), cancelListener, R.drawable.alert);

        } else {
            super.onBackPressed();

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An edit in any of the six fields marks the form as changed, even if the text ends up as
        // it was.
        isDataUpdated = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
