/*
 * Lets a parent pick an amount of extra time for one child, send it to the server and store the
 * returned day allowance locally. The child arrives as a sticky EventBus event. After the card
 * view is laid out, the parent's full data is fetched and the child list is built. setUpViews then
 * wires a pager of child fragments and a device list topped by a header view. Paging switches
 * mChildData and reloads its devices and remaining time. A picked time sets mTempUpdatedTime and
 * mIsUpdated. Confirm or back then runs checks in a fixed order (enabled, network, day limit,
 * usage window, restriction) before the request.
 */
package com.app.mytime.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.FetchParentChild;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.R;
import com.app.mytime.adapters.ChildFragmentAdapter;
import com.app.mytime.adapters.DeviceListAdapter;
import com.app.mytime.data.AppConstants;
import com.app.mytime.fragments.ViewPagerFragment;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddTimeActivity extends BaseActivity implements View.OnClickListener, ViewPagerFragment.OnRestrictUsage {

    /**
     * mChildData is the child every check and request acts on, and it changes with the pager;
     * mChildModel is one blank instance inserted at both ends of mChildList.
     */
    private JsonModels.childModel mChildData, mChildModel = new JsonModels.childModel();
    private JsonModels.UserDataModel mParentData;
    private TextView mTimeText;
    private ViewPager mViewpager;
    /**
     * Last remaining-time value reported to getRemainingTime; resetToOriginalTime and
     * showTimePicker turn it back into a clock time.
     */
    private long mRemainingTime;
    ChildFragmentAdapter mChildFragmentAdapter;
    /**
     * Pager position p shows mChildList index p + 1, because index 0 holds the leading blank
     * entry; onPageSelected, getCurrentPosition and blurFragments all rely on this offset.
     */
    private ArrayList<JsonModels.childModel> mChildList = new ArrayList<>();
    private DeviceListAdapter mDeviceAdapter;
    private JsonModels.DevicesLogged mChildLoggedDevices;
    /**
     * Replaced as a whole by each getLoggedDevices response; getChildLoggedDevices picks the
     * current child's entry from it.
     */
    private ArrayList<JsonModels.DevicesLogged> mDevicesLogged = new ArrayList<>();
    /**
     * Inflated in onCreate but only attached as the list header in setUpViews; it holds the pager,
     * the duration text and the buttons.
     */
    private View mHeaderView;
    private ListView mDeviceLogged;
    /**
     * True only after the time picker sets a value; setUpData, resetToOriginalTime and saveData
     * clear it. It gates the confirm button and the save prompt on back.
     */
    private boolean mIsUpdated;
    /**
     * Pending amount to add, as TimeUtils.getSeconds of the picked hour and minute;
     * getRemainingTime also overwrites it with the current remaining value.
     */
    private long mTempUpdatedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time);
        setUpToolBar(getString(R.string.add_time), true);
        mDeviceLogged =  findViewById(R.id.child_device);
        // Inflated against the list so its layout params fit a list row, but not attached, since
        // addHeaderView attaches it later.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_add_time,
                mDeviceLogged, false);
        // Because onDataReceive is sticky, an event already posted before this call is delivered
        // right away on registration.
        EventBus.getDefault().register(this);
    }

    /**
     * Handles the child only once: the sticky event is removed and the activity unregisters, so
     * later postings are ignored. Header sizing needs the card's measured height, so it runs in a
     * posted runnable, and the parent data fetch runs after it. The device fetch starts at once,
     * so devices may arrive before any adapter exists.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.childModel childModel) {
        mChildData = childModel;
        EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
        EventBus.getDefault().unregister(this);
        if (mChildData != null){
            final LinearLayout topView = mHeaderView.findViewById(R.id.top_view);
            final CardView cardView = findViewById(R.id.card_view);
            cardView.post(new Runnable() {
                @Override
                public void run() {
                    // Keeps the width and sets the height to a third of the card, e.g. a 900 px
                    // card gives a 300 px top view.
                    topView.setLayoutParams(new LinearLayout.LayoutParams
                            (topView.getLayoutParams().width, cardView.getMeasuredHeight() / 3));
                    fetchParentChildData();
                }
            });
            getLoggedDevices();
        }
    }

    /**
     * Loads the parent's complete data asynchronously; everything after it happens in the
     * completion callback, which ends in setUpViews.
     */
    public void fetchParentChildData() {
        FetchParentChild fetchParentChild = new FetchParentChild(this);
        fetchParentChild.setOnDataCompleteListener(new ListenerClass.onDataCompleteListener() {
            @Override
            public void onDataComplete(String tag, Object data) {
                mParentData = (JsonModels.UserDataModel) data;
                for (int i = 0; i < mParentData.children.size(); i++) {
                    // Swaps mChildData for the parent data's instance with the same id (case
                    // ignored), so later edits to its daily_allowance change the object held in
                    // mChildList. Every child is appended in order, e.g. children A, B, C become
                    // [blank, A, B, C, blank] after the two inserts below.
                    if (mChildData.id.equalsIgnoreCase(mParentData.children.get(i).id)) {
                        mChildData = mParentData.children.get(i);
                    }
                    mChildList.add(mParentData.children.get(i));
                }
                // Empty placeholder pages at both ends of the pager
                mChildList.add(0, mChildModel);
                mChildList.add(mChildModel);
                // Runs only once the list is complete, because the pager adapter is built from it.
                setUpViews();
            }
        });
        fetchParentChild.getUserCompleteData();
    }

    /**
     * Called after a successful save to redraw the pages and re-apply the highlight to
     * mChildData's page.
     */
    public void notifyAdapter() {
        mChildFragmentAdapter.notifyDataSetChanged();
        blurFragments(getCurrentPosition(mChildData.id));
    }

    /**
     * Runs when the devices response arrives and on every page change, so the list follows
     * mChildData.
     */
    public void getChildLoggedDevices() {
        // A child with no device entry shows an empty list, not the previous child's devices.
        mChildLoggedDevices = null;
        for (JsonModels.DevicesLogged loggedDevice : mDevicesLogged) {
            // The first device entry for this child wins.
            if (mChildData.id.equals(loggedDevice.child)) {
                mChildLoggedDevices = loggedDevice;
                break;
            }
        }
        // Before setUpViews there is no adapter; setUpViews creates it with the entry picked here.
        if (mDeviceAdapter != null)
            mDeviceAdapter.setList(mChildLoggedDevices);
    }

    /**
     * After a save, clears is_add_time_applied on each device and re-lists the entry. is_add_time
     * is set inside the loop, so it changes only when the device list is non-empty.
     */
    private void notifyDeviceAdapter() {
        if (mDeviceAdapter != null) {
            if (mChildLoggedDevices != null && mChildLoggedDevices.devices != null) {
                for (int i = 0; i < mChildLoggedDevices.devices.size(); i++) {
                    mChildLoggedDevices.devices.get(i).is_add_time_applied = false;
                    mChildLoggedDevices.is_add_time = true;
                }
            }
            mDeviceAdapter.setList(mChildLoggedDevices);
        }
    }

    private void setUpViews() {
        mHeaderView.findViewById(R.id.confirm_btn).setOnClickListener(this);
        mTimeText = mHeaderView.findViewById(R.id.duration_text);
        mViewpager = mHeaderView.findViewById(R.id.view_pager);
        mTimeText.setOnClickListener(this);
        mHeaderView.findViewById(R.id.logged_devices).setOnClickListener(this);
        // mChildList still contains both blank entries, so the pager has two more pages than there
        // are children.
        mChildFragmentAdapter = new ChildFragmentAdapter(getSupportFragmentManager(), mChildList, this, true);
        mViewpager.setClipToPadding(false);
        mViewpager.setAdapter(mChildFragmentAdapter);
        // Built with whatever entry getChildLoggedDevices has picked so far; that is null if the
        // devices response has not arrived yet.
        mDeviceAdapter = new DeviceListAdapter(this, mChildLoggedDevices, true);
        // The header is added before setAdapter, the order ListView required before API 19.
        mDeviceLogged.addHeaderView(mHeaderView);
        mDeviceLogged.setAdapter(mDeviceAdapter);
        // Posts a second adapter refresh to the next main-loop pass, after the pager setup done in
        // this method.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mChildFragmentAdapter != null) {
                    mChildFragmentAdapter.notifyDataSetChanged();
                }
            }
        });
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 reads index 1, the first real child. If the entry has no id,
                // mChildData stays the previous child, and setUpData below then moves the pager
                // back to that child's page.
                if (mChildList.get(position + 1).id != null) {
                    mChildData = mChildList.get(position + 1);
                }
                blurFragments(position);
                getChildLoggedDevices();
                setUpData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Initial pass for the child that came with the event: fills the time text and moves the
        // pager to its page.
        setUpData();
        blurFragments(getCurrentPosition(mChildData.id));
        findViewById(R.id.card_view).setVisibility(View.VISIBLE);
    }

    /**
     * Turns a child id into a pager position (list index minus one); e.g. a child at index 2 is
     * position 1. An id not in the list gives 0, the first real child's page. id must be non-null,
     * as equals is called on it.
     */
    public int getCurrentPosition(String id) {
        for (int i = 0; i < mChildList.size(); i++) {
            if (id.equals(mChildList.get(i).id)) {
                return i - 1;
            }
        }
        return 0;
    }

    /**
     * Walks every fragment the manager holds and casts each one to ViewPagerFragment. The fragment
     * whose getPosition equals position + 1 gets full alpha and its cancel listener enabled; every
     * other one gets half alpha and the listener disabled. E.g. position 1 highlights the fragment
     * reporting 2.
     */
    public void blurFragments(int position) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment.getView() != null) {
                    // Fragments without a view are skipped, so pages not yet created keep whatever
                    // alpha they have.
                    fragment.getView().setAlpha((position + 1) == ((ViewPagerFragment) fragment).getPosition() ? 1.0f : 0.5f);
                    if ((position + 1) == ((ViewPagerFragment) fragment).getPosition()) {
                        ((ViewPagerFragment) fragment).setCancelListener(true);
                    } else {
                        ((ViewPagerFragment) fragment).setCancelListener(false);
                    }
                }
            }
        }
    }

    /**
     * Drops any pending pick before showing a child, so a time chosen for one child is not carried
     * over to another. It needs mTimeText and mViewpager from setUpViews.
     */
    public void setUpData() {
        mIsUpdated = false;
        mTempUpdatedTime = 0;
        if (mChildData == null) {
            return;
        }
        // calculateRemainingTime writes into mTimeText; getRemainingTime, overridden below, stores
        // the value it reports.
        setTimeLeft();
        mTimeText.setOnClickListener(this);
        mViewpager.setCurrentItem(getCurrentPosition(mChildData.id));
    }


    private void setTimeLeft() {
        calculateRemainingTime(mChildData, mTimeText, null, true);
    }

    @Override
    protected void getRemainingTime(long remainingTime) {
        // Setting mTempUpdatedTime to the remaining value makes the pending amount start equal to
        // what is shown until the picker changes it.
        super.getRemainingTime(remainingTime);
        mRemainingTime = remainingTime;
        mTempUpdatedTime = mRemainingTime;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                // Without a new pick, only a hint is shown and no request is made.
                if (mIsUpdated) {
                    checkValidationForAddTime(false);
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.add_time_changes));
                }
                break;
            case R.id.duration_text:
                // The picker opens only for a child with is_mytime_enabled;
                // checkValidationForAddTime repeats the check before sending.
                if (mChildData.is_mytime_enabled) {
                    showTimePicker();
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.add_time_error_msg));
                }
                break;
            case R.id.logged_devices:
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissIconDialog();
                    }
                };
                // Info dialog naming the child; its only button closes it.
                showIconAlertDialog(this, String.format(getString(R.string.poor_connectvity),
                        formatChildName(mChildData.first_name)), clickListener,
                        getString(R.string.ok), null, null, R.drawable.info_dialog);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own message. A failed
     * usage-window check asks for confirmation, and OK still sends. isBackPressed is passed
     * through so a successful save from the back prompt closes the screen.
     */
    private void checkValidationForAddTime(final boolean isBackPressed) {
        if (mChildData.is_mytime_enabled) {
            if (isNetworkAvailable()) {
                if (checkAvailableTime(mTempUpdatedTime)) {
                    if (checkAddedTimeInsideUsageWindow()) {
                        addTimeToUser(isBackPressed);
                    } else {
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissIconDialog();
                                addTimeToUser(isBackPressed);
                            }
                        };
                        showIconAlertDialog(this, String.format(getString(R.string.outside_window_msg),
                                mChildData.first_name), clickListener, getString(R.string.ok),
                                getString(R.string.cancel), null, R.drawable.alert);
                    }
                } else {
                    showAvailableTimeError();
                }
            } else {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            }
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.add_time_error_msg));
        }
    }

    /**
     * Finds today's daily_allowance entry; with several matches the last one wins, and with none
     * the check passes. The window runs from start_time (restrictionEndSeconds) to end_time
     * (restrictionStartSeconds). Before the start, the whole window length is available. Inside
     * it, the time until end_time is available. At or after end_time, or exactly at start_time, it
     * fails. E.g. start 28800, end 72000 and now 64800 leave 7200, so adding 10800 fails.
     */
    private boolean checkAddedTimeInsideUsageWindow() {
        JsonModels.DailyTimeLogModel dailyTimeLog = null;
        ArrayList<JsonModels.DailyTimeLogModel> dailyTimeLogs = mChildData.daily_allowance;
        int dayNumber = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < dailyTimeLogs.size(); i++) {
            if (dailyTimeLogs.get(i).day == dayNumber) {
                dailyTimeLog = dailyTimeLogs.get(i);
            }
        }
        if (dailyTimeLog == null) {
            return true;
        }
        String startTime = dailyTimeLog.start_time;
        String endTime = dailyTimeLog.end_time;
        long timeRemaining;
        Date restrictionStartDate = TimeUtils.getDateTime(endTime);
        Date restrictionEndDate = TimeUtils.getDateTime(startTime);
        Calendar devicTime = Calendar.getInstance();
        long deviceSecondsFromMidNight = TimeUtils.getSeconds(devicTime);
        devicTime.setTime(restrictionEndDate);
        long restrictionEndSeconds = TimeUtils.getSeconds(devicTime);
        devicTime.setTime(restrictionStartDate);
        long restrictionStartSeconds = TimeUtils.getSeconds(devicTime);
        if (deviceSecondsFromMidNight < restrictionEndSeconds) {
            timeRemaining = restrictionStartSeconds - restrictionEndSeconds;
        } else if (restrictionEndSeconds < deviceSecondsFromMidNight
                && restrictionStartSeconds > deviceSecondsFromMidNight) {
            timeRemaining = restrictionStartSeconds - deviceSecondsFromMidNight;
        } else {
            return false;
        }

        // mTempUpdatedTime is compared in the same TimeUtils.getSeconds units as the window
        // bounds.
        return timeRemaining >= mTempUpdatedTime;
    }

    /**
     * Picks the message with the same branches as checkAvailableTime, so the text matches the
     * reason the check failed. Without an entry for today, the generic message is shown. An empty
     * unlock_at counts as the current time.
     */
    private void showAvailableTimeError() {
        String errorMsg;
        String startTime = null;
        errorMsg = getString(R.string.available_time_error);
        JsonModels.DailyTimeLogModel dailyTimeLog = null;
        ArrayList<JsonModels.DailyTimeLogModel> dailyTimeLogs = mChildData.daily_allowance;
        int dayNumber = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < dailyTimeLogs.size(); i++) {
            if (dailyTimeLogs.get(i).day == dayNumber) {
                dailyTimeLog = dailyTimeLogs.get(i);
            }
        }
        if (dailyTimeLog != null) {
            startTime = dailyTimeLog.start_time;
            Date currentDate = new Date();
            Date dateTime = !TextUtils.isEmpty(mChildData.unlock_at) ? TimeUtils.getDateTime(mChildData.unlock_at) : currentDate;
            Date date = TimeUtils.getDateTime(startTime);
            Calendar currentTime = Calendar.getInstance();
            long deviceSecondsFromMidNight = TimeUtils.getSeconds(currentTime);
            currentTime.setTime(date);
            long restrictionStartSeconds = TimeUtils.getSeconds(currentTime);
            currentTime.setTime(dateTime);
            long restrictionEndSeconds = TimeUtils.getSeconds(currentTime);

            // Before today's start_time, the message says time is only available later. A
            // TYPE_TIME restriction whose unlock_at is after start_time gets the restriction
            // message instead.
            if (deviceSecondsFromMidNight < restrictionStartSeconds) {
                errorMsg = String.format(getString(R.string.available_time_before_error),
                        formatChildName(mChildData.first_name));
                if (mChildData.is_usage_restricted) {
                    if (mChildData.type.equals(AppConstants.TYPE_TIME) && restrictionEndSeconds > restrictionStartSeconds) {
                        errorMsg = String.format(getString(R.string.available_time_restrict_error),
                                formatChildName(mChildData.first_name));
                    }
                }
            } else {
                errorMsg = getString(R.string.available_time_error);
                if (mChildData.is_usage_restricted) {
                    // After start_time, a TYPE_TIME restriction whose unlock_at is still ahead of
                    // the device time gets the restriction message.
                    if (mChildData.type.equals(AppConstants.TYPE_TIME) && restrictionEndSeconds > deviceSecondsFromMidNight) {
                        errorMsg = String.format(getString(R.string.available_time_restrict_error),
                                formatChildName(mChildData.first_name));
                    }
                }
            }
        }
        showSnackBar(findViewById(R.id.root_view), errorMsg);
    }

    /**
     * Chooses a reference clock time and checks that the added amount fits between it and 23:59.
     * The reference is the device time, or start_time if it is still ahead. A TYPE_TIME
     * restriction replaces it with unlock_at when unlock_at is later. With no entry for today, it
     * returns true.
     */
    private boolean checkAvailableTime(long tempUpdatedTime) {
        JsonModels.DailyTimeLogModel dailyTimeLog = null;
        ArrayList<JsonModels.DailyTimeLogModel> dailyTimeLogs = mChildData.daily_allowance;
        int dayNumber = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < dailyTimeLogs.size(); i++) {
            if (dailyTimeLogs.get(i).day == dayNumber) {
                dailyTimeLog = dailyTimeLogs.get(i);
            }
        }
        if (dailyTimeLog == null) {
            return true;
        }
        String startTime = dailyTimeLog.start_time;
        Date date = TimeUtils.getDateTime(startTime);
        Date dateTime = new Date();
        if (!TextUtils.isEmpty(mChildData.unlock_at)) {
            dateTime = TimeUtils.getDateTime(mChildData.unlock_at);
        }
        Calendar currentTime = Calendar.getInstance();
        long deviceSecondsFromMidNight = TimeUtils.getSeconds(currentTime);
        currentTime.setTime(date);
        long restrictionStartSeconds = TimeUtils.getSeconds(currentTime);
        currentTime.setTime(dateTime);
        long restrictionEndSeconds = TimeUtils.getSeconds(currentTime);
        // Starts at the current device time, which is the reference when neither branch below
        // replaces it.
        Calendar calendar = Calendar.getInstance();
        if (deviceSecondsFromMidNight < restrictionStartSeconds) {
            calendar.setTime(date);
            if (mChildData.is_usage_restricted) {
                if (mChildData.type.equals(AppConstants.TYPE_TIME) && restrictionEndSeconds > restrictionStartSeconds) {
                    calendar.setTime(dateTime);
                }
            }
        } else {
            if (mChildData.is_usage_restricted) {
                if (mChildData.type.equals(AppConstants.TYPE_TIME) && restrictionEndSeconds > deviceSecondsFromMidNight) {
                    calendar.setTime(dateTime);
                }
            }
        }
        int totalMinutes = 1440;
        // Minutes left until 23:59; seconds are ignored. E.g. a 22:30 reference gives 1439 − 1350
        // = 89 minutes, i.e. 5340 seconds, so adding 5400 fails.
        int minutesRemaining = (totalMinutes - 1) - ((calendar.get(Calendar.HOUR_OF_DAY) * 60) +
                calendar.get(Calendar.MINUTE));
        if (minutesRemaining < 0) {
            return false;
        }
        long secondsRemaining = (minutesRemaining * 60);
        return secondsRemaining >= tempUpdatedTime;
    }

    /**
     * Network is checked again because a dialog may stand between validation and this call.
     * Restricted children of type TYPE_UNTIL_UNLOCK are refused. Other restricted children need a
     * confirmation naming the unlock time. Unrestricted children get the request at once, and the
     * applied-now hint is shown before it completes.
     */
    private void addTimeToUser(boolean isBackPressed) {
        long time = mTempUpdatedTime;
        if (isNetworkAvailable()) {
            if (mChildData.is_usage_restricted) {
                if (mChildData.type != null && mChildData.type.equalsIgnoreCase(AppConstants.TYPE_UNTIL_UNLOCK)) {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.add_time_until_error));
                } else {
                    showNotifyRestrictionDialog(time, isBackPressed);
                }
            } else {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.applied_now));
                sendAddTimeRequest(time, isBackPressed);
            }
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * Puts the displayed time back to mRemainingTime by adding TimeUtils.getMilliSeconds of it to
     * today's midnight and reading that clock time back as seconds. Only mIsUpdated is cleared;
     * mTempUpdatedTime keeps the cancelled pick until the next setUpData or getRemainingTime.
     */
    private void resetToOriginalTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = TimeUtils.getMilliSeconds(mRemainingTime) + calendar.getTimeInMillis();
        calendar.setTimeInMillis(time);
        long deltaTimeInSeconds = TimeUtils.getSeconds(calendar);
        String timeLeft = TimeUtils.parseSeconds(deltaTimeInSeconds);
        mTimeText.setText(timeLeft);
        mIsUpdated = false;
    }

    private void showNotifyRestrictionDialog(final long time, final boolean isBackPressed) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();
                sendAddTimeRequest(time, isBackPressed);
            }
        };
        // With no unlock_at, the message is formatted with an empty date.
        String formattedDate = "";
        if (!TextUtils.isEmpty(mChildData.unlock_at)) {
            formattedDate = TimeUtils.parseDateTime(mChildData.unlock_at);
        }
        // Cancel does not just close: it also restores the shown time and drops the pending edit.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();
                resetToOriginalTime();
            }
        };
        showIconAlertDialog(this, String.format(getString(R.string.restrict_add_time_error), formattedDate),
                clickListener, getString(R.string.ok), getString(R.string.cancel), cancelListener, R.drawable.alert);
    }

    private void sendAddTimeRequest(final long addedTime, final boolean isBackPressed) {
        if (isNetworkAvailable()) {
            // The amount is sent as the decimal string of the seconds value, with the current
            // mChildData's id.
            RequestApi.getInstance().addTimeRequest(String.valueOf(addedTime), mChildData.id, this,
                    new ApiRequestListener<JsonModels.DailyTimeLogModel>() {
                        @Override
                        public void onRequestStarted() throws Exception {
                            super.onRequestStarted();
                            showProgressDialog(AddTimeActivity.this);
                        }

                        @Override
                        public void onRequestCompleted(final JsonModels.DailyTimeLogModel dailyAllowance) throws Exception {
                            super.onRequestCompleted(dailyAllowance);
                            hideProgressDialog();
                            // Only a non-null body is saved; otherwise the dialog is hidden and
                            // nothing else changes.
                            if (dailyAllowance != null) {
                                saveData(true, addedTime, dailyAllowance, isBackPressed);
                            }
                        }

                        @Override
                        public void onRequestError(VolleyError error) throws Exception {
                            super.onRequestError(error);
                            hideProgressDialog();
                            if (!avoidError(error)) {
                                showSnackBar(findViewById(R.id.root_view),
                                        parseErrorMsg(getErrorMsg(error)));
                            }
                        }
                    });
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * Writes the returned allowance through DeviceAllowanceHelper, then patches the in-memory data
     * in its callback. mIsUpdated is cleared first, so onBackPressed called from the callback
     * finishes directly instead of prompting again.
     */
    private void saveData(boolean isSuccess, final long addedTime, final JsonModels.DailyTimeLogModel
            allowanceData, final boolean isBackPressed) {
        mIsUpdated = false;
        DeviceAllowanceHelper deviceAllowanceHelper = new DeviceAllowanceHelper(this);
        deviceAllowanceHelper.setOnDataCompleteListener(new ListenerClass.onDataCompleteListener() {
            @Override
            public void onDataComplete(String tag, Object data) {
                if (tag.equalsIgnoreCase(AppConstants.UPDATE_ALLOWANCE)) {
                    ArrayList<JsonModels.DailyTimeLogModel> dailyTimeLogs = mChildData.daily_allowance;
                    for (int i = 0; i < dailyTimeLogs.size(); i++) {
                        // Every entry with the same date as the returned allowance is updated, not
                        // only the first.
                        if (dailyTimeLogs.get(i).date.equalsIgnoreCase(allowanceData.date)) {
                            dailyTimeLogs.get(i).start_time = allowanceData.start_time;
                            dailyTimeLogs.get(i).end_time = allowanceData.end_time;
                            dailyTimeLogs.get(i).daily_allowance = allowanceData.daily_allowance;
                            dailyTimeLogs.get(i).max_daily_allowance = allowanceData.max_daily_allowance;
                        }
                    }
                    mChildData.daily_allowance = dailyTimeLogs;
                    notifyDeviceAdapter();
                    // From the back prompt the screen closes; otherwise the time text, the pages
                    // and the highlight are refreshed.
                    if (isBackPressed) {
                        onBackPressed();
                    } else {
                        setTimeLeft();
                        notifyAdapter();
                    }
                }
            }
        });
        deviceAllowanceHelper.updateDayAllowance(mChildData.id, String.valueOf(allowanceData.date), allowanceData);
    }

    @Override
    public void onBackPressed() {
        // An unsaved pick asks whether to save. Yes runs the full validation with isBackPressed
        // set, so the screen stays open if a check fails. No closes and drops the pick.
        if (mIsUpdated) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIconDialog();
                    checkValidationForAddTime(true);
                }
            };
            View.OnClickListener noListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIconDialog();
                    finish();
                }
            };
            showIconAlertDialog(this, getString(R.string.save_change), clickListener,
                    getString(R.string.text_yes), getString(R.string.text_no), noListener, R.drawable.alert);
        } else {
            finish();
        }
    }

    /**
     * The 24-hour picker opens at mRemainingTime read as a clock time from midnight; e.g. if
     * getMilliSeconds turns 5400 into 5,400,000 ms, it opens at 01:30. The chosen hour and minute
     * are turned back into seconds through TimeUtils.getSeconds on today's date.
     */
    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                mTempUpdatedTime = TimeUtils.getSeconds(calendar);
                mIsUpdated = true;
                mTimeText.setText(TimeUtils.parseSeconds(mTempUpdatedTime));
            }
        };

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = TimeUtils.getMilliSeconds(mRemainingTime) + calendar.getTimeInMillis();
        calendar.setTimeInMillis(time);
        TimePickerDialog pickerDialog = new TimePickerDialog(this, R.style.TimePickerTheme, timeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        // An exception from show is printed and the activity carries on without a picker.
        try {
            pickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without network nothing is requested and no message is shown. A response replaces the whole
     * device list and re-picks the current child's entry.
     */
    public void getLoggedDevices() {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().getLoggedDevices(this, new ApiRequestListener<JsonModels.DeviceData>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(AddTimeActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.DeviceData response) throws Exception {
                    super.onRequestCompleted(response);
                    hideProgressDialog();
                    mDevicesLogged = response.login_devices;
                    getChildLoggedDevices();
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideProgressDialog();
                    if (!avoidError(error)) {
                        showSnackBar(findViewById(R.id.root_view),
                                parseErrorMsg(getErrorMsg(error)));
                    }
                }
            });
        }
    }

    /**
     * A sync broadcast triggers a fresh device fetch. The receiver is registered in onResume and
     * removed in onPause, so broadcasts are handled only while the activity is in the foreground.
     */
    BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case AppConstants.ACTION_ADD_TIME_SYNC:
                    getLoggedDevices();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still registered when no child data arrived.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilterSync = new IntentFilter();
        intentFilterSync.addAction(AppConstants.ACTION_ADD_TIME_SYNC);
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceReceiver, intentFilterSync);
    }

    @Override
    public void onCancel(JsonModels.childModel childModel) {

    }
}
