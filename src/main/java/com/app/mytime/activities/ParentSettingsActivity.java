/*
 * Settings screen for one child, opened from a parent's view. It waits for the child's model to
 * arrive as a sticky EventBus event, then shows the name, picture, lock status and today's
 * allowance window, and wires every settings row to a click handler. Most rows hand the model to
 * the next screen by re-posting it as a sticky event before starting that screen. Other rows send
 * server requests to toggle timers, reset the PIN, delete the child or fetch device locations.
 * Callbacks from the local helpers and the network write results back into the shared child model
 * and refresh the views.
 */
package com.app.mytime.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.DeleteChildData;
import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, touch and data-complete listener, so the settings rows, the enable switch
 * and the local child-data deletion all report back to this one instance.
 */
public class ParentSettingsActivity extends BaseActivity implements View.OnClickListener, ListenerClass.onDataCompleteListener, View.OnTouchListener, ListenerClass.OnSwitchGold {

    private static final String TAG = ParentSettingsActivity.class.getSimpleName();
    /**
     * Lock-status text and enable switch stay null until setUpViews runs, which only happens once
     * a non-null child model has been received.
     */
    private TextView mLockTime;
    private SwitchCompat mEnableSwitch;
    /**
     * Shared child model that the UI reads and that the request and query callbacks mutate, for
     * example is_mytime_enabled, daily_allowance and the restriction fields.
     */
    private JsonModels.childModel mChildData;
    /**
     * Set just before this screen posts its own sticky model, so the delivery this same subscriber
     * receives for that post is ignored rather than rebuilding the views.
     */
    private boolean mIsEventBusDataFromSameScreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_settings);
        setUpToolBar(getString(R.string.text_setting), true);
        // Registering delivers any pending sticky childModel to onDataReceive at once, which is
        // what fills the screen.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.ACTION_SYNC_COMPLETED);
        // Sync-completed broadcasts are listened for from creation until unregister runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the lock state on every return to the screen, for example after leaving
        // RestrictUsageActivity; before the model arrives it returns without doing anything.
        checkForStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataReceive(JsonModels.childModel childModel) {
        // EventBus delivers MAIN-mode events synchronously when posted from the main thread, so a
        // self-post from sendDataToNext arrives here immediately and clears the flag in one step.
        if (mIsEventBusDataFromSameScreen) {
            mIsEventBusDataFromSameScreen = false;
            return;
        }
        mChildData = childModel;
        if (mChildData != null) {
            setUpViews();
            // Re-posts the received model so the sticky event holds this instance, whose fields
            // later callbacks will update; the resulting self-delivery is skipped by the flag.
            sendDataToNext();
        }
    }

    @Override
    public void onBackPressed() {
        // Unregisters and finishes with RESULT_OK without calling the superclass method; onDestroy
        // then calls unregister a second time.
        unregister();
        setResult(RESULT_OK);
        finish();
    }

    private void setUpViews() {
        // Every later step reads fields of the model, so nothing is bound until it exists.
        if(mChildData==null)return;

        TextView name = findViewById(R.id.child_name);
        name.setText(mChildData.first_name);

        if (!TextUtils.isEmpty(mChildData.profile_picture)) {
            ImageView imageView = findViewById(R.id.child_image);
            ImageLoader.getInstance().displayImage(mChildData.profile_picture, imageView);
        }

        mLockTime = findViewById(R.id.restrict_time);
        mEnableSwitch = findViewById(R.id.sound_switch);
        findViewById(R.id.add_time).setOnClickListener(this);
        findViewById(R.id.show_location).setOnClickListener(this);
        findViewById(R.id.restrict_usage).setOnClickListener(this);
        findViewById(R.id.responsibilty).setOnClickListener(this);
        findViewById(R.id.usage).setOnClickListener(this);
        findViewById(R.id.bonus_time).setOnClickListener(this);
        findViewById(R.id.bonus_reward).setOnClickListener(this);
        findViewById(R.id.twety_app).setOnClickListener(this);
        findViewById(R.id.reset_pin).setOnClickListener(this);
        findViewById(R.id.child_profile).setOnClickListener(this);
        findViewById(R.id.delete_child).setOnClickListener(this);

        // The touch listener consumes raw touches and turns a finger lift into performClick, so
        // the switch changes state only through the click path handled in onClick.
        mEnableSwitch.setOnClickListener(this);
        mEnableSwitch.setOnTouchListener(this);
        // setChecked does not fire the click listener, so showing the stored state here sends no
        // request.
        mEnableSwitch.setChecked(mChildData.is_mytime_enabled);

        // Lock status and allowance are loaded asynchronously from local storage and fill their
        // views when the queries finish.
        checkForStatus();
        setAllowance();

        setViewAccordingToMembership();
    }

    private void setViewAccordingToMembership() {
         // Both rows are greyed out every time this runs; access to them is checked separately in
         // onClick through checkForGoldUser.
         greyedOutView((TextView)findViewById(R.id.responsibilty));
         greyedOutView((TextView) findViewById(R.id.bonus_time));
    }

    private void checkForStatus() {
        ImageView lockSmall = findViewById(R.id.lock_small);
        // lockSmall is looked up first, but nothing is touched on it until the model exists.
        if(mChildData==null)return;
        UserHelperClass userHelperClass = new UserHelperClass(ParentSettingsActivity.this);
        userHelperClass.setOnQueryCompleteListener(new ListenerClass.onQueryCompleteListener() {
            @Override
            public void onQueryComplete(String category, Object data) {
                switch (category) {

                    // The stored restriction record overwrites type, unlock_at and
                    // is_usage_restricted on the model before checkRestriction reads those fields.
                    case AppConstants.GET:
                        JsonModels.RestrictModel restrictModel = (JsonModels.RestrictModel) data;
                        mChildData.type = restrictModel.type;
                        mChildData.unlock_at = restrictModel.unlock_at;
                        mChildData.is_usage_restricted = restrictModel.is_restricted;

                        int color = getResources().getColor(R.color.red);
                        // Enabled timers show red text with a red padlock and the remaining time
                        // when restricted, or a green padlock and empty text otherwise. Disabled
                        // timers show black text, a green padlock and the timer-off message.
                        if (mChildData.is_mytime_enabled) {
                            color = getResources().getColor(R.color.red);
                            String[] strings = AppUtils.checkRestriction(mChildData, ParentSettingsActivity.this, false);
                            // Index 0 holds the restricted flag as text and index 1 the
                            // remaining-time text; parseBoolean yields true only for "true" in any
                            // case, so any other value is treated as unrestricted.
                            boolean isRestricted = Boolean.parseBoolean(strings[0]);
                            String timeRemaining = strings[1];
                            if (isRestricted) {

                                lockSmall.setVisibility(View.VISIBLE);
                                lockSmall.setImageResource(R.drawable.padlock_red);
                                mLockTime.setText(timeRemaining);
                            } else {
                                lockSmall.setVisibility(View.VISIBLE);
                                lockSmall.setImageResource(R.drawable.padlock_green);
                                mLockTime.setText("");
                            }


                        } else {
                            color = getResources().getColor(R.color.black);
                            lockSmall.setImageResource(R.drawable.padlock_green);
                            lockSmall.setVisibility(View.VISIBLE);
                            mLockTime.setText(getString(R.string.timer_off_status));
                        }

                        mLockTime.setTextColor(color);


                        break;
                }
            }
        });
        userHelperClass.getRestrictData(mChildData.id);
    }

    private void setAllowance() {
        if (mChildData == null) return;
        DeviceAllowanceHelper timeTableHelper = new DeviceAllowanceHelper(ParentSettingsActivity.this);
        timeTableHelper.setOnDataCompleteListener(new ListenerClass.onDataCompleteListener() {
            @Override
            public void onDataComplete(String category, Object data) {
                // The stored allowance list replaces the model's copy so later screens receive the
                // current schedule.
                if (category.equalsIgnoreCase(AppConstants.GET_ALLOWANCE)) {
                    mChildData.daily_allowance = (ArrayList) data;
                    TextView deviceTime = findViewById(R.id.device_time);
                    int allowanceIndex = AppUtils.getTodayPosition(mChildData.daily_allowance);
                    // When no entry matches today the index is -1, and the device time text keeps
                    // whatever it showed before.
                    if (allowanceIndex != -1) {
                        deviceTime.setText(TimeUtils.parseDateTime(mChildData.daily_allowance.get(allowanceIndex).start_time) + " - " + TimeUtils.parseDateTime(mChildData.daily_allowance.get(allowanceIndex).end_time));
                    }
                }
            }
        });
        timeTableHelper.getChildAllowance(mChildData.id);
    }

    @Override
    public void onClick(View view) {
        // Each branch that opens another screen calls sendDataToNext first so that screen can pick
        // up the model from the sticky event.
        switch (view.getId()) {
            case R.id.usage:
                sendDataToNext();
                Intent daily = new Intent(this, SetUpDeviceAllowanceActivity.class);
                daily.putExtra(AppConstants.SETTING,true);
                startActivityForResult(daily, AppConstants.REQUEST_CODE_ALLOWANCE);
                break;
            case R.id.restrict_usage:
                // Restricting usage needs both enabled timers and a network connection, and each
                // case has its own snackbar message.
                if (mChildData.is_mytime_enabled) {
                    if (isNetworkAvailable()) {
                        sendDataToNext();
                        startActivity(new Intent(this, RestrictUsageActivity.class));
                    } else
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                } else
                    showSnackBar(findViewById(R.id.root_view),
                            getString(R.string.restrict_error_msg));


                break;
            case R.id.add_time:
                if (mChildData.is_mytime_enabled) {
                    if (isNetworkAvailable()) {
                        sendDataToNext();
                        Intent intent = new Intent(this, AddTimeActivity.class);
                        startActivityForResult(intent, AppConstants.REQUEST_CODE_ALLOWANCE);
                    } else
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                } else
                    showSnackBar(findViewById(R.id.root_view),
                            getString(R.string.add_time_error_msg));
                break;
            case R.id.show_location:
                // With location fetching turned off for the child, the same slider-off message is
                // shown that fetchChildLocation uses when no devices come back.
                if (mChildData.is_allow_location_fetch) {
                    fetchChildLocation();
                }
                else{
                    showSnackBar(findViewById(R.id.root_view),getString(R.string.msg_location_slider_off,mChildData.first_name,
                            formatChildName(mChildData.first_name)));
                }

                break;
            case R.id.reset_pin:
                // Network is checked before the confirmation dialog and again inside
                // resetPinRequest, because the connection can drop while the dialog is open.
                if (isNetworkAvailable()) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resetPinRequest(mChildData.id);
                            dismissIconDialog();
                        }
                    };
                    showIconAlertDialog(this, String.format(getString(R.string.pin_reset_msg), formatChildName(mChildData.first_name)), onClickListener,
                            getString(R.string.ok), getString(R.string.cancel), null, R.drawable.question_dialog);
                } else
                    showSnackBar(findViewById(R.id.root_view), getResources().getString(R.string.network_error));

                break;

            case R.id.responsibilty: {
                // Gated on gold membership, unlike the other rows.
                if (checkForGoldUser(this)) {
                    sendDataToNext();
                    Intent intent = new Intent(this, AllocateResponsibilityActivity.class);
                    intent.putExtra(AppConstants.SETTING, true);
                    startActivity(intent);
                }
            }
             break;
            case R.id.child_profile:
                // Returns through REQUEST_CODE_MISC, and onActivityResult rebuilds the whole
                // screen on RESULT_OK so a changed name or picture is shown.
                if (isNetworkAvailable()) {
                    sendDataToNext();
                    Intent intent = new Intent(this, ChangeChildProfileActivity.class);
                    intent.putExtra("isparent", true);
                    startActivityForResult(intent, AppConstants.REQUEST_CODE_MISC);
                } else
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                break;
            case R.id.delete_child:
                // Deletion runs only after the user confirms; the server call happens first and
                // local data is removed only if it succeeds.
                if (isNetworkAvailable()) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteChildAccount(mChildData.id);
                            dismissIconDialog();
                        }
                    };
                    showIconAlertDialog(this, String.format(getString(R.string.delete_child_msg), mChildData.first_name), onClickListener,
                            getString(R.string.ok), getString(R.string.cancel), null, R.drawable.alert);
                } else
                    showSnackBar(findViewById(R.id.root_view), getResources().getString(R.string.network_error));
                break;
            case R.id.twety_app: {
                if (isNetworkAvailable()) {
                    sendDataToNext();
                    Intent intent = new Intent(this, AppChooseActivity.class);
                    intent.putExtra(AppConstants.SETTING, true);
                    startActivity(intent);
                } else
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            }
                break;
            // Opens without any network or membership check.
            case R.id.bonus_reward: {
                sendDataToNext();
                Intent intent = new Intent(ParentSettingsActivity.this, BonusRewardActivity.class);
                intent.putExtra("isparent",true);
                startActivity(intent);
            }
            break;
            case R.id.bonus_time: {
                if (checkForGoldUser(this)) {
                    sendDataToNext();
                    Intent intent = new Intent(ParentSettingsActivity.this, SetUpChildBonusActivity.class);
                    intent.putExtra(AppConstants.SETTING, true);
                    startActivity(intent);
                }
            }
            break;
            case R.id.sound_switch:
                // By the time this runs performClick has already toggled the switch, so isChecked
                // is the requested new state. Turning it on proceeds at once, while turning it off
                // asks for confirmation first.
                if (mEnableSwitch.isChecked()) {
                    enableDisableTimers();

                } else {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissIconDialog();
                            enableDisableTimers();
                        }
                    };
                    View.OnClickListener onCancel = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling flips the switch back to the state it had before the tap.
                            mEnableSwitch.setChecked(!mEnableSwitch.isChecked());
                            dismissIconDialog();
                        }
                    };
                    showIconAlertDialog(this, getString(R.string.disable_confirm), onClickListener,
                            getString(R.string.ok), getString(R.string.cancel), onCancel, R.drawable.alert);
                }
                break;
        }
    }


    /**
     * Online, the new switch state is sent to the server. Offline, the user is asked whether to
     * keep the change locally, and cancelling reverts the switch.
     */
    private void enableDisableTimers() {
        if (isNetworkAvailable()) {
            sendMyTimeEnableDisable(mChildData.id, mEnableSwitch.isChecked());
        } else {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offline path updates the model and the local record right away and
                    // passes "true" as the last argument, where the online success path passes
                    // "false".
                    mChildData.is_mytime_enabled = mEnableSwitch.isChecked();
                    UserHelperClass userHelperClass = new UserHelperClass(ParentSettingsActivity.this);
                    userHelperClass.updateOurValuesEnableStatus(mChildData.id, Boolean.toString(mChildData.is_mytime_enabled), "true");
                    dismissIconDialog();
                    checkForStatus();
                }
            };
            View.OnClickListener onCancel = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEnableSwitch.setChecked(!mEnableSwitch.isChecked());
                    dismissIconDialog();
                }
            };
            showIconAlertDialog(this, getString(R.string.offline_changes_msg), onClickListener,
                    getString(R.string.ok), getString(R.string.cancel), onCancel, R.drawable.info_dialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the allowance editor and the add-time screen return with REQUEST_CODE_ALLOWANCE, so
        // either one reloads today's allowance window, whatever the result code.
        switch (requestCode) {
            case AppConstants.REQUEST_CODE_ALLOWANCE:
                setAllowance();
                setViewAccordingToMembership();
                break;
            case AppConstants.REQUEST_CODE_MISC:
                if(resultCode==RESULT_OK){
                    setUpViews();
                }
                break;
            // This request code is not started from this class, but a RESULT_OK for it reapplies
            // the row styling.
            case AppConstants.REQUEST_CODE_SUBSCRIPTION:
                if(resultCode==RESULT_OK){
                    setViewAccordingToMembership();
                }
                break;
        }

    }

    /**
     * On success the child's PIN stored locally is set to "0000", and the progress dialog is
     * hidden in both the success and error paths.
     */
    private void resetPinRequest(String id) {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().resetPinRequest(this, id, new ApiRequestListener<Empty>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(ParentSettingsActivity.this);
                }

                @Override
                public void onRequestCompleted(Empty empty) throws Exception {
                    super.onRequestCompleted(empty);
                    UserHelperClass userHelperClass = new UserHelperClass(ParentSettingsActivity.this);
                    userHelperClass.updatePin(mChildData.id, "0000");
                    hideProgressDialog();
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideProgressDialog();
                    // Only errors that avoidError does not filter out reach the user as a
                    // snackbar.
                    if (!avoidError(error)) {
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                    }
                }
            });
        } else {
            showSnackBar(findViewById(R.id.root_view), getResources().getString(R.string.network_error));
        }
    }

    /**
     * Receives the result of DeleteChildData started by deleteChildAccount, which leaves its
     * progress dialog open until this point.
     */
    @Override
    public void onDataComplete(String category, Object data) {
        switch (category) {
            case AppConstants.DELETE_TABLES:
                hideProgressDialog();
                // On failure the dialog is closed and the screen stays open with no message shown;
                // on success the screen closes with RESULT_OK.
                boolean iSuccess = ((boolean) data);
                if (iSuccess) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }

    }

    /**
     * The switch already shows the requested state while the request runs, and flag carries that
     * state into the callbacks.
     */
    public void sendMyTimeEnableDisable(String id, final boolean flag) {
        RequestApi.getInstance().enableDisableMyTime(this, id, flag, new ApiRequestListener<Empty>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
                showProgressDialog(ParentSettingsActivity.this);
            }

            @Override
            public void onRequestCompleted(Empty empty) throws Exception {
                super.onRequestCompleted(empty);
                hideProgressDialog();
                // The model and local record change only on success. On error the switch goes back
                // to the model's state.
                mChildData.is_mytime_enabled = flag;
                UserHelperClass userHelperClass = new UserHelperClass(ParentSettingsActivity.this);
                // After the model changes, the local record is updated and the lock status is
                // recomputed from the new enabled state.
                userHelperClass.updateOurValuesEnableStatus(mChildData.id, Boolean.toString(mChildData.is_mytime_enabled), "false");
                checkForStatus();
            }

            @Override
            public void onRequestError(VolleyError error) throws Exception {
                super.onRequestError(error);
                hideProgressDialog();
                // Restores the switch to the value the model held before the request.
                mEnableSwitch.setChecked(mChildData.is_mytime_enabled);
                if (!avoidError(error)) {
                    showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                }
            }
        });
    }

    /**
     * Returning true for every event stops the switch's own touch handling, including dragging its
     * thumb. Only ACTION_UP produces a click, which toggles the switch and reaches onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return true;
    }

    /**
     * On server success, local data is removed for a one-element list holding this child's id, and
     * this activity receives the completion in onDataComplete.
     */
    public void deleteChildAccount(String id) {

        RequestApi.getInstance().deleteChildAccountRequest(this, id, new ApiRequestListener<Empty>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
                showProgressDialog(ParentSettingsActivity.this);
            }

            @Override
            public void onRequestCompleted(Empty empty) throws Exception {
                super.onRequestCompleted(empty);
                ArrayList<String> childArray = new ArrayList<>();
                childArray.add(mChildData.id);
                DeleteChildData deleteChildData = new DeleteChildData(ParentSettingsActivity.this, childArray);
                deleteChildData.setOnDataCompleteListener(ParentSettingsActivity.this);
                deleteChildData.deleteAllData();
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
    }

    private void fetchChildLocation() {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().getLocationChildDevices(mChildData.id, this, new ApiRequestListener<JsonModels.LocationDeviceData>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(ParentSettingsActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.LocationDeviceData data) throws Exception {
                    super.onRequestCompleted(data);
                    hideProgressDialog();
                    // A null response, a null device list or an empty device list all give the
                    // same message as a disabled location slider.
                    if(data==null||data.devices==null||data.devices.size()==0){
                        // show option that location is disable
                        showSnackBar(findViewById(R.id.root_view),getString(R.string.msg_location_slider_off,mChildData.first_name,
                                formatChildName(mChildData.first_name)));
                    }else {
                        // LocationActivity receives the device list through this sticky event
                        // rather than through intent extras.
                        EventBus.getDefault().postSticky(data);
                        startActivity(new Intent(ParentSettingsActivity.this, LocationActivity.class));

                    }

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
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * When a sync completes while this screen is registered, a home refresh broadcast is sent on.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case AppConstants.ACTION_SYNC_COMPLETED:
                        sendHomeRefreshBroadcast(ParentSettingsActivity.this);
                        break;
                }
            }
        }
    };

    /**
     * Can run twice, from onBackPressed and then onDestroy; any exception is printed and swallowed
     * so finishing goes on.
     */
    private void unregister() {
        try {
            // Clears the sticky child model so a screen that registers later does not receive this
            // child's data.
            EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
            EventBus.getDefault().unregister(this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The flag has to be set before the post, because this activity is itself a subscriber and
     * receives the event during postSticky.
     */
    public void sendDataToNext() {
        mIsEventBusDataFromSameScreen = true;
        EventBus.getDefault().postSticky(mChildData);
    }

    @Override
    public void onSwitchGold(boolean isGold) {

    }
}
