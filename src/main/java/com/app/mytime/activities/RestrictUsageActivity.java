/*
 * Lets a parent restrict or lift a child's usage, either until the parent unlocks it or until a
 * picked time, while showing the child's logged-in devices. Startup is chained: onCreate registers
 * for a sticky EventBus child model, onDataReceive loads the parent's children and the device
 * list, and setUpViews builds the header, pager and device list only once the children arrive. The
 * pager, header controls and server callbacks share mChildData, mType, mUnLockTime and mIsUpdated,
 * and confirmPressed reads them to choose which request to send. Successful requests update the
 * local store, the in-memory child and one-time alarms keyed by the child id.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.mytime.Database.FetchParentChild;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.adapters.ChildFragmentAdapter;
import com.app.mytime.adapters.DeviceListAdapter;
import com.app.mytime.data.AppConstants;
import com.app.mytime.fragments.ViewPagerFragment;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.services.AlarmManagerClass;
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

/**
 * RestrictUsageActivity
 * This activity is used for restricting child usage
 * it displays slider to select child
 * for selected child displays restrict unrestricted usage and logged in devices
 * for restricted child displays un restricted usage
 * it also highlights selected child by changing alpha
 */
public class RestrictUsageActivity extends BaseActivity implements View.OnClickListener, ViewPagerFragment.OnRestrictUsage {
    /**
     * The child currently shown; replaced by the matching entry from freshly fetched parent data
     * and by whichever page the pager selects.
     */
    private JsonModels.childModel mChildData;
    /**
     * Empty padding model, added at both ends of mChildList so the pager has a blank slot before
     * the first child and after the last.
     */
    private JsonModels.childModel mChildModel = new JsonModels.childModel();
    /**
     * Padding model, then the parent's children in fetched order, then padding again; list index i
     * corresponds to pager page i - 1.
     */
    private ArrayList<JsonModels.childModel> mChildList = new ArrayList<>();

    private View mHeaderView;
    private CheckBox mUntilUnlockTick;
    private TextView mConfirmBtn;
    private TextView mTimeText;
    private TextView mDurationMeridian;
    private ListView mDeviceLogged;

