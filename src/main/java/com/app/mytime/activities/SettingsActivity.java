/*
 * Shows app settings once the parent's UserDataModel arrives as a sticky event, with a
 * parent-device switch, a sound switch and a link to manage device names. The sound switch is
 * saved only to preferences. The parent-device switch is sent to the server and kept only after a
 * successful reply, which also updates the local setting table and preferences. Touches on both
 * switches are routed so that a toggle happens only as a click when the finger lifts.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.app.mytime.Database.SettingHelper;
import com.app.mytime.R;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private JsonModels.UserDataModel mParentData;
    private SwitchCompat mParentDeviceSwitch, mSoundSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_time);

        setUpToolBar(getString(R.string.text_settings), true);

        // Registration is needed before the sticky event can be delivered; onDataReceive and
        // onDestroy undo it.
        EventBus.getDefault().register(SettingsActivity.this);

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.UserDataModel model) {
        mParentData = model;
        // Removed and unregistered after the first delivery, so the event is used only once.
        EventBus.getDefault().removeStickyEvent(JsonModels.UserDataModel.class);
        EventBus.getDefault().unregister(SettingsActivity.this);
        // With null data the switches are never wired and stay inactive.
        if (mParentData != null) {
            setUpViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still registered when no user data arrived.
        if (EventBus.getDefault().isRegistered(SettingsActivity.this))
            EventBus.getDefault().unregister(SettingsActivity.this);
    }

    private void setUpViews() {

        mParentDeviceSwitch = (SwitchCompat) findViewById(R.id.parent_switch);
        mSoundSwitch = (SwitchCompat) findViewById(R.id.sound_switch);
        findViewById(R.id.manage_device).setOnClickListener(SettingsActivity.this);
        mParentDeviceSwitch.setChecked(AppPreferences.getPreferenceInstance(SettingsActivity.this).getDeviceType());
        mSoundSwitch.setChecked(AppPreferences.getPreferenceInstance(SettingsActivity.this).getSoundEnable());

        mParentDeviceSwitch.setOnClickListener(SettingsActivity.this);
        mSoundSwitch.setOnClickListener(SettingsActivity.this);
        mSoundSwitch.setOnTouchListener(this);
        mParentDeviceSwitch.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.parent_switch:
            case R.id.sound_switch:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                break;
        }
        return true;
    }


    /**
     * toggleStatus is the state the user toggled to; the switch is set to it on success and back
     * to its opposite on any failure, and listPosition indexes mParentData.settings.
     */
    private void sendSettingChangeRequest(final CompoundButton buttonView, final boolean toggleStatus, final int listPosition) {
        // A negative position has no setting entry to send, so the toggle is undone without a
        // request.
        if (listPosition < 0) {
            buttonView.setChecked(!toggleStatus);
            return;
        }
        RequestApi.getInstance().editSettingRequest(true, SettingsActivity.this, toggleStatus,
                mParentData.settings.get(listPosition).id, new ApiRequestListener<JsonModels.SettingModel>() {
                    @Override
                    public void onRequestStarted() throws Exception {
                        super.onRequestStarted();
                        showProgressDialog(SettingsActivity.this);
                    }

                    @Override
                    public void onRequestCompleted(JsonModels.SettingModel model) throws Exception {
                        super.onRequestCompleted(model);
                        hideProgressDialog();
                        buttonView.setChecked(toggleStatus);
                        // The server's reply replaces the cached entry, so later lookups see the
                        // returned setting.
                        mParentData.settings.set(listPosition, model);

                        SettingHelper settingHelper = new SettingHelper(SettingsActivity.this);
                        settingHelper.updateStatus(model.id, toggleStatus);
                        // Only the parent switch is mirrored into preferences, which is where
                        // setUpViews reads its starting state.
                        if (buttonView.getId() == R.id.parent_switch) {
                            AppPreferences.getPreferenceInstance(SettingsActivity.this).setDeviceType(toggleStatus);
                        }

                    }

                    @Override
                    public void onRequestError(VolleyError error) throws Exception {
                        super.onRequestError(error);
                        buttonView.setChecked(!toggleStatus);
                        hideProgressDialog();
                        if (!avoidError(error))
                            showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                    }
                });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_device:
                if (isNetworkAvailable())
                    startActivity(new Intent(SettingsActivity.this, ManageDeviceName.class));
                else
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                break;

            case R.id.sound_switch:
                // Sound is stored locally only and needs no network.
                AppPreferences.getPreferenceInstance(SettingsActivity.this).setSoundEnable(mSoundSwitch.isChecked());
                break;

            case R.id.parent_switch:
                // When offline, the toggle already applied by performClick is reversed and no
                // request is sent.
                if (isNetworkAvailable()) {
                    // Passes the position returnSettingPosition finds for "2" in the cached
                    // settings; isChecked already holds the toggled state.
                    sendSettingChangeRequest((SwitchCompat) v, mParentDeviceSwitch.isChecked(), returnSettingPosition(mParentData.settings, "2"));
                } else {
                    ((SwitchCompat) v).setChecked(!mParentDeviceSwitch.isChecked());
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                }
                break;
        }

    }
}
