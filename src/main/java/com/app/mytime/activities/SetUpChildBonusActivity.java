/*
 * Lets a parent set a child's bonus and deduction times, held as strings of whole seconds, in one
 * of two modes chosen by an intent flag. In setup mode the values come from the shared
 * ChildDataHolder, or from AppPreferences when no bonus is held, and done writes them back to the
 * holder and opens SetUpDeviceAllowanceActivity. In settings mode the activity waits for a sticky
 * childModel event, and done or a confirmed back press sends the values to the server, then
 * updates the local database and finishes. Picking a time sets isDataUpdated, which decides
 * whether settings mode must save before leaving.
 */
package com.app.mytime.activities;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.data.ChildDataHolder;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.TimeUtils;
import com.android.volley.VolleyError;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetUpChildBonusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Item id for the single toolbar action added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int MENU_ID_DONE = 100;
    private TextView mBonusText, mDeductionText;
    /**
     * Whole seconds as decimal strings; setUpViews and the picker parse them with Long.parseLong,
     * so both must be set and numeric before the views are built.
     */
    private String mBonusData, mDeductionData;
    private JsonModels.childModel mChildData;
    /**
     * isFromSetting picks settings mode over setup mode; isDataUpdated is set by any picked time
     * and cleared after a successful save or a discarded change; isAnotherChild changes the page
     * indicator and is passed on to the next setup screen.
     */
    private boolean isFromSetting, isDataUpdated, isAnotherChild;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_child_bonus);


        isFromSetting = getIntent().getBooleanExtra(AppConstants.SETTING, false);
        isAnotherChild = getIntent().getBooleanExtra("anotherChild", false);
        // In settings mode nothing is shown until onDataReceive gets the child, so the views are
        // set up there instead of here.
        if (isFromSetting) {
            EventBus.getDefault().register(SetUpChildBonusActivity.this);
        } else {
            String name = ChildDataHolder.getUniqueInstance(SetUpChildBonusActivity.this).mChildName;
            String bonusData = ChildDataHolder.getUniqueInstance(SetUpChildBonusActivity.this).mBonus;
            String deductionData = ChildDataHolder.getUniqueInstance(SetUpChildBonusActivity.this).mDeduction;
            // Only the bonus is checked: when it is empty, both values come from preferences, even
            // if a deduction is held.
            if (TextUtils.isEmpty(bonusData)) {
                mBonusData = AppPreferences.getPreferenceInstance(SetUpChildBonusActivity.this).getChildBonus();
                mDeductionData = AppPreferences.getPreferenceInstance(SetUpChildBonusActivity.this).getChildDeduction();
            } else {
                mBonusData = bonusData;
                mDeductionData = deductionData;
            }
            setUpViews(name);
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.childModel model) {
        mChildData = model;
        // Removing the sticky event keeps it from being delivered again, and unregistering means
        // only the first child received is used.
        EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
        EventBus.getDefault().unregister(SetUpChildBonusActivity.this);
        // A null model leaves the screen without views or values, so the pickers are never wired.
        if (mChildData != null) {
            mBonusData = mChildData.child_bonus;
            mDeductionData = mChildData.child_deduction;
            setUpViews(mChildData.first_name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still registered in settings mode when no child arrived.
        if (EventBus.getDefault().isRegistered(SetUpChildBonusActivity.this))
            EventBus.getDefault().unregister(SetUpChildBonusActivity.this);
    }

    private void setUpViews(String name) {
        setUpToolBar(getString(R.string.set_up_bonus), true);
        // The second dot is highlighted in the another-child flow and the third otherwise; the
        // indicator itself is hidden below in settings mode.
        if (isAnotherChild) {
            ((ImageView) findViewById(R.id.page_indicate_layout).findViewById(R.id.img_2)).setImageResource(R.drawable.dot_yellow);
        } else {
            ((ImageView) findViewById(R.id.page_indicate_layout).findViewById(R.id.img_3)).setImageResource(R.drawable.dot_yellow);

        }
        mBonusText = (TextView) findViewById(R.id.bonus_time_text);
        mDeductionText = (TextView) findViewById(R.id.deduct_time_text);

        if (isFromSetting) {

            findViewById(R.id.page_indicate_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.page_indicate_layout).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.fab_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(SetUpChildBonusActivity.this, R.drawable.question, getString(R.string.help_bonus), false);
            }
        });
        mBonusText.setOnClickListener(SetUpChildBonusActivity.this);
        mDeductionText.setOnClickListener(SetUpChildBonusActivity.this);
        // A null or non-numeric stored value throws here when it is parsed for display.
        mBonusText.setText(TimeUtils.parseSeconds(Long.parseLong(mBonusData)));
        mDeductionText.setText(TimeUtils.parseSeconds(Long.parseLong(mDeductionData)));

        // Shown on every view setup with the last argument true, while the info button passes
        // false.
        showHelpDialog(SetUpChildBonusActivity.this, R.drawable.question, getString(R.string.help_bonus), true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem doneMenu = menu.add(Menu.NONE, MENU_ID_DONE, 1, getString(R.string.text_done));
        if (isFromSetting) {
            // Tick for saving in settings mode, arrow for moving on to the next setup step.
            doneMenu.setIcon(getResources().getDrawable(R.drawable.ic_white_tick));
        } else {
            doneMenu.setIcon(getResources().getDrawable(R.drawable.ic_right_arrow));
        }
        doneMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == MENU_ID_DONE) {
            // clicked on done menu
            if (isFromSetting) {
                // Without changes, done just leaves; onBackPressed then skips its save prompt
                // because isDataUpdated is false.
                if (isDataUpdated) {
                    sendBonusUpdateRequest();
                } else {
                    onBackPressed();
                }

            } else {
                // Setup mode makes no server call here; the values go to the holder for later
                // steps.
                saveChildData();
            }

        }

        return super.onOptionsItemSelected(item);
    }


    private void saveChildData() {
        // Network is required even though only the holder is written, so the user cannot move on
        // while offline.
        if (isNetworkAvailable()) {
            ChildDataHolder.getUniqueInstance(SetUpChildBonusActivity.this).setBonus(mBonusData);
            ChildDataHolder.getUniqueInstance(SetUpChildBonusActivity.this).setDeduction(mDeductionData);
            Intent intent = new Intent(SetUpChildBonusActivity.this, SetUpDeviceAllowanceActivity.class);
            intent.putExtra("anotherChild", isAnotherChild);
            startActivity(intent);
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    private void sendBonusUpdateRequest() {
        if (isNetworkAvailable()) {
            // mChildData is only set by onDataReceive, so this path relies on settings mode having
            // received a child.
            RequestApi.getInstance().updateBonusRequest(mBonusData, mDeductionData,
                    mChildData.id, SetUpChildBonusActivity.this, new ApiRequestListener<Empty>() {
                        @Override
                        public void onRequestStarted() throws Exception {
                            super.onRequestStarted();
                            showProgressDialog(SetUpChildBonusActivity.this);
                        }

                        @Override
                        public void onRequestCompleted(Empty model) throws Exception {
                            super.onRequestCompleted(model);
                            // Cleared before finishing, so a back press during teardown does not
                            // ask to save again.
                            isDataUpdated = false;
                            updateChildBonus();
                        }

                        @Override
                        public void onRequestError(VolleyError error) throws Exception {
                            super.onRequestError(error);
                            // On failure isDataUpdated stays true, so back still offers to save.
                            hideProgressDialog();
                            if (!avoidError(error))
                                showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                        }
                    });
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    private void updateChildBonus() {
        hideProgressDialog();

        UserHelperClass helperClass = new UserHelperClass(SetUpChildBonusActivity.this);
        // Writes the local database first, then mirrors the values into the received model object,
        // then closes the screen.
        helperClass.updateBonus(mChildData.id, mBonusData, mDeductionData);
        mChildData.child_bonus = mBonusData;
        mChildData.child_deduction = mDeductionData;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bonus_time_text:
            case R.id.deduct_time_text:
                // Both time fields share one handler; an offline tap only shows an error and opens
                // no picker.
                if (isNetworkAvailable()) {
                    showTimePicker(v);
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));

                }
                break;
        }
    }


    private void showTimePicker(final View timeTV) {

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Any confirmed pick marks the screen as changed, even if the same time is picked
                // again.
                isDataUpdated = true;
                // Builds today's date with the picked hour and minute and zero seconds, which
                // TimeUtils.getSeconds turns into the stored value; the tapped field decides which
                // value is replaced.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                switch (timeTV.getId()) {
                    case R.id.bonus_time_text:
                        mBonusData = String.valueOf(TimeUtils.getSeconds(calendar));
                        mBonusText.setText(TimeUtils.parseSeconds(Long.parseLong(mBonusData)));
                        break;

                    case R.id.deduct_time_text:
                        mDeductionData = String.valueOf(TimeUtils.getSeconds(calendar));
                        mDeductionText.setText(TimeUtils.parseSeconds(Long.parseLong(mDeductionData)));
                        break;
                }

            }
        };

        // The picker starts at the TimeUtils.resetCalender base plus the stored seconds; if that
        // base is midnight, a stored 5400 opens the picker at 01:30.
        long timeStamp = TimeUtils.resetCalender(Calendar.getInstance()).getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        if (timeTV.getId() == R.id.bonus_time_text) {
            calendar.setTimeInMillis(timeStamp + TimeUtils.getMilliSeconds(Long.parseLong(mBonusData)));
        } else {
            calendar.setTimeInMillis(timeStamp + TimeUtils.getMilliSeconds(Long.parseLong(mDeductionData)));
        }


        // The final true makes the picker use a 24-hour view, so hours run from 0 to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(SetUpChildBonusActivity.this, R.style.TimePickerTheme, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                true);


        // If showing the dialog fails, the exception is logged and swallowed, and the values stay
        // unchanged.
        try {
            timePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        if (isFromSetting) {
            // Unsaved changes in settings mode prompt before leaving; yes sends the update, which
            // finishes on success, and no clears the flag and calls back again so the super path
            // runs.
            if (isDataUpdated) {
                View.OnClickListener saveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissIconDialog();
                        sendBonusUpdateRequest();

                    }
                };

                View.OnClickListener discardListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissIconDialog();
                        isDataUpdated = false;
                        onBackPressed();
                    }
                };
                showIconAlertDialog(SetUpChildBonusActivity.this, getString(R.string.save_change), saveListener,
                        getString(R.string.text_yes),
                        getString(R.string.text_no), discardListener, R.drawable.alert);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}
