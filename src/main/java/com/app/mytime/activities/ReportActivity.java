package com.app.mytime.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.app.mytime.Database.SettingHelper;
import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This activity lets the parent request the usage report email and toggle the weekly usage
 * report setting.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{

    /**
     * A variable of {@link Boolean} data type indicating whether weekly usage report is
     * purchased by the parent or not.
     */
    private Boolean mIsAndroidReportAvailable;

    /**
     * A variable of {@link Boolean} data type indicating whether there are only android devices
     * connected to the parent's account or not.
     */
    private Boolean mIsAndroidUserOnly;

    /**
     * A link of type {@link TextView} to show the purchase link where user can make the
     * weekly report purchase.
     */
    private TextView mReportPurchaseLink;

    /**
     * A button of {@link SwitchCompat} for weekly usage report.
     */
    private SwitchCompat mWeeklySwitch;

    /**
     * A variable of {@link JsonModels.UserDataModel} data type to hold the parent's profile
     * details fetched from the server.
     */
    private JsonModels.UserDataModel mParentData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setUpToolBar(getString(R.string.reports),true);
        // Registering delivers the sticky UserDataModel straight away, on the main thread, through
        // onDataReceive.
        EventBus.getDefault().register(this);
    }


    /**
     * this method receives the parent's profile data from the previous class.
     *
     * @param data holds parent's profile data fetched from the server.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.UserDataModel data)
    {
        mParentData = data;
        // The sticky event is removed and the subscriber unregistered, so the profile is taken
        // only once. If it is null, the views are never wired up.
        EventBus.getDefault().removeStickyEvent(JsonModels.UserDataModel.class);
        EventBus.getDefault().unregister(this);
        if (mParentData != null) setUpViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Still registered when no profile arrived.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }



    /**
     * This method is finding and setting up the views, applying click listeners on the buttons.
     */
    private void setUpViews()
    {
        findViewById(R.id.report).setOnClickListener(this);
        mReportPurchaseLink = findViewById(R.id.report_link);
        mWeeklySwitch = findViewById(R.id.usage_weekly_switch);
        mWeeklySwitch.setOnClickListener(this);

        // Touches reach the switch only through onTouch, which turns a finished tap into a click.
        mWeeklySwitch.setOnTouchListener(this);
        setData();
    }


    /**
     * this method fetches the setting status of the "Weekly Usage Report" from the database.
     */
    private void setData()
    {
        SettingHelper settingHelper = new SettingHelper(this);

        //Status of children's weekly usage report setting
        boolean reportRequest = settingHelper.getUserSettingOfType(AppPreferences.getPreferenceInstance(ReportActivity.this).getUserId(), AppConstants.REPORT_WEEKLY);

        mIsAndroidReportAvailable = AppUtils.checkForReportSubscription(ReportActivity.this);

        // Setting type "5" is also the key checkForSliderChange looks up in the profile settings,
        // so both places must use the same value.
        mWeeklySwitch.setChecked(reportRequest);
    }



    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.report:
                sendReportToParent();
                break;

            // CompoundButton.performClick toggles the switch before this listener runs, so
            // isChecked() already holds the new state.
            case R.id.usage_weekly_switch:
                // When offline, the toggle is flipped back to the state it had before the tap.
                if (isNetworkAvailable())
                {
                    checkForSliderChange((SwitchCompat) view);
                }
                else
                {
                    ((SwitchCompat) view).setChecked(!mWeeklySwitch.isChecked());
                    showSnackBar(findViewById(R.id.root_view),getString(R.string.network_error));
                }
                break;
        }
    }


    /**
     * whenever the user changes the status of the setting toggles this method checks from which
     * setting toggle request is received and then calls the required method.
     *
     * @param buttonView the view on which the click event is received.
     */
    private void checkForSliderChange(CompoundButton buttonView)
    {
        // Sends the new state together with the index of setting "5" in mParentData.settings.
        sendSettingChangeRequest(buttonView,mWeeklySwitch.isChecked(),returnSettingPosition(mParentData.settings, AppConstants.REPORT_WEEKLY));
    }


    /**
     * This method sends the request to change the setting to the server.
     *
     * @param buttonView The setting toggle whose status has been changes by the user.
     * @param status     The status of the setting toggle selected by the user.
     * @param listPosition The position in the list of the setting whose status is changed
     */
    private void sendSettingChangeRequest(final CompoundButton buttonView, final boolean status, final int listPosition)
    {
        // A negative position means the setting was not found in the list. The toggle is then
        // reverted and no request is sent.
        if (listPosition >= 0)
        {
            RequestApi.getInstance().editSettingRequest(true, ReportActivity.this, status, mParentData.settings.get(listPosition).id, new ApiRequestListener<JsonModels.SettingModel>()
            {
                @Override
                public void onRequestStarted() throws Exception
                {
                    super.onRequestStarted();
                    showProgressDialog(ReportActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.SettingModel data) throws Exception
                {
                    super.onRequestCompleted(data);
                    hideProgressDialog();


                    // Leaves the switch in the state the server accepted.
                    buttonView.setChecked(status);

                    // The server's copy replaces the cached entry at the same index. The local
                    // database gets the new status so that setData shows it next time.
                    mParentData.settings.set(listPosition,data);

                    SettingHelper settingHelper = new SettingHelper(ReportActivity.this);

                    settingHelper.updateStatus(data.id, status);

                }

                @Override
                public void onRequestError(VolleyError error) throws Exception
                {
                    super.onRequestError(error);
                    // On failure the switch goes back to the state it had before the tap.
                    buttonView.setChecked(!status);
                    hideProgressDialog();
                    if (!avoidError(error)) showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                }
            });
        }
        else
        {
            buttonView.setChecked(!status);
        }
    }


    /**
     * This method sends the request for sending the weekly usage report email to the parent.
     */
    private void sendReportToParent()
    {
        if (isNetworkAvailable())
        {
            // The server sends the report email; success only shows a confirmation message.
            RequestApi.getInstance().sendReportRequest(ReportActivity.this, new ApiRequestListener<Empty>()
            {
                @Override
                public void onRequestStarted() throws Exception
                {
                    super.onRequestStarted();
                    showProgressDialog(ReportActivity.this);
                }

                @Override
                public void onRequestCompleted(Empty data) throws Exception
                {
                    super.onRequestCompleted(data);
                    hideProgressDialog();
                    showSnackBar(findViewById(R.id.root_view),getString(R.string.report_success));
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception
                {
                    super.onRequestError(error);
                    hideProgressDialog();
                    if (!avoidError(error)) showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                }
            });
        }
        else
        {
            showSnackBar(findViewById(R.id.root_view),getString(R.string.network_error));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (v.getId() == R.id.usage_weekly_switch && event.getAction() == MotionEvent.ACTION_UP)
        {
            v.performClick();
        }
        // Every touch is consumed, so the switch never toggles itself on a drag or press. Only
        // ACTION_UP reaches onClick, through performClick.
        return true;
    }


    /**
     * This method shows the weekly usage report purchase dialog; tapping OK reverts the toggle.
     */
    private void showReportPurchaseDialog(final CompoundButton btn)
    {
        View.OnClickListener positiveClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissIconDialog();
                btn.setChecked(!btn.isChecked());
            }
        };
        showIconAlertDialog(
                ReportActivity.this,
                String.format(getString(R.string.report_dialog_msg), AppPreferences.getPreferenceInstance(ReportActivity.this).getParentFirstName()),
                positiveClick,getString(R.string.ok),
                null,null,
                R.drawable.info_dialog);
    }
}
