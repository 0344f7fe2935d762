/*
 * Shows a child's settings screen and sends changes made with its two setting switches to the
 * server. The child model arrives as a sticky EventBus event: onDataReceive stores it in
 * mChildData, and setUpViews fills in the name, picture, lock status, today's allowance and switch
 * states from it. A switch change runs from onTouch to onClick, then through notification and
 * network checks, to sendSettingChangeRequest. On success that request replaces the setting in
 * mChildData and in the local database; on failure it flips the switch back. Back and destroy both
 * call unregister, which drops the sticky model unless the screen is only being recreated.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildSettingsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ListenerClass.OnSwitchGold {
    private TextView mLockTime, mLockText;
    /**
     * Null until the sticky child model is delivered. Click and touch listeners are attached only
     * in setUpViews, which runs only once this is set.
     */
    private JsonModels.childModel mChildData;
    /**
     * Assigned in setUpViews, so both stay null until a child model has arrived; updateSwitches
     * checks for that.
     */
    private SwitchCompat mMinute, mNotificationLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_settings);
        ((TextView) findViewById(R.id.toolbar_text)).setText(getString(R.string.text_setting));

        // Registering a class with a sticky subscriber makes EventBus deliver the last childModel
        // posted with postSticky straight away, so the data can arrive during onCreate.
        EventBus.getDefault().register(ChildSettingsActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_SYNC_COMPLETED);
        // Completion of a sync is passed on through syncReceiver for as long as this screen stays
        // registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
    }

    /**
     * This is also called again whenever another childModel is posted while the screen is
     * registered, including this screen's own postSticky calls in onClick, and each call rebuilds
     * the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataReceive(JsonModels.childModel model) {
        this.mChildData = model;
        if (this.mChildData != null) {
            setUpViews();
        }
    }

    @Override
    public void onBackPressed() {
        unregister();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister();
    }

    /**
     * Can run more than once: on each delivered model and after a profile change (request 502).
     * Views are looked up again each time, and setting a listener again replaces the old one.
     */
    private void setUpViews() {
        if (this.mChildData == null) {
            return;
        }

        mMinute = (SwitchCompat) findViewById(R.id.minute_switch);
        mNotificationLimit = (SwitchCompat) findViewById(R.id.notif_switch);
        mLockTime = (TextView) findViewById(R.id.restrict_time);
        TextView childName = (TextView) findViewById(R.id.child_name);
        childName.setText(this.mChildData.first_name);

        // With no picture URL the image view keeps whatever the layout shows.
        if (!TextUtils.isEmpty(this.mChildData.profile_picture)) {
            ImageLoader.getInstance().displayImage(this.mChildData.profile_picture, (ImageView) findViewById(R.id.child_image));
        }

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.text_change_profile).setOnClickListener(this);
        findViewById(R.id.fab_info).setOnClickListener(this);
        findViewById(R.id.reset_pin_text).setOnClickListener(this);
        findViewById(R.id.bonus_reward).setOnClickListener(this);

        mMinute.setOnClickListener(this);
        mNotificationLimit.setOnClickListener(this);
        // onTouch consumes these touches and turns only ACTION_UP into a click.
        // CompoundButton.performClick toggles the switch before onClick runs, so onClick reads the
        // state the user asked for.
        mMinute.setOnTouchListener(this);
        mNotificationLimit.setOnTouchListener(this);


        // Must run after mLockTime is assigned above, since checkForStatus writes into it.
        checkForStatus();
        setAllowance();
        updateView();

        updateSwitches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads notification permission on return, since the user may have toggled it in system
        // settings; mMinute is null until setUpViews has run, and until then nothing is updated.
        updateSwitches();
    }

    /**
     * Both switches show off whenever system notifications are disabled, whatever the stored
     * setting; the notification limit switch also needs gold access.
     */
    private void updateSwitches() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled() && mChildData != null) {
            // FIVE_MINUTE_CHILD drives the minute switch and NEW_NOTIF_LIMIT the notification limit
            // switch; the same keys pick the list position when sending a change.
            mMinute.setChecked(returnSettingStatus(mChildData.settings, AppConstants.FIVE_MINUTE_CHILD));

            if (AppUtils.isGoldAccessible(this)) {
                mNotificationLimit.setChecked(returnSettingStatus(mChildData.settings, AppConstants.NEW_NOTIF_LIMIT));
            } else {
                mNotificationLimit.setChecked(false);
            }
        } else if (mMinute != null) {
            mMinute.setChecked(false);
            mNotificationLimit.setChecked(false);
        }
    }

    /**
     * The allowance notification text is passed to greyedOutView on every setup, whatever the
     * child data holds.
     */
    private void updateView() {
        TextView allowanceTextView = (TextView) findViewById(R.id.allowance_notification_text);
        greyedOutView(allowanceTextView);
    }

    private void checkForStatus() {
        ImageView imageView = (ImageView) findViewById(R.id.lock_small);
        int timerColor;

        if (this.mChildData == null) {
            return;
        }

        // res[0] holds the restriction flag as text and res[1] the text to show.
        // Boolean.parseBoolean gives false for anything other than "true" (case ignored), so a
        // null or other value reads as unrestricted.
        String res[] = AppUtils.checkRestriction(this.mChildData, this, false);
        boolean isRestricted = Boolean.parseBoolean(res[0]);
        String text = res[1];
        // Three outcomes: timer on and restricted gives a red padlock, red text and res[1]; timer
        // on and free gives a green padlock, red colour and empty text; timer off gives a green
        // padlock and the black "timer off" text. The padlock is visible in every case.
        if (this.mChildData.is_mytime_enabled) {
            timerColor = getResources().getColor(R.color.red);
            if (isRestricted) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.padlock_red);
                mLockTime.setText(text);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.padlock_green);
                mLockTime.setText("");
            }
        } else {
            timerColor = getResources().getColor(R.color.black);
            imageView.setImageResource(R.drawable.padlock_green);
            imageView.setVisibility(View.VISIBLE);
            mLockTime.setText(getString(R.string.timer_off_status));
        }
        mLockTime.setTextColor(timerColor);
    }

    private void setAllowance() {
        if (this.mChildData == null) {
            return;
        }

        TextView timeText = (TextView) findViewById(R.id.device_time);
        // A position of -1 means no allowance entry applies today, and the time text then keeps
        // its layout value.
        int pos = AppUtils.getTodayPosition(this.mChildData.daily_allowance);
        if (pos != -1) {
            // Shown as "start - end", each end formatted by TimeUtils.parseDateTime.
            timeText.setText(TimeUtils.parseDateTime(this.mChildData.daily_allowance.get(pos).start_time) + " - " + TimeUtils.parseDateTime(this.mChildData.daily_allowance.get(pos).end_time));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.text_change_profile:
                // Editing needs both a connection and the child's is_allow_profile_edit flag. The
                // model is posted sticky for the next screen, and an OK from request 502 rebuilds
                // this screen's views.
                if (isNetworkAvailable()) {
                    if (this.mChildData.is_allow_profile_edit) {
                        EventBus.getDefault().postSticky(this.mChildData);
                        Intent intent = new Intent(this, ChangeChildProfileActivity.class);
                        intent.putExtra("isparent", false);
                        startActivityForResult(intent, 502);
                    } else {
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.profile_edit_error));
                    }
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                }
                break;
            case R.id.reset_pin_text:
                if (isNetworkAvailable()) {
                    Intent i = new Intent(this, ChangePinActivity.class);
                    i.putExtra("isParent", false);
                    // Request 500 returns the new PIN under the "pin" extra, which
                    // onActivityResult stores.
                    startActivityForResult(i, 500);
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                }
                break;
            case R.id.bonus_reward:
                // Unlike profile editing, the bonus reward screen opens without a network check
                // and without waiting for a result.
                EventBus.getDefault().postSticky(this.mChildData);
                Intent bonusRewardIntent = new Intent(ChildSettingsActivity.this, BonusRewardActivity.class);
                bonusRewardIntent.putExtra("isparent", false);
                startActivity(bonusRewardIntent);
                break;
            case R.id.minute_switch:
                SwitchCompat switchCompat = (SwitchCompat) view;
                // isChecked is already the new state here. Turning the switch on needs system
                // notifications enabled; turning it off always goes on to the request. A refusal
                // undoes the toggle with setChecked(!isChecked()).
                if (switchCompat.isChecked()) {
                    if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                        sendTimeUpChangeRequest(switchCompat);
                    } else {
                        switchCompat.setChecked(!switchCompat.isChecked());
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.child_notification_on_msg));
                    }
                } else {
                    sendTimeUpChangeRequest(switchCompat);
                }
                break;
            case R.id.notif_switch:
                // Non-gold users have their touches swallowed in onTouch. This check handles
                // clicks that arrive another way, undoing the toggle without a message.
                if (!checkForGoldUser(this)) {
                    SwitchCompat deniedSwitch = (SwitchCompat) view;
                    deniedSwitch.setChecked(!deniedSwitch.isChecked());
                    return;
                }

                SwitchCompat limitSwitch = (SwitchCompat) view;
                if (limitSwitch.isChecked()) {
                    if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                        sendDailyAllowanceChangeRequest(limitSwitch);
                    } else {
                        limitSwitch.setChecked(!limitSwitch.isChecked());
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.child_notification_on_msg));
                    }
                } else {
                    sendDailyAllowanceChangeRequest(limitSwitch);
                }
                break;
        }
    }

    /**
     * With no connection the switch is flipped back and nothing is sent; otherwise the
     * NEW_NOTIF_LIMIT entry's position in the settings list picks the setting to change.
     */
    private void sendDailyAllowanceChangeRequest(SwitchCompat limitSwitch) {
        if (isNetworkAvailable()) {
            int position = returnSettingPosition(mChildData.settings, AppConstants.NEW_NOTIF_LIMIT);
            sendSettingChangeRequest(limitSwitch, limitSwitch.isChecked(), position);
        } else {
            limitSwitch.setChecked(!limitSwitch.isChecked());
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * Same flow as the notification limit, keyed on FIVE_MINUTE_CHILD.
     */
    private void sendTimeUpChangeRequest(SwitchCompat switchCompat) {
        if (isNetworkAvailable()) {
            int position = returnSettingPosition(mChildData.settings, AppConstants.FIVE_MINUTE_CHILD);
            sendSettingChangeRequest(switchCompat, switchCompat.isChecked(), position);
        } else {
            switchCompat.setChecked(!switchCompat.isChecked());
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }


    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if (action.equals(AppConstants.ACTION_SYNC_COMPLETED)) {
                    // Only ACTION_SYNC_COMPLETED is acted on; the home screen is asked to refresh
                    // so it picks up the synced data.
                    sendHomeRefreshBroadcast(ChildSettingsActivity.this);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the stored PIN and the views unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 500:
                    // Request 500 is the PIN change; the new PIN is saved in memory and in the
                    // local user table. A screen rebuilt without its child has none to update.
                    if (this.mChildData == null) break;
                    this.mChildData.pin = data.getStringExtra("pin");
                    UserHelperClass helperClass = new UserHelperClass(ChildSettingsActivity.this);
                    helperClass.updatePin(this.mChildData.id, this.mChildData.pin);
                    break;
                case 502:
                    // Refills every view from the current mChildData after the profile screen
                    // reports OK.
                    setUpViews();
                    break;
            }
        }
    }

    /**
     * The switch has already been toggled to `checked` when this runs, so every failure path puts
     * it back to !checked. A negative position means the setting key was not found in the list,
     * and nothing is sent.
     */
    private void sendSettingChangeRequest(final CompoundButton buttonView, final boolean checked, final int listPosition) {
        if (listPosition < 0) {
            buttonView.setChecked(!checked);
            return;
        }

        // The server request is keyed by the setting's id at listPosition and carries the
        // requested on/off state; a progress dialog covers the call.
        RequestApi.getInstance().editSettingRequest(false, this, checked, this.mChildData.settings.get(listPosition).id, new ApiRequestListener<JsonModels.SettingModel>() {

            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();

                showProgressDialog(ChildSettingsActivity.this);
            }

            @Override
            public void onRequestCompleted(JsonModels.SettingModel settingModel) throws Exception {
                super.onRequestCompleted(settingModel);

                hideProgressDialog();
                // The local copy is updated only after the server accepts. The server's
                // SettingModel replaces the entry at the same index, so later position lookups
                // still find it, and the status is also written to the local settings table.
                buttonView.setChecked(checked);

                ChildSettingsActivity.this.mChildData.settings.set(listPosition, settingModel);
                SettingHelper settingHelper = new SettingHelper(ChildSettingsActivity.this);
                settingHelper.updateStatus(settingModel.id, checked);
            }

            @Override
            public void onRequestError(VolleyError e) throws Exception {
                super.onRequestError(e);

                buttonView.setChecked(!checked);
                hideProgressDialog();
                // avoidError decides which errors stay silent; any others are shown as a parsed
                // message in a snackbar, after the switch has been reverted.
                if (!avoidError(e)) {
                    showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(e)));
                }
            }
        });
    }

    @Override
    public void onSwitchGold(boolean isGold) {
    }

    /**
     * Returning true consumes every touch on both switches, so their own drag and toggle handling
     * never runs and a change happens only through performClick on ACTION_UP. For non-gold users,
     * touches on the notification switch are swallowed with no click at all.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.notif_switch:
                if (!checkForGoldUser(this)) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                break;
            case R.id.minute_switch:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                break;
        }

        return true;
    }

    private void unregister() {
        // Any of these may throw if already unregistered, e.g. the second call from onDestroy
        // after onBackPressed. A screen recreated after turning keeps the child model.
        try {
            if (!isChangingConfigurations())
                EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
            EventBus.getDefault().unregister(ChildSettingsActivity.this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
