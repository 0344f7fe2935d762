/*
 * Builds the menu screen that toggles the gold and weekly-report settings, opens the other
 * settings screens, and runs the sign-out and uninstall flows. The user data arrives as a sticky
 * EventBus event, and the views are wired only then; before most child screens open, the same
 * object is posted again as sticky so those screens can read it. Switch changes go to the server,
 * are reverted on refusal or error, and are written to the local SettingHelper store on success.
 * Sign-out first starts DataSyncService and continues when its completion or failure broadcast
 * comes back through the local receiver, while uninstall signs out with an account-delete flag.
 */
package com.app.mytime.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.services.DataSyncService;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.FileUtils;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GlobalSettingsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ListenerClass.OnSwitchGold {

    /**
     * Both switches are looked up only in setUpViews, so they stay null until the first user data
     * event has arrived.
     */
    private SwitchCompat mGoldSwitch, mReportSwitch;
    /**
     * Set when a gold change succeeds, so that going back reports RESULT_OK to the caller once.
     */
    private boolean isDataUpdated;
    /**
     * Shared user data from the sticky event; its settings list is searched for setting positions
     * and updated in place after a successful change.
     */
    private JsonModels.UserDataModel mParentData;
    /**
     * Set just before this screen posts its own data, so that the echo delivered back to
     * onDataReceive is skipped once instead of rebuilding the views.
     */
    private boolean mIsEventBusDataFromSameScreen;
    private View mStoreItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_settings);
        setUpToolBar(getString(R.string.menu), true);
        // Registering a sticky subscriber here delivers any UserDataModel posted earlier, and that
        // delivery is what triggers setUpViews.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.ACTION_SYNC_COMPLETED);
        intentFilter.addAction(AppConstants.ACTION_SYNC_FAILED);
        // Local broadcasts only; these two actions carry the sign-out flow forward after the sync
        // started from the sign-out dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
    }

    /**
     * Receiver on broadcast receive
     */

    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        // Both outcomes lead to the server sign-out when the sync was started for sign-out, so a
        // failed sync does not stop the sign-out; a normal completed sync only sends the home
        // refresh broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case AppConstants.ACTION_SYNC_COMPLETED:
                        if (intent.getBooleanExtra("isFromSignOut", false)) {
                            sendSignOutRequest(false);
                        } else {
                            sendHomeRefreshBroadcast(GlobalSettingsActivity.this);

                        }
                        break;
                    case AppConstants.ACTION_SYNC_FAILED:
                        if(intent.getBooleanExtra("isFromSignOut", false)){
                            sendSignOutRequest(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Event Bus receiver method
     *
     * @param data
     */

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.UserDataModel data) {

        // A sticky post also reaches this activity's own subscriber, so a post made by
        // sendDataToNext comes straight back here and is dropped once.
        if (mIsEventBusDataFromSameScreen) {
            mIsEventBusDataFromSameScreen = false;
            return;
        }
        mParentData = data;
        if (data != null) {
            setUpViews();
            // Posting the received data again goes through sendDataToNext, which sets the skip
            // flag first so this handler does not loop.
            sendDataToNext();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removing the sticky event means a later instance of this screen gets no data on
            // registration until it is posted again; the catch keeps teardown from throwing.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
            EventBus.getDefault().removeStickyEvent(JsonModels.UserDataModel.class);
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Private method to define views
     */
    private void setUpViews() {
        // The switches get both click and touch listeners: onTouch turns a finger lift into
        // performClick, which toggles the switch before onClick runs, so onClick always sees the
        // already changed state.
        mGoldSwitch = findViewById(R.id.gold_slider);
        mGoldSwitch.setOnClickListener(this);
        mGoldSwitch.setOnTouchListener(this);
        mReportSwitch = findViewById(R.id.report_slider);
        mReportSwitch.setOnClickListener(this);
        mReportSwitch.setOnTouchListener(this);
        findViewById(R.id.slider_text).setOnClickListener(this);
        findViewById(R.id.report_text).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.parent).setOnClickListener(this);
        findViewById(R.id.notification).setOnClickListener(this);
        mStoreItem = findViewById(R.id.my_time_store);
        mStoreItem.setOnClickListener(this);
        findViewById(R.id.reports).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.sign_out).setOnClickListener(this);
        findViewById(R.id.uninstall_app).setOnClickListener(this);
        setViewAccordingUserType();

    }

    /**
     * Private method to gray out views according to user type
     */

    private void setViewAccordingUserType() {
        // Gold access decides the gold switch and the report text; the report switch shows on only
        // when both the stored report setting and gold access are true.
        boolean isGoldUser = AppUtils.isGoldAccessible(this);
        mGoldSwitch.setChecked(isGoldUser);
        // REPORT_WEEKLY is the report setting used throughout this screen; GOLD_SLIDER_SETTING is
        // used for the gold switch.
        boolean isReportEnabled = new SettingHelper(this).getUserSettingOfType(AppPreferences.getPreferenceInstance(this).getUserId(), AppConstants.REPORT_WEEKLY);
        mReportSwitch.setChecked(isReportEnabled && isGoldUser);
        // The gold text uses AppUtils.isGoldUser, a separate check from the isGoldAccessible
        // result used for the other views.
        greyedOutView((TextView) findViewById(R.id.slider_text), AppUtils.isGoldUser(this));
        greyedOutView((TextView) findViewById(R.id.report_text), isGoldUser);
        // Equivalent to getIsReportSubsAvailable() || isGoldUser; for example, a report
        // subscription without gold access still keeps the reports item active.
        boolean isReportSubsAvailable = AppPreferences.getPreferenceInstance(this).getIsReportSubsAvailable() ? true : isGoldUser;
        greyedOutView((TextView) findViewById(R.id.reports), isReportSubsAvailable);
    }

    /**
     * The switches have already toggled when their branch runs, so each refusal path flips the
     * switch back to its earlier state.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            // Example: the switch was off, a tap turns it on, there is no network, and
            // setChecked(!true) restores off. Only a passing check with network opens the
            // confirmation dialog.
            case R.id.gold_slider:
                if (checkForGoldSubscriptionUser()) {
                    if (isNetworkAvailable()) {
                        showGoldSliderChangeDialog((SwitchCompat) v);
                    } else {
                        ((SwitchCompat) v).setChecked(!mGoldSwitch.isChecked());
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                    }
                } else {
                    ((SwitchCompat) v).setChecked(!mGoldSwitch.isChecked());
                }
                break;
            case R.id.report_slider:
                // The switch's new state is sent as the requested status for the setting of type
                // REPORT_WEEKLY.
                if (checkForGoldUser(this)) {
                    if (isNetworkAvailable()) {
                        // A negative position from the lookup makes sendSettingChangeRequest
                        // revert the switch without sending any request.
                        sendSettingChangeRequest((SwitchCompat) v, mReportSwitch.isChecked(),
                                returnSettingPosition(mParentData.settings, AppConstants.REPORT_WEEKLY));
                    } else {
                        ((SwitchCompat) v).setChecked(!mReportSwitch.isChecked());
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                    }
                } else {
                    ((SwitchCompat) v).setChecked(!mReportSwitch.isChecked());

                }
                break;
            case R.id.reports:
                // Most navigation items post the shared data first so the next screen can pick it
                // up as a sticky event.
                sendDataToNext();
                // The data is posted even when neither condition holds and no screen opens.
                if (AppPreferences.getPreferenceInstance(this).getIsReportSubsAvailable() ||
                        checkForGoldUser(this))
                    startActivity(new Intent(this, ReportActivity.class));
                break;
            case R.id.setting:
                sendDataToNext();
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.slider_text:
                // Each label forwards to its switch's performClick, which toggles the switch and
                // then runs that switch's branch of onClick.
                mGoldSwitch.performClick();
                break;
            case R.id.report_text:
                mReportSwitch.performClick();
                break;
            case R.id.parent:
                sendDataToNext();
                startActivity(new Intent(this, ParentActivity.class));
                break;
            case R.id.notification:
                sendDataToNext();
                // Opened for a result so that onActivityResult can recompute the views when it
                // returns RESULT_OK.
                startActivityForResult(new Intent(this, NotificationActivity.class), AppConstants.REQUEST_CODE_NOTIFICATION);
                break;
            case R.id.help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.my_time_store:
                sendDataToNext();
                // All arguments are read from AppPreferences at the moment of the click.
                if (isNetworkAvailable())
                    startSubscription(AppPreferences.getPreferenceInstance(this).getIsPaidSubscription(),
                            AppPreferences.getPreferenceInstance(this).getExpireDateTime(), "", true,
                            false, AppPreferences.getPreferenceInstance(this).getParenEmail(),
                            AppPreferences.getPreferenceInstance(this).getAuthToken());
                else
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                break;
            case R.id.sign_out:
                // Network is checked before the confirmation dialog, and the server sign-out
                // checks it again after the sync.
                if (isNetworkAvailable()) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissIconDialog();
                            // Sync data first; sign out follows from the sync broadcast
                            if (!AppUtils.checkSyncIsRunning(GlobalSettingsActivity.this)) {
                                showSecondProgressDialog(GlobalSettingsActivity.this);
                                Intent intent = new Intent(GlobalSettingsActivity.this, DataSyncService.class);
                                intent.putExtra("isFromSignOut", true);
                                AppUtils.startSyncService(GlobalSettingsActivity.this, intent);
                            } else
                                FileUtils.writeToFile("Sign out :: " , "Already sync in progress :: " , AppConstants.LOGS_FILE_NAME);
                        }
                    };
                    showIconAlertDialog(this, getString(R.string.sign_out_msg), listener, getString(R.string.ok),
                            getString(R.string.cancel), null, R.drawable.alert);
                } else
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.uninstall_app:
                showUninstallDialog();
                break;
            default:
                break;
        }
    }



    /**
     * Private method to send Sign out Request request to server
     */
    private void sendSignOutRequest(final boolean isFromUninstall) {
        // When called from the uninstall flow, exitFromTheApp receives a bundle with
        // KEY_INTENT_IS_FROM_ACCOUNT_DELETE set to true; otherwise it receives null.
        if (isNetworkAvailable()) {
            // The second progress dialog, shown before the sign-out sync started, is hidden on
            // success, on error and when there is no network.
            RequestApi.getInstance().sendSignOutRequest(this, new ApiRequestListener<Empty>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                }

                @Override
                public void onRequestCompleted(Empty response) throws Exception {
                    super.onRequestCompleted(response);
                    hideSecondProgressDialog();
                    Bundle bundle = null;
                    // Only the uninstall path passes a bundle; the plain sign-out passes null.
                    if(isFromUninstall){
                        bundle = new Bundle();
                        bundle.putBoolean(AppConstants.KEY_INTENT_IS_FROM_ACCOUNT_DELETE , true);
                    }
                    AppUtils.exitFromTheApp(GlobalSettingsActivity.this , bundle);
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideSecondProgressDialog();
                    // Errors for which avoidError returns true show no message.
                    if (!avoidError(error)) {
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                    }
                }
            });
        } else {
            hideSecondProgressDialog();
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both of these screens can change gold access or settings, so the switches and greyed
        // views are recomputed from stored values.
        if (resultCode == RESULT_OK && (requestCode == AppConstants.REQUEST_CODE_SUBSCRIPTION || requestCode == AppConstants.REQUEST_CODE_NOTIFICATION))
            setViewAccordingUserType();
    }

    /**
     * Returning true consumes every touch on the switches, so their own tap and drag handling
     * never runs; only a finger lift acts, as a single performClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.gold_slider:
            case R.id.report_slider:
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Private method to send setting request to server
     *
     * @param viewInstance swithcCompat instance
     * @param status       boolean
     */

    private void sendSettingChangeRequest(final CompoundButton viewInstance, final boolean status, final int listPosition) {
        // A negative position means no matching setting entry, so the switch is set back to the
        // opposite of the requested status and nothing is sent.
        if (listPosition < 0) {
            viewInstance.setChecked(!status);
            return;
        }
        // The request carries the id of the setting at listPosition; the progress dialog appears
        // when the request starts.
        RequestApi.getInstance().editSettingRequest(true, this, status, mParentData.settings.get(listPosition).id, new ApiRequestListener<JsonModels.SettingModel>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
                showProgressDialog(GlobalSettingsActivity.this);
            }

            @Override
            public void onRequestCompleted(JsonModels.SettingModel response) throws Exception {
                super.onRequestCompleted(response);
                // On success the switch keeps the requested status, the list entry is replaced by
                // the server's setting, and the status is stored locally under the response id.
                viewInstance.setChecked(status);
                mParentData.settings.set(listPosition, response);
                new SettingHelper(GlobalSettingsActivity.this).updateStatus(response.id, status);
                // A gold change also stores the same status for the weekly-report setting, so
                // turning gold off turns the report setting off locally too; this path ends with
                // setDelay rather than hideProgressDialog.
                if (viewInstance.getId() == R.id.gold_slider) {
                    isDataUpdated = true;
                    int reportPosition = returnSettingPosition(mParentData.settings, AppConstants.REPORT_WEEKLY);
                    new SettingHelper(GlobalSettingsActivity.this).updateStatus(mParentData.settings.get(reportPosition).id, status);
                    setViewAccordingUserType();
                    setDelay();
                } else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onRequestError(VolleyError error) throws Exception {
                super.onRequestError(error);
                // On error the switch goes back to its state before the tap.
                viewInstance.setChecked(!status);
                hideProgressDialog();
                if (!avoidError(error)) {
                    showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                }
            }
        });
    }

    /**
     * Private method to show Gold Alert Dialog
     */
    private void showGoldSliderChangeDialog(final SwitchCompat view) {
        // The dialog opens after the switch has toggled, so mGoldSwitch.isChecked() is the new
        // state: confirm sends it as the requested status, and cancel flips the switch back.
        View.OnClickListener onConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSubscriptionDialog();
                if (isNetworkAvailable())
                    sendSettingChangeRequest(view, mGoldSwitch.isChecked(), returnSettingPosition(mParentData.settings, AppConstants.GOLD_SLIDER_SETTING));
                else {
                    view.setChecked(!mGoldSwitch.isChecked());
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                }
            }
        };
        View.OnClickListener onCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSubscriptionDialog();
                view.setChecked(!mGoldSwitch.isChecked());
            }
        };

        // The dialog receives the new gold state to choose its message.
        showSubscriptionIconAlertDialog(this, mGoldSwitch.isChecked(), onConfirmListener, getString(R.string.ok),
                getString(R.string.cancel), onCancelListener, R.drawable.question_dialog);

    }


    @Override
    public void onBackPressed() {

        // The flag is cleared so that RESULT_OK is set only once per change.
        if (isDataUpdated) {
            isDataUpdated = false;
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * The status argument is ignored; the views are recomputed from stored gold access.
     */
    @Override
    public void onSwitchGold(boolean status) {
        setViewAccordingUserType();
    }

    /**
     * Method to send user setting, parent and child data to the next screen
     */
    public void sendDataToNext() {

        // The flag must be set before posting, because EventBus also delivers this sticky post to
        // this registered subscriber.
        mIsEventBusDataFromSameScreen = true;
        EventBus.getDefault().postSticky(mParentData);

    }

    /**
     * Private method to sign out and call uninstall
     */
    private void signOutAndUninstall(){
        if(isNetworkAvailable()){
            // Signs out with the uninstall flag, so exitFromTheApp receives the account-delete
            // bundle.
            sendSignOutRequest(true);
        }else{
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }

    }

    /**
     * Private method to check for uninstall
     */

    private void checkForUninstall(){
        if(isNetworkAvailable()){
            // While device admin is active, it must first be deactivated through the confirmation
            // dialog before signing out.
            if(AppUtils.isDeviceAdminActive(this)){
                showDeviceAdminDialog();

            }else{
                signOutAndUninstall();
            }

        }else{
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }

    }

    /**
     * Private method to show device admin dialog
     */
    private void showDeviceAdminDialog(){
        // Confirm deactivates device admin and then signs out for uninstall; cancel only closes
        // the dialog.
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();
                AppUtils.deactivateDeviceAdmin(GlobalSettingsActivity.this);
                signOutAndUninstall();
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();

            }
        };

        showIconAlertDialog(this, getString(R.string.deactivate_admin_popup_msg), confirmListener,
                getString(R.string.deactivate), getString(R.string.cancel), cancelListener
                , R.drawable.alert);
    }

    /**
     * Private method to show uninstall dialog
     */
    private void showUninstallDialog(){
        // Network is checked here and again at each later step, because a dialog waits for the
        // user in between.
        if(isNetworkAvailable()){
            View.OnClickListener onConfirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIconDialog();
                    checkForUninstall();

                }
            };

            View.OnClickListener cancelListener  = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIconDialog();

                }
            };
            showIconAlertDialog(this, getString(R.string.uninstall_confirmation), onConfirmListener,
                    getString(R.string.ok), getString(R.string.cancel), cancelListener, R.drawable.info_dialog);

        }else{
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }

    }
}