    /**
     * Unlock time chosen for a timed restriction; empty when until-unlock is chosen or the
     * checkbox was just toggled.
     */
    private String mUnLockTime;
    private JsonModels.UserDataModel mParentData;
    private ChildFragmentAdapter mChildFragmentAdapter;
    private DeviceListAdapter mDeviceAdapter;
    private JsonModels.DevicesLogged mChildLoggedDevices;
    private ViewPager mViewpager;
    private ArrayList<JsonModels.DevicesLogged> mDevicesLogged = new ArrayList<>();
    /**
     * True while the header holds an unsaved change; back press then asks whether to save.
     */
    private boolean mIsUpdated;
    /**
     * Restriction type picked in the header, either AppConstants.TYPE_UNTIL_UNLOCK or TYPE_TIME.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restrict_usage);
        // register EventBus for getting selected child model
        EventBus.getDefault().register(this);
        // set up toolbar
        setUpToolBar(getString(R.string.restrict_now), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register for device sync broadcast
        IntentFilter filter = new IntentFilter();
        // Registered in onResume and removed in onPause, so device syncs refresh the list only
        // while this screen is in the foreground.
        filter.addAction(AppConstants.ACTION_RESTRICT_SYNC);
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceReceiver,
                filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                deviceReceiver);
    }

    /**
     * Sticky, so a child model posted before this activity registered is still delivered on
     * register and handled on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.childModel childModel) {
        mChildData = childModel;
        //get reference of view
        mDeviceLogged = findViewById(R.id.child_device);
        // inflate header of listView
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_restrict, mDeviceLogged, false);
        // Removing the sticky event and unregistering make this run once per activity, so a later
        // post does not rebuild the views.
        EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
        EventBus.getDefault().unregister(this);
        if (mChildData != null) {
            final LinearLayout topView = mHeaderView.findViewById(R.id.top_view);
            final CardView cardView = findViewById(R.id.card_view);
            // wait till view are inflate
            cardView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout so the card has a measured height; the header's top view
                    // becomes one third of it, e.g. a 900 px card gives 300 px.
                    topView.setLayoutParams(new LinearLayout.LayoutParams(topView.getLayoutParams().width, cardView.getMeasuredHeight() / 3));
                    // Children are fetched only after the resize, and setUpViews runs from that
                    // fetch's callback.
                    fetchParentChildData();
                }
            });
            // Runs alongside the children fetch; whichever finishes first, getChildLoggedDevices
            // and setUpViews both read mChildLoggedDevices, so the list ends up filled.
            getLoggedDevices();
        }
    }

    private void setUpViews() {
        // setUp listView
        mDeviceLogged.addHeaderView(mHeaderView);
        // The adapter starts from whatever device entry has arrived so far, which may still be
        // null.
        mDeviceAdapter = new DeviceListAdapter(this, mChildLoggedDevices, false);
        mDeviceLogged.setAdapter(mDeviceAdapter);

        mConfirmBtn = mHeaderView.findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(this);
        mTimeText = mHeaderView.findViewById(R.id.duration_text);
        mUntilUnlockTick = mHeaderView.findViewById(R.id.check_box);
        mDurationMeridian = mHeaderView.findViewById(R.id.text_meridian);

        //setUp viewPager
        mViewpager = mHeaderView.findViewById(R.id.view_pager);
        mHeaderView.findViewById(R.id.logged_devices).setOnClickListener(this);
        mUntilUnlockTick.setOnClickListener(this);
        mTimeText.setOnClickListener(this);
        // add data to adapter
        mChildFragmentAdapter = new ChildFragmentAdapter(getSupportFragmentManager(), mChildList, this, false);
        mViewpager.setClipToPadding(false);
        mViewpager.setAdapter(mChildFragmentAdapter);
        // Defers a second refresh of the pager adapter to a later pass of the main loop, after the
        // adapter has been attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mChildFragmentAdapter != null) {
                    mChildFragmentAdapter.notifyDataSetChanged();
                }
            }
        });
        // On page changed set its data and logged devices and blur fragments
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page p maps to list index p + 1; e.g. with children A and B the list is [pad, A,
                // B, pad] and page 1 selects B.
                int assignedPosition = position + 1;
                if (assignedPosition < mChildList.size()) {
                    // Padding entries, which carry a null id here, leave the current child
                    // unchanged.
                    if (mChildList.get(assignedPosition).id != null) {
                        mChildData = mChildList.get(assignedPosition);
                    }
                }
                blurFragments(position);
                getChildLoggedDevices();
                // setUpData clears mIsUpdated, so an unsaved header edit is dropped when the
                // parent swipes to another child.
                setUpData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setUpData();
        blurFragments(getCurrentPosition(mChildData.id));
        findViewById(R.id.card_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // on back press if data is updated then ask to save changes
        if (mIsUpdated) {
            showAlert();
        } else {
            // else set result as ok to notify for update
            setResult(RESULT_OK);
            // Reached also after a save that started from the back prompt, since a successful
            // request clears mIsUpdated first.
            finish();
        }
    }

    private void showAlert() {
        // display a alert
        View.OnClickListener btnPrimary = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();
                // Saves through the same checks as the confirm button; on success the request
                // callback calls onBackPressed, which then finishes.
                confirmRestrictUnRestrict(true);
            }
        };

        View.OnClickListener btnSecondary = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();
                // Leaves without setting a result, so the activity keeps its default result code
                // unless one was set earlier.
                finish();
            }
        };
        showIconAlertDialog(this, getString(R.string.save_change), btnPrimary,
                getString(R.string.text_yes), getString(R.string.text_no),
                btnSecondary, R.drawable.alert);
    }

    private void setUnRestrictView() {
        // Resets the header to the current time, which also counts as the default unlock time for
        // a timed restriction.
        mUnLockTime = TimeUtils.getLocalTimeString(Calendar.getInstance().getTime());
        mUntilUnlockTick.setChecked(false);
        setRestrictTime(TimeUtils.parseDateTimeWithSpace(mUnLockTime));
        mTimeText.setTextColor(getResources().getColor(R.color.app_theme_color));
        mDurationMeridian.setTextColor(getResources().getColor(R.color.app_theme_color));
        mTimeText.setClickable(true);
    }

    /**
     * Rebuilds the header for mChildData: defaults from setUnRestrictView, then greyed and
     * non-clickable time when the child is already restricted until unlock.
     */
    public void setUpData() {
        mIsUpdated = false;
        if (mChildData == null) {
            return;
        }
        mType = mChildData.type;
        setUnRestrictView();
        // Moves the pager to the page of mChildData; getCurrentPosition already subtracts the
        // leading padding.
        mViewpager.setCurrentItem(getCurrentPosition(mChildData.id));
        if (mChildData.is_mytime_enabled && mChildData.is_usage_restricted) {
            if (mChildData.type.equals(AppConstants.TYPE_UNTIL_UNLOCK)) {
                mUntilUnlockTick.setChecked(true);
                mTimeText.setTextColor(getResources().getColor(R.color.light_gray));
                mDurationMeridian.setTextColor(getResources().getColor(R.color.light_gray));
                mTimeText.setClickable(false);
            } else {
                // A timed restriction keeps the current-time display from setUnRestrictView, not
                // the child's stored unlock time.
                mUntilUnlockTick.setChecked(false);
                mTimeText.setTextColor(getResources().getColor(R.color.app_theme_color));
                mDurationMeridian.setTextColor(getResources().getColor(R.color.app_theme_color));
                mTimeText.setClickable(true);
            }
        }
    }

