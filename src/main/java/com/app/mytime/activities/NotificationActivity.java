package com.app.mytime.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.VolleyError;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The parent's notification settings, read from the sticky UserDataModel: week finalize reminder
 * ("3"), five-minute alert ("4") and email ("8"). Returns RESULT_OK once a setting changed.
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AppConstants {

    private static final int[] SWITCHES = {R.id.finalize_switch, R.id.five_minute_switch, R.id.email_switch};
    private static final String[] TYPES = {FINALIZE_WEEK_PARENT, FIVE_MINUTE_PARENT, EMAIL_SETTING};
    private JsonModels.UserDataModel mParentData;
    private boolean isDataUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setUpToolBar(getString(R.string.notification_settings), true);
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.UserDataModel data) {
        mParentData = data;
        EventBus.getDefault().removeStickyEvent(JsonModels.UserDataModel.class);
        EventBus.getDefault().unregister(this);
        if (mParentData == null)
            return;
        for (int i = 0; i < SWITCHES.length; i++) {
            SwitchCompat switchCompat = findViewById(SWITCHES[i]);
            switchCompat.setChecked(returnSettingStatus(mParentData.settings, TYPES[i]));
            switchCompat.setOnClickListener(this);
            switchCompat.setOnTouchListener(this);
        }
    }

    // Touches only click on ACTION_UP, so a switch never toggles by drag without a request.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            v.performClick();
        return true;
    }

    // The switch already shows the requested state; it flips back unless the server accepts it.
    @Override
    public void onClick(View v) {
        SwitchCompat switchCompat = (SwitchCompat) v;
        if (!isNetworkAvailable()) {
            switchCompat.setChecked(!switchCompat.isChecked());
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        } else if (switchCompat.isChecked() && v.getId() != R.id.email_switch && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            AppUtils.showNotificationOnDialog(this, switchCompat);
        } else {
            int index = v.getId() == R.id.finalize_switch ? 0 : v.getId() == R.id.five_minute_switch ? 1 : 2;
            sendSettingChangeRequest(switchCompat, switchCompat.isChecked(), returnSettingPosition(mParentData.settings, TYPES[index]));
        }
    }

    private void sendSettingChangeRequest(final SwitchCompat switchCompat, final boolean status, final int listPosition) {
        if (listPosition < 0) {
            switchCompat.setChecked(!status);
            return;
        }
        RequestApi.getInstance().editSettingRequest(true, this, status, mParentData.settings.get(listPosition).id, new ApiRequestListener<JsonModels.SettingModel>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
                showProgressDialog(NotificationActivity.this);
            }

            @Override
            public void onRequestCompleted(JsonModels.SettingModel response) throws Exception {
                super.onRequestCompleted(response);
                hideProgressDialog();
                switchCompat.setChecked(status);
                mParentData.settings.set(listPosition, response);
                new SettingHelper(NotificationActivity.this).updateStatus(response.id, status);
                isDataUpdated = true;
            }

            @Override
            public void onRequestError(VolleyError error) throws Exception {
                super.onRequestError(error);
                switchCompat.setChecked(!status);
                hideProgressDialog();
                if (!avoidError(error))
                    showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isDataUpdated)
            setResult(RESULT_OK);
        super.onBackPressed();
    }
}
