/*
 * Edits the parent's first and last name, prefilled from the "firstName" and "lastName" extras.
 * Any change to either field sets isDataUpdated. That flag decides whether Done sends a request or
 * just leaves, and whether a back press first asks to save. updateName validates the fields in
 * order and stops at the first failure. On success the names returned by the server are stored and
 * passed back to the caller as RESULT_OK.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.app.mytime.R;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.android.volley.VolleyError;

public class ChangeNameActivity extends BaseActivity implements TextWatcher {
    private EditText mEditFirstName, mEditLastName;
    /**
     * Set by onTextChanged on any edit; cleared after a successful save or when the user answers
     * No in the save prompt.
     */
    private boolean isDataUpdated;
    private final int MENU_ID_DONE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String firstName = getIntent().getStringExtra("firstName");
        String lastName = getIntent().getStringExtra("lastName");
        setContentView(R.layout.activity_change_name);
        setUpToolBar(getString(R.string.change_name), true);
        mEditFirstName = (EditText) findViewById(R.id.enter_first_name);
        mEditLastName = (EditText) findViewById(R.id.enter_last_name);
        mEditFirstName.setText(firstName);
        mEditLastName.setText(lastName);
        // Puts the cursor at the end of each prefilled name.
        mEditFirstName.setSelection(mEditFirstName.getText().length());
        mEditLastName.setSelection(mEditLastName.getText().length());
        // The watchers are attached only after setText, so prefilling the fields does not count as
        // an unsaved edit.
        mEditLastName.addTextChangedListener(this);
        mEditFirstName.addTextChangedListener(this);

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
                updateName();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run as: first name empty, first name fails isPatternMatch, last name empty, last name
     * fails isPatternMatch. The first failure shows its snackbar and focuses that field. Names are
     * trimmed first, so a first name of "  " counts as empty. If both names pass but nothing was
     * edited, no request is sent and the screen just goes back.
     */
    private void updateName() {
        hideKeyBoard(this);
        String firstName = mEditFirstName.getText().toString().trim();
        String lastName = mEditLastName.getText().toString().trim();
        if (TextUtils.isEmpty(firstName)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.first_name_empty));
            mEditFirstName.requestFocus();
        } else if (!isPatternMatch(firstName)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.first_name_alpha));
            mEditFirstName.requestFocus();
        } else if (TextUtils.isEmpty(lastName)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.last_name_empty));
            mEditLastName.requestFocus();
        } else if (!isPatternMatch(lastName)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.last_name_alpha));
            mEditLastName.requestFocus();
        } else if (isDataUpdated)
            sendChangeNameRequest(firstName, lastName);
        else
            onBackPressed();
    }

    private void sendChangeNameRequest(String firstName, String lastName) {
        // When offline the request is skipped and only the network error snackbar is shown.
        if (isNetworkAvailable())
            RequestApi.getInstance().sendChangeParentNameRequest(this, firstName, lastName, new ApiRequestListener<JsonModels.UserDataModel>() {

                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(ChangeNameActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.UserDataModel completed) throws Exception {
                    super.onRequestCompleted(completed);
                    // Cleared so the screen no longer counts as having unsaved edits once the
                    // server accepts the change.
                    isDataUpdated = false;
                    hideProgressDialog();
                    // Only the first name goes to the stored copy. The result intent carries both
                    // names as the server returned them, not as they were typed.
                    AppUtils.updateParentName(completed.first_name);
                    Intent intent = new Intent();
                    intent.putExtra("firstName", completed.first_name);
                    intent.putExtra("lastName", completed.last_name);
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
        // With unsaved edits, back shows a Yes/No prompt. Yes runs updateName, which may still
        // stop on a validation message. No clears the flag and calls onBackPressed again, which
        // then reaches super and leaves.
        if (isDataUpdated) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIconDialog();
                    updateName();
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
        // Any change counts as an edit, even one that restores the original text.
        isDataUpdated = true;

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