    private void confirmRestrictUnRestrict(boolean fromBack) {
        // A child without MyTime enabled cannot be restricted, so that check comes before the
        // network check.
        if (mChildData.is_mytime_enabled) {
            if (isNetworkAvailable()) {
                confirmPressed(fromBack);
            } else {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            }
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.restrict_error_msg));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_box:
                // The click has already toggled the checkbox by this point, so isChecked below is
                // the new state.
                if (mChildData.is_mytime_enabled) {
                    if (isNetworkAvailable()) {
                        mIsUpdated = true;
                        CheckBox checkBox = (CheckBox) view;
                        if (checkBox.isChecked()) {
                            // on check change set its alpha and clickable
                            mTimeText.setTextColor(getResources().getColor(R.color.light_gray));
                            mDurationMeridian.setTextColor(getResources().getColor(R.color.light_gray));
                            mTimeText.setClickable(false);

                            mType = AppConstants.TYPE_UNTIL_UNLOCK;
                            // Clearing the time in both branches lets confirmPressed tell a toggle
                            // apart from a picked time.
                            mUnLockTime = "";
                        } else {
                            // on check change reset its alpha and clickable
                            mTimeText.setTextColor(getResources().getColor(R.color.app_theme_color));
                            mDurationMeridian.setTextColor(getResources().getColor(R.color.app_theme_color));
                            mTimeText.setClickable(true);

                            mType = AppConstants.TYPE_TIME;
                            // Unchecking with an empty time is how confirmPressed recognises a
                            // request to lift an until-unlock restriction.
                            mUnLockTime = "";
                        }
                    } else {
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                    }
                } else {
                    CheckBox checkBox = (CheckBox) view;
                    // Reverts the toggle the click just made, since the child cannot be
                    // restricted.
                    checkBox.setChecked(!checkBox.isChecked());
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.restrict_error_msg));
                }
                break;

            case R.id.confirm_btn:
                confirmRestrictUnRestrict(false);
                break;

            case R.id.duration_text:
                if (mChildData.is_mytime_enabled) {
                    if (isNetworkAvailable()) {
                        showTimePicker();
                    } else {
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                    }
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.restrict_error_msg));
                }
                break;

            case R.id.logged_devices:
                View.OnClickListener btnPrimary = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissIconDialog();
                    }
                };

                // The dialog text is built from a format string filled with the child's formatted
                // first name.
                showIconAlertDialog(this, String.format(getString(R.string.poor_connectvity), formatChildName(mChildData.first_name)), btnPrimary, getString(R.string.ok), null, null, R.drawable.info_dialog);
                break;
        }
    }

    /**
     * Asks before lifting a restriction; isFromUntil marks a call from unchecking the until-unlock
     * box, so declining puts the box back.
     */
    private void showUnRestrictConfirm(final String childId, final boolean isFromUntil, final boolean fromBack) {
        View.OnClickListener btnPrimary = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIconDialog();
                unRestrictChild(childId, fromBack);
            }
        };

        View.OnClickListener btnSecondary = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromUntil) {
                    // performClick re-checks the box through onClick, which sets mIsUpdated to
                    // true, so it is cleared afterwards to show nothing is pending.
                    mUntilUnlockTick.performClick();
                    mIsUpdated = false;
                }
                dismissIconDialog();
            }
        };

        showIconAlertDialog(this, getString(R.string.restriction_remove), btnPrimary,
                getString(R.string.text_yes), getString(R.string.text_no), btnSecondary, R.drawable.question_dialog);
    }

    /**
     * Picks one action from the header state: restrict until unlock, ask to lift an until-unlock
     * restriction, or check a picked time against today's allowance window and restrict.
     */
    private void confirmPressed(boolean fromBack) {
        if (mChildData == null) {
            return;
        }

        if (mType != null && mType.equalsIgnoreCase(AppConstants.TYPE_UNTIL_UNLOCK)) {
            // A child already restricted until unlock gets no request, since nothing would change.
            if (!mChildData.is_usage_restricted || !mChildData.type.equalsIgnoreCase(AppConstants.TYPE_UNTIL_UNLOCK)) {
                restrictChild(mChildData.id, AppConstants.TYPE_UNTIL_UNLOCK, "", fromBack);
            }
        } else if (TextUtils.isEmpty(mUnLockTime) && mChildData.is_usage_restricted
                && mChildData.type.equalsIgnoreCase(AppConstants.TYPE_UNTIL_UNLOCK)) {
            showUnRestrictConfirm(mChildData.id, true, fromBack);
        } else {
            // With no allowance time left today, no timed restriction is sent and a message names
            // the child.
            if (!AppUtils.isRemainingTimeZero(mChildData, this)) {
                // When TimeUtils.compareTime returns false for the picked time against now, only a
                // snackbar is shown.
                if (TimeUtils.compareTime(TimeUtils.getDateTime(mUnLockTime), Calendar.getInstance().getTime())) {
                    int position = AppUtils.getTodayPosition(mChildData.daily_allowance);
                    // If today has no allowance entry, both bounds stay 0 and the picked time is
                    // sent as is.
                    long dayStartTime = 0, dayEndTime = 0;
                    if (position != -1) {
                        dayStartTime = TimeUtils.getDateTime(mChildData.daily_allowance.get(position).start_time).getTime();
                        dayEndTime = TimeUtils.getDateTime(mChildData.daily_allowance.get(position).end_time).getTime();
                    }
                    long lockTime = TimeUtils.getDateTime(mUnLockTime).getTime();
                    // Example with today's window 08:00 to 20:00: a picked 15:00 lies inside and
                    // is sent as the unlock time.
                    if (position == -1 || (dayStartTime < lockTime && lockTime < dayEndTime)) {
                        restrictChild(mChildData.id, AppConstants.TYPE_TIME, mUnLockTime, fromBack);
                    } else {
                        // A picked 07:00 lies before both bounds, so the parent is only told and
                        // no request is sent.
                        if (lockTime < dayStartTime && lockTime < dayEndTime) {
                            View.OnClickListener btnPrimary = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissIconDialog();
                                }
                            };
                            showIconAlertDialog(this, String.format(getString(R.string.restrict_before_msg), mChildData.first_name), btnPrimary,
                                    getString(R.string.ok), null, null, R.drawable.info_dialog);
                        } else {
                            // A picked 21:00 lies after the end, so confirming the dialog
                            // restricts until today's end_time instead; the index is copied into a
                            // final local for the listener.
                            final int finalPosition = position;
                            View.OnClickListener btnPrimary = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissIconDialog();
                                    restrictChild(mChildData.id, AppConstants.TYPE_TIME,
                                            mChildData.daily_allowance.get(finalPosition).end_time, fromBack);
                                }
                            };
                            showIconAlertDialog(this, String.format(getString(R.string.restrict_msg), mChildData.first_name),
                                    btnPrimary, getString(R.string.ok), null, null, R.drawable.info_dialog);
                        }
                    }
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.restrict_time_higher));
                }
            } else {
                showSnackBar(findViewById(R.id.root_view), String.format(getString(R.string.restrict_time_end_msg), mChildData.first_name));
            }
        }
    }

    /**
     * Opens a 12-hour picker starting at the current time; a picked time is placed on today's date
     * with seconds and milliseconds zeroed.
     */
    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mIsUpdated = true;
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                picked.set(Calendar.SECOND, 0);
                picked.set(Calendar.MILLISECOND, 0);
                // Stored in the same local string form that confirmPressed parses back with
                // TimeUtils.getDateTime.
                mUnLockTime = TimeUtils.getLocalTimeString(picked.getTime());
                // set up picked time
                setRestrictTime(TimeUtils.parseDateTimeWithSpace(mUnLockTime));
            }
        };
        Calendar now = Calendar.getInstance();
        // set time to current time of the device
        now.setTime(Calendar.getInstance().getTime());
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        TimePickerDialog pDialog = new TimePickerDialog(this, R.style.TimePickerTheme, myTimeListener, hour, minute, false);
        try {
            // A failure while showing the dialog is printed and otherwise ignored, leaving the
            // header unchanged.
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the time and its meridian separated by a space, e.g. "10:30 PM" gives "10:30" and
     * "PM"; with no space arr[1] throws ArrayIndexOutOfBoundsException.
     */
    private void setRestrictTime(String time) {
        String arr[] = time.split(" ");
        mTimeText.setText(arr[0]);
        mDurationMeridian.setText(arr[1]);
    }

    /**
     * Loads the parent data, swaps mChildData for the matching fetched child so later checks use
     * current fields, and builds the padded child list.
     */
    public void fetchParentChildData() {
        FetchParentChild fetchParentChild = new FetchParentChild(this);
        fetchParentChild.setOnDataCompleteListener(new ListenerClass.onDataCompleteListener() {
            @Override
            public void onDataComplete(String category, Object object) {
                mParentData = (JsonModels.UserDataModel) object;
                for (int i = 0; i < mParentData.children.size(); i++) {
                    // Ids are matched ignoring case here, while getCurrentPosition and
                    // getChildLoggedDevices compare them exactly.
                    if (mChildData.id.equalsIgnoreCase(mParentData.children.get(i).id)) {
                        mChildData = mParentData.children.get(i);
                    }
                    // The list is not cleared first, so every call appends the children again.
                    mChildList.add(mParentData.children.get(i));
                }
                // The same padding instance goes at both ends, so n children give n + 2 entries.
                mChildList.add(0, mChildModel);
                mChildList.add(mChildModel);
                setUpViews();
            }
        });
        fetchParentChild.getUserCompleteData();
    }

    /**
     * Returns the pager page of the child with this id, its list index minus one; an id that is
     * absent gives page 0.
     */
    public int getCurrentPosition(String id) {
        int position = 0;
        for (int i = 0; i < mChildList.size(); i++) {
            if (id.equals(mChildList.get(i).id)) {
                position = i - 1;
                break;
            }
        }
        return position;
    }

    /**
     * Sends the restriction; on success it updates the local store, the in-memory child and the
     * alarm, then either finishes through back press or refreshes the pager.
     */
    public void restrictChild(final String childID, final String type, final String time, final boolean fromBack) {
        RequestApi.getInstance().restrictUsage(this, childID, type, time, new ApiRequestListener<Empty>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
                showProgressDialog(RestrictUsageActivity.this);
            }

            @Override
            public void onRequestCompleted(Empty result) throws Exception {
                super.onRequestCompleted(result);
                // Marks the child's devices as under restriction in the device list.
                notifyDeviceAdapter(true);
                mIsUpdated = false;
                hideProgressDialog();

                UserHelperClass userHelperClass = new UserHelperClass(RestrictUsageActivity.this);
                // Written before mChildData changes, with the requested type and time.
                userHelperClass.updateRestrictStatus(childID, Boolean.toString(true), time, type);

                mChildData.type = type;
                mChildData.is_usage_restricted = true;
                mChildData.unlock_at = time;
                // An alarm is set only for a timed restriction with a time. Until-unlock has no
                // end to schedule, so an alarm left from a timed restriction is cancelled.
                if (type.equalsIgnoreCase(AppConstants.TYPE_TIME)) {
                    if (!TextUtils.isEmpty(time)) {
                        setAlarms(time, childID);
                    }
                } else {
                    cancelAlarm(childID);
                }
                if (fromBack) {
                    // mIsUpdated was cleared above, so onBackPressed sets RESULT_OK and finishes
                    // instead of prompting again.
                    onBackPressed();
                } else {
                    notifyAdapter();
                }
            }

            @Override
            public void onRequestError(final VolleyError error) throws Exception {
                super.onRequestError(error);
                hideProgressDialog();
                if (!avoidError(error)) {
                    showSnackBar(findViewById(R.id.root_view),
                            parseErrorMsg(getErrorMsg(error)));
                }
            }
        });
    }

    /**
     * Lifts the restriction; on success the store, in-memory child, header and alarm are reset to
     * an unrestricted timed state.
     */
    public void unRestrictChild(final String childId, final boolean fromBack) {
        RequestApi.getInstance().unLockUsage(this, childId, new ApiRequestListener<Empty>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
                showProgressDialog(RestrictUsageActivity.this);
            }

            @Override
            public void onRequestCompleted(Empty result) throws Exception {
                super.onRequestCompleted(result);
                hideProgressDialog();
                notifyDeviceAdapter(false);
                mIsUpdated = false;
                UserHelperClass userHelperClass = new UserHelperClass(RestrictUsageActivity.this);
                // Runs before mUnLockTime and mType are reset, so the store receives the values
                // the header held when the request succeeded.
                userHelperClass.updateRestrictStatus(childId, Boolean.toString(false), mUnLockTime, mType);
                mChildData.type = AppConstants.TYPE_TIME;
                mType = AppConstants.TYPE_TIME;
                mUnLockTime = "";
                mChildData.is_usage_restricted = false;
                mChildData.unlock_at = "";
                // Called after the reset so the header shows the current time with the box
                // unchecked.
                setUnRestrictView();
                cancelAlarm(childId);
                if (fromBack) {
                    onBackPressed();
                } else {
                    notifyAdapter();
                }
            }

            @Override
            public void onRequestError(final VolleyError error) throws Exception {
                super.onRequestError(error);
                hideProgressDialog();
                if (!avoidError(error)) {
                    showSnackBar(findViewById(R.id.root_view),
                            parseErrorMsg(getErrorMsg(error)));
                }
            }
        });
    }

    /**
     * Without a network nothing is requested and the device list keeps its previous contents.
     */
    public void getLoggedDevices() {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().getLoggedDevices(this, new ApiRequestListener<JsonModels.DeviceData>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(RestrictUsageActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.DeviceData result) throws Exception {
                    super.onRequestCompleted(result);
                    hideProgressDialog();
                    // Holds entries for all children; getChildLoggedDevices picks the one for
                    // mChildData.
                    mDevicesLogged = result.login_devices;
                    getChildLoggedDevices();
                }

                @Override
                public void onRequestError(final VolleyError error) throws Exception {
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
     * Refreshes the pager fragments and reapplies the highlight, which the refresh would otherwise
     * not restore.
     */
    public void notifyAdapter() {
        mChildFragmentAdapter.notifyDataSetChanged();
        blurFragments(getCurrentPosition(mChildData.id));
    }

    /**
     * Takes a pager page, so position + 1 is compared with each fragment's list index; the
     * matching fragment is opaque with its cancel listener on, all others are half transparent
     * with it off.
     */
    public void blurFragments(int position) {
        List<Fragment> list = this.getSupportFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                if (fragment != null) {
                    if (fragment.getView() != null) {
                        // Every fragment held by the support manager is cast to ViewPagerFragment,
                        // so any other fragment type would throw ClassCastException.
                        fragment.getView().setAlpha(position + 1 == ((ViewPagerFragment) fragment).getPosition() ? 1 : 0.5f);
                        if (position + 1 == ((ViewPagerFragment) fragment).getPosition()) {
                            ((ViewPagerFragment) fragment).setCancelListener(true);
                        } else {
                            ((ViewPagerFragment) fragment).setCancelListener(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the logged devices whenever a restriction sync broadcast arrives while this activity
     * is resumed.
     */
    BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case AppConstants.ACTION_RESTRICT_SYNC:
                        getLoggedDevices();
                        break;
                }
            }
        }
    };

    /**
     * Clears each device's applied flag and records the new restriction state on the child's entry
     * before handing it to the adapter.
     */
    private void notifyDeviceAdapter(boolean isRestricted) {
        if (mDeviceAdapter == null)
            return;
        if (mChildLoggedDevices != null && mChildLoggedDevices.devices != null) {
            for (int i = 0; i < mChildLoggedDevices.devices.size(); i++) {
                mChildLoggedDevices.devices.get(i).is_restricted_applied = false;
                mChildLoggedDevices.is_usage_restricted = isRestricted;
            }
        }

        mDeviceAdapter.setList(mChildLoggedDevices);
    }

    public void getChildLoggedDevices() {
        // A child with no device entry shows an empty list, not the previous child's devices.
        mChildLoggedDevices = null;
        for (JsonModels.DevicesLogged devicesLogged : mDevicesLogged) {
            // Compares the selected child's id with each entry's child field; the first match
            // wins.
            if (mChildData.id.equals(devicesLogged.child)) {
                mChildLoggedDevices = devicesLogged;
                break;
            }
        }
        // Before setUpViews there is no adapter yet; setUpViews builds it from this entry.
        if (mDeviceAdapter != null)
            mDeviceAdapter.setList(mChildLoggedDevices);
    }

    /**
     * Called from a pager fragment to lift that child's restriction; isFromUntil is false, so
     * declining leaves the checkbox alone.
     */
    @Override
    public void onCancel(JsonModels.childModel childModel) {
        if (childModel == null) {
            return;
        }
        if (isNetworkAvailable()) {
            showUnRestrictConfirm(childModel.id, false, false);
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * Schedules a one-time alarm at the unlock time, using the child id as the alarm's number so
     * each child has at most one such alarm.
     */
    public void setAlarms(String restrictTime, String childId) {
        Date dateTime = TimeUtils.getDateTime(restrictTime);
        AlarmManagerClass alarmManagerClass = new AlarmManagerClass();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        // Integer.parseInt throws NumberFormatException for a non-numeric child id.
        alarmManagerClass.setOnetimeTimer(this, calendar.getTimeInMillis(), Integer.parseInt(childId), AppConstants.CHILD_RESTRICTION_ALARM, childId);
    }

    private void cancelAlarm(String childId) {
        AlarmManagerClass alarmManagerClass = new AlarmManagerClass();
        // Uses the same number as setAlarms, so this cancels the alarm set for this child.
        alarmManagerClass.CancelAlarm(this, Integer.parseInt(childId));
    }
}
