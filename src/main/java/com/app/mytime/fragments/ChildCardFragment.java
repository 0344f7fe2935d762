/*
 * Renders one child's card: name, photo, lock status, today's allowance window and capped
 * allowance, time left, and the weekly responsibility counts, plus the parent or child actions
 * reachable from it. setItem stores the model; onActivityCreated reads the "child"/"parent"
 * arguments and calls setData, which binds and caches the views, and onResume recounts
 * responsibilities and refreshes lock status. Adding time runs from the time picker through
 * checkValidationForAddTime, the window and end-of-day checks, addTimeToUser and
 * sendAddTimeRequest into saveData, whose database callback patches the in-memory allowance list
 * and redraws. Changing the photo runs from the choice dialog through camera or gallery into
 * mFileTemp, then crop, JPEG thumbnail, upload and profile update. Every click is routed through
 * the single onClick switch on view id.
 */
package com.app.mytime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.activities.BaseActivity;
import com.app.mytime.activities.ChangeChildProfileActivity;
import com.app.mytime.activities.HomeActivity;
import com.app.mytime.activities.LocationActivity;
import com.app.mytime.activities.RestrictUsageActivity;
import com.app.mytime.activities.SetUpDeviceAllowanceActivity;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Fragment showing one child's card. Most methods dereference mChildData and the views cached by
 * setData without null checks, so they assume setItem ran before the host activity was created.
 */
public class ChildCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached in setData and then reused by setLockStatus, setRemainingTime and adjustTextSize, so
     * setData must run before any of them.
     */
    private TextView mTimeView, mRestrict, mTimeLeftHour, mTimeLeftMinute, mRestrictTime;
    private ImageView mChildImageView;
    /**
     * Set only through setItem. saveData and sendProfileUpdateRequest change its allowance list
     * and profile picture in place.
     */
    private JsonModels.childModel mChildData;


    /**
     * Anchor view for most snack bars. It is assigned near the end of setData, so snack bars shown
     * before then get a null anchor.
     */
    private LinearLayout mRootView;

    /**
     * Rebuilt by setUpAlertDialog on every updateChildImage call. The third item's handler
     * dismisses it through this field.
     */
    private AlertDialog mChooseImageAlert;
    /**
     * Shared target of the photo flow. The camera writes into it, the gallery result is copied
     * into it, and its path is handed to the crop screen.
     */
    private File mFileTemp;
    /**
     * JPEG thumbnail bytes produced by getByte and read by sendUploadImage.
     */
    private byte[] mCameraByteArray;
    /**
     * Set to true when a time is picked. saveData and resetToOriginalTime set it back to false.
     */
    private boolean mIsUpdated;
    /**
     * mTempUpdatedTime holds TimeUtils.getSeconds of today at the picked hour and minute, and it
     * is the amount sent as added time. mRemainingTime is the last non-negative remaining
     * allowance in seconds from calculateRemainingTime, and it presets the picker.
     */
    private long mTempUpdatedTime, mRemainingTime;
    /**
     * Both flags come from the fragment arguments. When neither is set, the card is view-only:
     * settings and location are hidden and most click cases do nothing.
     */
    private boolean mIsChildLoggedIn;
    private boolean mIsParentLoggedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.card_child, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must not be null here. A missing key reads as false, which makes the card
        // view-only.
        Bundle args = getArguments();
        mIsChildLoggedIn = args.getBoolean("child");
        mIsParentLoggedIn = args.getBoolean("parent");
        // Without an item, no views are bound and no listeners are set. onResume also skips its
        // refresh in that case.
        if(mChildData!=null)
            setData();
    }

    /**
     * Only stores the reference and does not redraw. It must be called before onActivityCreated
     * for setData to bind it.
     */
    public void setItem(JsonModels.childModel item){
        mChildData=item;
    }

    private void setData() {
        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        mTimeView = (TextView) getView().findViewById(R.id.time_view);

        mRestrictTime = (TextView) getView().findViewById(R.id.restrict_time);
        mRestrict = (TextView) getView().findViewById(R.id.restrict_text);
        mTimeLeftHour = (TextView) getView().findViewById(R.id.time_left_hour);
        mTimeLeftMinute = (TextView) getView().findViewById(R.id.time_left_minute);


        TextView nameText = (TextView) getView().findViewById(R.id.name_text);
        nameText.setText(mChildData.first_name);

        mChildImageView = (ImageView) getView().findViewById(R.id.img_child);

        // Needs mChildImageView, which is assigned just above.
        setChildImage();

        // Uses the text views found at the top of this method, so it must follow those lookups.
        setLockStatus();

        ImageView imgSetting = (ImageView) getView().findViewById(R.id.img_settings);
        imgSetting.setOnClickListener(this);

        ImageView arrow = (ImageView) getView().findViewById(R.id.arrow);
        // The child and parent branches are the same. Only the view-only case hides settings and
        // removes the arrow's listener. setViewAccordingUserType runs later and can still hide the
        // arrow again.
        if (mIsChildLoggedIn) {
            imgSetting.setVisibility(View.VISIBLE);
            arrow.setOnClickListener(this);
            arrow.setVisibility(View.VISIBLE);
        } else if (mIsParentLoggedIn) {
            imgSetting.setVisibility(View.VISIBLE);
            arrow.setOnClickListener(this);
            arrow.setVisibility(View.VISIBLE);
        } else {
            imgSetting.setVisibility(View.GONE);
            arrow.setOnClickListener(null);
            arrow.setVisibility(View.INVISIBLE);
        }

        TextView deviceAllowedTime = (TextView) getView().findViewById(R.id.device_time);
        deviceAllowedTime.setOnClickListener(this);

        TextView allowanceMinutes = (TextView) getView().findViewById(R.id.daily_allowance_minute);
        TextView allowanceHour = (TextView) getView().findViewById(R.id.daily_allowance_hour);
        // Returns -1 when today has no allowance entry. In that case the window and allowance
        // labels keep their layout defaults.
        int todayPosition = AppUtils.getTodayPosition(mChildData.daily_allowance);
        if (todayPosition != -1) {
            deviceAllowedTime.setText(TimeUtils.parseDateTime(mChildData.daily_allowance.get(todayPosition).start_time) + " - " + TimeUtils.parseDateTime(mChildData.daily_allowance.get(todayPosition).end_time));
            // Both values are second counts parsed with Long.parseLong, so non-numeric text
            // throws. The smaller value is shown. For example, daily 9000 and max 7200 display as
            // 7200. The split assumes parseSeconds returns hour then minute separated by a colon.
            long dailyAllowance = Long.parseLong(mChildData.daily_allowance.get(todayPosition).daily_allowance);
            long maxAllowedTime = Long.parseLong(mChildData.daily_allowance.get(todayPosition).max_daily_allowance);
            String time = TimeUtils.parseSeconds(dailyAllowance > maxAllowedTime ? maxAllowedTime : dailyAllowance);
            String[] allowanceTime = time.split(":");
            allowanceHour.setText(allowanceTime[0]);
            allowanceMinutes.setText(allowanceTime[1]);
        }
        // Runs after the allowance text is set, because it resizes the hour views using the
        // current measured heights.
        adjustTextSize();
        mRootView = (LinearLayout) getView().findViewById(R.id.root_view);

        ImageView locationImage = (ImageView) getView().findViewById(R.id.img_location);
        locationImage.setImageDrawable(getLocationDrawable());
        // The location icon is shown only to parents. Its tint reflects whether location fetching
        // is allowed.
        locationImage.setVisibility(mIsParentLoggedIn ? View.VISIBLE : View.GONE);
        locationImage.setOnClickListener(this);

        getView().findViewById(R.id.responsibilty_layout).setOnClickListener(this);
        getView().findViewById(R.id.today_allowance_layout).setOnClickListener(this);
        getView().findViewById(R.id.add_time_layout).setOnClickListener(this);
        getView().findViewById(R.id.lock_layout).setOnClickListener(this);

        // Runs last, so it decides the final visibility of the arrow and the responsibilities row.
        // For example, a parent without gold access ends with the arrow GONE even though the
        // branch above made it VISIBLE.
        boolean isGoldAccess = AppUtils.isGoldAccessible(getActivity());
        setViewAccordingUserType(isGoldAccess);

    }

    /**
     * Tints the location icon light green when is_allow_location_fetch is true and red otherwise.
     * Any exception during tinting is printed, and the untinted drawable is returned.
     */
    private Drawable getLocationDrawable() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_location);
        try {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            if (mChildData != null && mChildData.is_allow_location_fetch)
                DrawableCompat.setTint(wrappedDrawable.mutate(), getResources().getColor(R.color.light_green));
            else
                DrawableCompat.setTint(wrappedDrawable.mutate(), getResources().getColor(R.color.icon_red));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Gold access shows the responsibilities row and the arrow and hides the app-name row. Without
     * gold access the reverse applies.
     */
    private void setViewAccordingUserType(boolean isGoldAccess) {
        getView().findViewById(R.id.responsibilty_layout).setVisibility(isGoldAccess ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.arrow).setVisibility(isGoldAccess ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.app_name_layout).setVisibility(isGoldAccess ? View.GONE : View.VISIBLE);
    }

    /**
     * Derives the padlock, the restrict button text and the timer colour from the model, then
     * refreshes the time-left views. With MyTime enabled, checkRestriction returns {isOff,
     * restrict time text}. When not off, the padlock is green and the button reads "restrict now".
     * When off, the padlock is red and the restrict time is shown, and the button reads "cancel"
     * only for an active usage restriction. With MyTime disabled, the timer text is black and
     * shows the off status.
     */
    private void setLockStatus() {
        ImageView imgLockedSmall = (ImageView) getView().findViewById(R.id.lock_small);
        boolean isOff = false;
        int timerColor;
        String btnText = "";
        // Sits after the lock_small lookup, so getView is still required even when no item is set.
        if(mChildData==null)
            return;
        if (mChildData.is_mytime_enabled) {
            timerColor = getResources().getColor(R.color.red);
            // Boolean.parseBoolean treats anything but "true" (any case) as false, so malformed
            // data counts as not restricted.
            String authData[] = AppUtils.checkRestriction(mChildData, getActivity(), false);
            isOff = Boolean.parseBoolean(authData[0]);
            String restrictTime = authData[1];
            if (!isOff) {
                imgLockedSmall.setVisibility(View.VISIBLE);
                imgLockedSmall.setImageResource(R.drawable.padlock_green);
                mRestrictTime.setText("");
                btnText = getString(R.string.restrict_now);

            } else {
                imgLockedSmall.setVisibility(View.VISIBLE);
                imgLockedSmall.setImageResource(R.drawable.padlock_red);
                mRestrictTime.setText(restrictTime);
                if (mChildData.is_usage_restricted)
                    btnText = getString(R.string.cancel_restrict);
            }
        } else {
            timerColor = getResources().getColor(R.color.black);
            imgLockedSmall.setImageResource(R.drawable.padlock_green);
            imgLockedSmall.setVisibility(View.VISIBLE);
            mRestrictTime.setText(getString(R.string.timer_off_status));
        }
        // Only parents see a button label. Children and view-only cards get empty text whatever
        // the state.
        btnText = mIsParentLoggedIn ? btnText : "";
        mRestrict.setText(btnText);
        mRestrictTime.setTextColor(timerColor);
        mTimeView.setText(getString(R.string.time_left));
        mTimeLeftHour.setVisibility(View.VISIBLE);
        mTimeLeftMinute.setVisibility(View.VISIBLE);
        // setRemainingTime fills the hour and minute views through BaseActivity. setTimeLeft then
        // recomputes mRemainingTime for the picker.
        setRemainingTime();

        setTimeLeft();
    }

    /**
     * For a time-type usage restriction, shows the time until unlock in the time-left views. It
     * takes the difference between the getSeconds values of the unlock time and now. For example,
     * values of 66600 and 61200 pass 5400 to parseSecondsWithMinutes, and its hour and minute
     * parts fill the two views.
     */
    private void calculateRemainingLockedTime() {
        if (mChildData.is_usage_restricted && mChildData.type.equalsIgnoreCase(TYPE_TIME)) {
            Date lockedDate = TimeUtils.getDateTime(mChildData.unlock_at);
            Calendar calendarDate = Calendar.getInstance();
            long secondsAfterMidnight = TimeUtils.getSeconds(calendarDate);
            calendarDate.setTime(lockedDate);
            long lockedTimeSeconds = TimeUtils.getSeconds(calendarDate);
            String finalRemainingTime = TimeUtils.parseSecondsWithMinutes(lockedTimeSeconds - secondsAfterMidnight, lockedTimeSeconds);
            String timeArray[] = finalRemainingTime.split(":");
            mTimeLeftHour.setText(timeArray[0]);
            mTimeLeftMinute.setText(timeArray[1]);
        }
    }

    /**
     * The casts to LinearLayout.LayoutParams require both hour views to sit directly in
     * LinearLayouts, otherwise they throw ClassCastException. Each call lowers the top margin by
     * minute_top_space, sets the end margin to padding_small_xx, and zeroes the start and bottom
     * margins.
     */
    private void adjustTextSize() {
        LinearLayout timeLeftContainer = (LinearLayout) getView().findViewById(R.id.time_left_container);
        LinearLayout allowanceContainer = (LinearLayout) getView().findViewById(R.id.daily_allowance_container);
        TextView allowanceHour = (TextView) getView().findViewById(R.id.daily_allowance_hour);
        int topSpace = (int) getActivity().getResources().getDimension(R.dimen.minute_top_space);
        if (timeLeftContainer != null && allowanceContainer != null && allowanceHour != null) {
            // Grow the hour views to fill the free height of their containers
            ViewGroup.LayoutParams hourParams = mTimeLeftHour.getLayoutParams();
            // For example, a 120 px container and an 80 px hour view give 40 extra px. The
            // time-left hour view grows by 40 in both height and width, while the allowance hour
            // view below grows only in height.
            int timeLeftExtra = timeLeftContainer.getMeasuredHeight() - mTimeLeftHour.getMeasuredHeight();
            hourParams.height += timeLeftExtra;
            hourParams.width += timeLeftExtra;
            LinearLayout.LayoutParams hourMarginParams = (LinearLayout.LayoutParams) hourParams;
            hourMarginParams.setMargins(0, hourMarginParams.topMargin - topSpace,
                    (int) getActivity().getResources().getDimension(R.dimen.padding_small_xx), 0);
            mTimeLeftHour.setLayoutParams(hourParams);
            int allowanceExtra = allowanceContainer.getMeasuredHeight() - allowanceHour.getMeasuredHeight();
            ViewGroup.LayoutParams allowanceParams = allowanceHour.getLayoutParams();
            allowanceParams.height += allowanceExtra;
            LinearLayout.LayoutParams allowanceMarginParams = (LinearLayout.LayoutParams) allowanceParams;
            allowanceMarginParams.setMargins(0, allowanceMarginParams.topMargin - topSpace,
                    (int) getActivity().getResources().getDimension(R.dimen.padding_small_xx), 0);
            allowanceHour.setLayoutParams(allowanceParams);
        }
    }

    /**
     * Refreshes on every return to the foreground, so changes made in the screens this card starts
     * (profile, allowance, restriction) become visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mChildData!=null)
        {
            calculateResponsibilityCount();
            setLockStatus();
        }
    }

    /**
     * A responsibility is pending when parent_status is "0" and child_status is "2", or when
     * parent_status is "2". Other statuses count only toward the total. For example, (parent,
     * child) statuses (0,2), (2,0), (1,2) give 2 pending out of 3. A null status throws on
     * equalsIgnoreCase.
     */
    private void calculateResponsibilityCount() {
        // Zeroes the counters first, so a missing item leaves the card showing 0/0 rather than
        // stale numbers.
        setCount( 0 + "", 0 + "");
        if(mChildData==null)
            return;
        // The cast requires the host to be a BaseActivity. Only the current week's entries, as
        // that activity filters them, are counted.
        ArrayList<JsonModels.ResponsibilityModel> responsibilityList = ((BaseActivity) getActivity()).getCurrentWeekActivity(mChildData.responsibilities);
        int pendingCount = 0;
        for (int i = 0; i < responsibilityList.size(); i++) {

            if(responsibilityList.get(i).parent_status.equalsIgnoreCase("0"))
            {
                if (responsibilityList.get(i).child_status.equalsIgnoreCase("2"))
                    pendingCount++;
            }else
            if (responsibilityList.get(i).parent_status.equalsIgnoreCase("2"))
                pendingCount++;

        }
        int totalCount = responsibilityList.size();
        setCount(pendingCount + "", totalCount + "");
    }

    private void setCount(String pendingCount, String totalCount) {
        TextView countView = (TextView) getView().findViewById(R.id.total_count);
        TextView pendingView = (TextView) getView().findViewById(R.id.respon_count);

        countView.setText(totalCount);
        pendingView.setText(pendingCount);

    }

    /**
     * Called from setLockStatus with no target view, only to refresh mRemainingTime.
     */
    private void setTimeLeft() {
        calculateRemainingTime(mChildData, null, true);
    }

    /**
     * Finds today's allowance entry, caps it at the max, and subtracts today's stored usage (local
     * plus server seconds). For example, allowance 7200, max 3600, local 600 and server 1200 give
     * 3600 - 1800 = 1800. A negative result leaves mRemainingTime at its previous value.
     */
    public void calculateRemainingTime(final JsonModels.childModel data, TextView minutesText, boolean isAllTime) {
        if (data == null)
            return;
        JsonModels.DailyTimeLogModel logModel = null;
        int currentDay = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        ArrayList<JsonModels.DailyTimeLogModel> list = data.daily_allowance;
        // Keeps the last entry whose day matches, so a duplicate day entry overrides earlier ones.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).day == currentDay)
                logModel = list.get(i);
        }
        // With no entry for today, nothing is computed and mRemainingTime is unchanged.
        if (logModel == null)
            return;
        long daily_allowance_seconds = Long.parseLong(logModel.daily_allowance);
        final long daily_allowance_max_seconds = Long.parseLong(logModel.max_daily_allowance);
        daily_allowance_seconds = daily_allowance_seconds > daily_allowance_max_seconds ? daily_allowance_max_seconds : daily_allowance_seconds;
        long localSeconds = 0, serverSeconds = 0, totalUsage = 0, remainingTime = 0;
        // A missing usage record counts as zero usage, so the whole capped allowance remains.
        JsonModels.ChildUsageModel usageModel = new TodayUsageHelper(getActivity()).getChildUsageOnMainThread(data.id);
        if (usageModel != null) {
            localSeconds = Long.parseLong(usageModel.localDuration);
            serverSeconds = Long.parseLong(usageModel.serverDuration);
        }
        totalUsage = localSeconds + serverSeconds;
        remainingTime = daily_allowance_seconds - totalUsage;
        if (remainingTime >= 0) {
            TimeUtils.parseSecondsWithMinutes(remainingTime, daily_allowance_seconds);
            mRemainingTime = remainingTime;
        }
    }

    /**
     * Opens a 24-hour picker preset to mRemainingTime read as a time of day from midnight. For
     * example, if getMilliSeconds maps 1800 s to 1,800,000 ms, it opens at 00:30. The picked hour
     * and minute are treated as an amount of time to add, not a clock time.
     */
    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                mTempUpdatedTime = TimeUtils.getSeconds(cal);
                mIsUpdated = true;
                checkValidationForAddTime(false);
            }

        };
        // The preset is built from today's midnight plus the remaining time, so a remaining time
        // of 24 hours or more rolls past midnight and shows the wrapped hour.
        Calendar pickerTime = Calendar.getInstance();
        pickerTime.set(Calendar.HOUR_OF_DAY, 0);
        pickerTime.set(Calendar.MINUTE, 00);
        pickerTime.set(Calendar.SECOND, 0);
        pickerTime.set(Calendar.MILLISECOND, 0);
        long midnightMillis = pickerTime.getTimeInMillis();
        long remainingMillis = TimeUtils.getMilliSeconds(mRemainingTime);
        pickerTime.setTimeInMillis(midnightMillis + remainingMillis);

        TimePickerDialog pieTimePicker = new TimePickerDialog(getActivity(), R.style.TimePickerTheme,
                myTimeListener, pickerTime.get(Calendar.HOUR_OF_DAY),
                pickerTime.get(Calendar.MINUTE), true);
        // Any exception from show is printed instead of propagating to the click handler.
        try {
            pieTimePicker.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chains the add-time checks. MyTime must be enabled, the network available, and the amount
     * must fit before the end of day. If it also fits inside today's usage window it is sent
     * directly; otherwise an outside-window dialog asks first, and its OK sends it. Any exception
     * in the chain is printed.
     */
    private void checkValidationForAddTime(final boolean isFromBack) {
        try {
            // Returns early only when there is no activity and the fragment is also not added.
            if(getActivity()==null && !isAdded())
                return;
            if (mChildData.is_mytime_enabled) {
                if (isNetworkAvailable()) {
                    if (checkAvailableTime(mTempUpdatedTime)) {
                        boolean insideUsageWindow = checkAddedTimeInsideUsageWindow();
                        if (insideUsageWindow)
                            addTimeToUser(isFromBack);
                        else {
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dismissIconDialog();
                                    addTimeToUser(isFromBack);
                                }
                            };
                            showIconAlertDialog(getActivity(), String.format(getActivity().getResources().getString(R.string.outside_window_msg), mChildData.first_name), listener, getActivity().getResources().getString(R.string.ok), getString(R.string.cancel), null, R.drawable.alert);
                        }

                    } else
                        showAvailableTimeError();
                } else
                    showSnackBar( mRootView, getActivity().getResources().getString(R.string.network_error));
            } else {
                // Guards the resource lookup that the other branches make without a check.
                if(getActivity()!=null && getActivity().getResources()!=null)
                    showSnackBar( mRootView, getActivity().getResources().getString(R.string.add_time_error_msg));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the picked amount fits in the remainder of today's usage window. Before the
     * window opens, the room is the whole window; inside it, the room is end minus now; after it,
     * the answer is false. For example, getSeconds values now 66600, start 57600 and end 72000
     * give 5400 of room. An amount of 3600 fits, but 7200 triggers the outside-window dialog.
     */
    private boolean checkAddedTimeInsideUsageWindow() {
        int todayDay = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        ArrayList<JsonModels.DailyTimeLogModel> list = mChildData.daily_allowance;
        JsonModels.DailyTimeLogModel model = null;
        Date startTime = null, endTime = null;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).day == todayDay) {
                model = list.get(j);
            }
        }
        // With no window for today, any amount counts as inside.
        if (model == null)
            return true;

        endTime = TimeUtils.getDateTime(model.end_time);
        startTime = TimeUtils.getDateTime(model.start_time);

        Calendar toDayCalendar = Calendar.getInstance();

        long current = TimeUtils.getSeconds(toDayCalendar);
        toDayCalendar.setTime(startTime);
        long startTimeSecond = TimeUtils.getSeconds(toDayCalendar);
        toDayCalendar.setTime(endTime);
        long endTimeSecond = TimeUtils.getSeconds(toDayCalendar);

        long insideTime = 0;
        if (current < startTimeSecond) {
            insideTime = endTimeSecond - startTimeSecond;
        } else if (current >= startTimeSecond && current < endTimeSecond) {
            insideTime = endTimeSecond - current;
        } else
            return false;
        // An amount exactly equal to the room still counts as inside.
        return insideTime < mTempUpdatedTime ? false : true;
    }

    /**
     * Picks the snack bar text after checkAvailableTime fails. Before the window starts, it uses
     * the "before" message; otherwise the generic one. Either is replaced by the restriction
     * message when a time-type restriction is active and its unlock time lies after the window
     * start or after now respectively. With no entry for today, the generic message is shown.
     */
    private void showAvailableTimeError() {
        String msg = getString(R.string.available_time_error);
        int todayDay = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        ArrayList<JsonModels.DailyTimeLogModel> list = mChildData.daily_allowance;
        JsonModels.DailyTimeLogModel model = null;
        Date startTime = null, endTime = null;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).day == todayDay) {
                model = list.get(j);
            }
        }
        if (model != null) {
            // Defaults the reference to now when there is no unlock time, which never satisfies
            // the later-than-now test in the else branch.
            endTime = new Date();
            if (!TextUtils.isEmpty(mChildData.unlock_at))
                endTime = TimeUtils.getDateTime(mChildData.unlock_at);
            startTime = TimeUtils.getDateTime(model.start_time);


            Calendar toDayCalendar = Calendar.getInstance();
            long toDaySeconds = TimeUtils.getSeconds(toDayCalendar);
            toDayCalendar.setTime(startTime);
            long startTimeSeconds = TimeUtils.getSeconds(toDayCalendar);
            toDayCalendar.setTime(endTime);
            long endTimeSeconds = TimeUtils.getSeconds(toDayCalendar);
            if (toDaySeconds < startTimeSeconds) {
                msg = String.format(getString(R.string.available_time_before_error), formatChildName(mChildData.first_name));
                if (mChildData.is_usage_restricted && mChildData.type.equals(TYPE_TIME)) {
                    if (endTimeSeconds > startTimeSeconds) {
                        msg = String.format(getString(R.string.available_time_restrict_error), formatChildName(mChildData.first_name));
                    }
                }
            } else {
                msg = getString(R.string.available_time_error);
                if (mChildData.is_usage_restricted && mChildData.type.equals(TYPE_TIME)) {
                    if (endTimeSeconds > toDaySeconds) {
                        msg = String.format(getString(R.string.available_time_restrict_error), formatChildName(mChildData.first_name));
                    }
                }
            }
        }
        showSnackBar(mRootView, msg);

    }

    /**
     * Checks that the amount fits between a reference time and 23:59. The reference is now, or the
     * window start if now is earlier, or the unlock time of an active time-type restriction when
     * that falls later than the chosen point. With no entry for today, any amount is accepted.
     */
    private boolean checkAvailableTime(long timeToAdd) {
        int todayDay = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        ArrayList<JsonModels.DailyTimeLogModel> list = mChildData.daily_allowance;
        JsonModels.DailyTimeLogModel model = null;
        Date startTime = null, endTime = null;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).day == todayDay) {
                model = list.get(j);
            }
        }
        if(model==null)
            return true;
        startTime = TimeUtils.getDateTime(model.start_time);
        endTime = new Date();
        if (!TextUtils.isEmpty(mChildData.unlock_at))
            endTime = TimeUtils.getDateTime(mChildData.unlock_at);
        Calendar toDayCalendar = Calendar.getInstance();
        long toDaySeconds = TimeUtils.getSeconds(toDayCalendar);
        toDayCalendar.setTime(startTime);
        long startTimeSeconds = TimeUtils.getSeconds(toDayCalendar);
        toDayCalendar.setTime(endTime);
        long endTimeSeconds = TimeUtils.getSeconds(toDayCalendar);
        Calendar calendarSecondsAfter = Calendar.getInstance();
        // Before the window opens, counting starts at the window start, or at the unlock time if
        // that is later. Once the window is open, counting starts now, or at the unlock time if
        // that is still ahead.
        if (toDaySeconds < startTimeSeconds) {
            calendarSecondsAfter.setTime(startTime);
            if (mChildData.is_usage_restricted && mChildData.type.equals(TYPE_TIME)) {
                if (endTimeSeconds > startTimeSeconds) {
                    calendarSecondsAfter.setTime(endTime);
                }
            }
        } else {
            if (mChildData.is_usage_restricted && mChildData.type.equals(TYPE_TIME)) {
                if (endTimeSeconds > toDaySeconds) {
                    calendarSecondsAfter.setTime(endTime);
                }
            }
        }
        // Minutes left until 23:59 from the chosen reference time
        long minutesAfterMax = 1439;
        // Holds minutes despite its name until the multiplication below. For example, a 21:30
        // reference gives 1439 - 1290 = 149 minutes, or 8940 s, and a picked amount above 8940 is
        // rejected.
        long totalSeconds = minutesAfterMax - ((calendarSecondsAfter.get(Calendar.HOUR_OF_DAY) * 60) + calendarSecondsAfter.get(Calendar.MINUTE));

        if (totalSeconds < 0)
            return false;
        totalSeconds = totalSeconds * 60;
        // An amount exactly equal to the remaining seconds is accepted.
        return totalSeconds < timeToAdd ? false : true;
    }

    /**
     * Returns silently when the view, activity or snack bar anchor is gone, or the fragment is
     * detached. Adding to an "until unlock" restriction is refused. Any other active restriction
     * first asks for confirmation, and an unrestricted child is sent the request directly.
     */
    private void addTimeToUser(boolean isFromBack) {
        if (getView()==null || getActivity()==null || mRootView==null || !isAdded() )
            return;

        // Copies the picked amount now, so the value sent is the one validated even if the field
        // changes later.
        long timeToSend = mTempUpdatedTime;
        if (isNetworkAvailable()) {
            if (mChildData.is_usage_restricted) {
                if (mChildData.type!=null && mChildData.type.equalsIgnoreCase(TYPE_UNTIL_UNLOCK))
                    showSnackBar( mRootView, getActivity().getString(R.string.add_time_until_error));
                else showNotifyRestrictionDialog(timeToSend, isFromBack);
            } else {
                if(mRootView!=null)
                    showSnackBar( mRootView, getActivity().getString(R.string.applied_now));
                sendAddTimeRequest(timeToSend, isFromBack);
            }
        } else {
            if(mRootView!=null)
                showSnackBar( mRootView, getActivity().getString(R.string.network_error));
        }

    }

    /**
     * OK sends the add-time request. Cancel calls resetToOriginalTime, and nothing is sent. The
     * message embeds the formatted unlock time, or an empty string when there is none.
     */
    private void showNotifyRestrictionDialog(final long addTime, final boolean isFromBack) {
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissIconDialog();
                sendAddTimeRequest(addTime, isFromBack);
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissIconDialog();
                resetToOriginalTime();
            }
        };
        String restrictTime = !TextUtils.isEmpty(mChildData.unlock_at) ? TimeUtils.parseDateTime(mChildData.unlock_at) : "";
        showIconAlertDialog(getActivity(), String.format(getString(R.string.restrict_add_time_error), restrictTime), okListener, getString(R.string.ok), getString(R.string.cancel), cancelListener, R.drawable.alert);
    }

    /**
     * Sends the amount in seconds as a string for this child. The progress dialog opens on start
     * and closes on both completion and error. A null model on success is ignored, so nothing is
     * stored or redrawn.
     */
    private void sendAddTimeRequest(final long addedTime, final boolean isFromBack) {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().addTimeRequest(String.valueOf(addedTime), mChildData.id, getActivity(), new ApiRequestListener<JsonModels.DailyTimeLogModel>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(getActivity());
                }

                @Override
                public void onRequestCompleted(JsonModels.DailyTimeLogModel model) throws Exception {
                    super.onRequestCompleted(model);
                    hideProgressDialog();
                    if (model != null)
                        saveData(true, addedTime, model, isFromBack);
                }

                @Override
                public void onRequestError(VolleyError volleyError) throws Exception {
                    super.onRequestError(volleyError);
                    hideProgressDialog();
                    // Errors that avoidError accepts are dropped without a message. Any other
                    // error is shown as parsed text.
                    if (!avoidError(volleyError))
                        showSnackBar( mRootView, parseErrorMsg(getErrorMsg(volleyError)));
                }
            });
        } else if (getActivity() != null)
            showSnackBar( mRootView, getActivity().getString(R.string.network_error));
    }

    /**
     * Stores the server's allowance for that date locally, and only in the store's
     * UPDATE_ALLOWANCE callback patches the in-memory list and redraws. The card therefore changes
     * only after the local write reports completion.
     */
    private void saveData(boolean isComplete, long addedTime, final JsonModels.DailyTimeLogModel allowanceData, boolean isFromBack) {
        mIsUpdated = false;
        final DeviceAllowanceHelper deviceAllowanceHelper = new DeviceAllowanceHelper(getActivity());
        deviceAllowanceHelper.setOnDataCompleteListener(new ListenerClass.onDataCompleteListener() {
            @Override
            public void onDataComplete(String methodId, Object data) {
                if (methodId.equalsIgnoreCase(UPDATE_ALLOWANCE))
                {
                    ArrayList<JsonModels.DailyTimeLogModel> list = mChildData.daily_allowance;
                    for (int i = 0; i < list.size(); i++) {
                        // Patches every entry whose date matches, not just the first. Entries with
                        // other dates are untouched.
                        if (list.get(i).date.equalsIgnoreCase(allowanceData.date)) {
                            list.get(i).start_time = allowanceData.start_time;
                            list.get(i).end_time = allowanceData.end_time;
                            list.get(i).daily_allowance = allowanceData.daily_allowance;
                            list.get(i).max_daily_allowance = allowanceData.max_daily_allowance;
                        }
                    }
                    mChildData.daily_allowance = list;
                    // Redraws the window and allowance labels first, then the lock state and time
                    // left, which read the patched list.
                    setDailyAllowance();
                    setLockStatus();
                }
            }
        });
        deviceAllowanceHelper.updateDayAllowance(mChildData.id, String.valueOf(allowanceData.date), allowanceData);
    }

    /**
     * Repeats the allowance block of setData, so the window text and the capped allowance reflect
     * the patched list. For example, daily 5400 and max 3600 now show 3600. Re-setting the click
     * listener replaces the existing one.
     */
    private void setDailyAllowance() {
        TextView deviceAllowedTime = (TextView) getView().findViewById(R.id.device_time);
        deviceAllowedTime.setOnClickListener(this);

        TextView allowanceMinutes = (TextView) getView().findViewById(R.id.daily_allowance_minute);
        TextView allowanceHour = (TextView) getView().findViewById(R.id.daily_allowance_hour);
        int todayPosition = AppUtils.getTodayPosition(mChildData.daily_allowance);
        if (todayPosition != -1) {
            deviceAllowedTime.setText(TimeUtils.parseDateTime(mChildData.daily_allowance.get(todayPosition).start_time) + " - " + TimeUtils.parseDateTime(mChildData.daily_allowance.get(todayPosition).end_time));
            long dailyAllowance = Long.parseLong(mChildData.daily_allowance.get(todayPosition).daily_allowance);
            long maxAllowedTime = Long.parseLong(mChildData.daily_allowance.get(todayPosition).max_daily_allowance);
            String time = TimeUtils.parseSeconds(dailyAllowance > maxAllowedTime ? maxAllowedTime : dailyAllowance);
            String[] allowanceTime = time.split(":");
            allowanceHour.setText(allowanceTime[0]);
            allowanceMinutes.setText(allowanceTime[1]);
        }
    }

    /**
     * Every clickable view on the card is routed here by id. Several cases pass the model to the
     * next screen by posting it as a sticky EventBus event rather than through the intent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_icon:
                // The network is checked before the photo dialog because the photo flow ends in an
                // upload.
                if (isNetworkAvailable())
                    updateChildImage();
                else
                    showSnackBar( mRootView, getString(R.string.network_error));
                break;

            // Parents can always open the profile editor. Children can open it only when
            // is_allow_profile_edit is set, and a view-only card does nothing.
            case R.id.img_child:
                if (isNetworkAvailable()) {
                    if (mIsParentLoggedIn) {
                        EventBus.getDefault().postSticky(mChildData);
                        Intent intent = new Intent(getActivity(), ChangeChildProfileActivity.class);
                        intent.putExtra("isparent", true);
                        // Launched from the host activity, so the result for REQUEST_CODE_SETTING
                        // arrives in the activity's onActivityResult, not in this fragment's.
                        getActivity().startActivityForResult(intent, REQUEST_CODE_SETTING);
                    } else if (mIsChildLoggedIn) {
                        if (mChildData.is_allow_profile_edit) {
                            EventBus.getDefault().postSticky(mChildData);
                            Intent intent = new Intent(getActivity(), ChangeChildProfileActivity.class);
                            intent.putExtra("isparent", false);
                            getActivity().startActivityForResult(intent, REQUEST_CODE_SETTING);
                        }else{
                            showSnackBar( getView().findViewById(R.id.root_view), getString(R.string.profile_edit_error));
                        }
                    }
                } else
                    showSnackBar( mRootView, getString(R.string.network_error));

                break;
            case R.id.arrow:
            // The cast requires the host to be a HomeActivity. A view-only card ignores the click.
            case R.id.responsibilty_layout:
                if((mIsParentLoggedIn || mIsChildLoggedIn)&& getActivity()!=null)
                    ((HomeActivity)getActivity()).onChildCardClick();
                break;
            case R.id.today_allowance_layout:
            case R.id.device_time:
                // Only parents open the allowance setup, and SETTING marks it as opened from
                // settings.
                if (mIsParentLoggedIn) {
                    EventBus.getDefault().postSticky(mChildData);
                    Intent intent = new Intent(getActivity(), SetUpDeviceAllowanceActivity.class);
                    intent.putExtra(SETTING, true);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_SETTING);
                }
                break;
            case R.id.add_time_layout:
                // Only parents can add time. The picker opens only with a connection and MyTime
                // enabled; otherwise a matching snack bar is shown.
                if (mIsParentLoggedIn) {
                    if (isNetworkAvailable()) {
                        if (mChildData.is_mytime_enabled)
                            showTimePicker();
                        else
                            showSnackBar( mRootView, getString(R.string.add_time_error_msg));
                    } else
                        showSnackBar( mRootView, getString(R.string.network_error));
                }
                break;
            case R.id.img_location:
                // Only parents can request the child's location.
                if (mIsParentLoggedIn) {
                    fetchChildLocation();
                }
                break;
            case R.id.img_settings:
                // The cast requires the host to be a HomeActivity.
                if(getActivity()!=null)
                    ((HomeActivity)getActivity()).onSettingBtnClicked();
                break;
            case R.id.lock_layout:
                // Only parents can open the restriction screen, and it requires MyTime enabled and
                // a connection.
                if (mIsParentLoggedIn) {
                    if (mChildData.is_mytime_enabled) {
                        if (isNetworkAvailable()) {
                            EventBus.getDefault().postSticky(mChildData);
                            EventBus.getDefault().postSticky(mChildData);
                            Intent intent = new Intent(getActivity(), RestrictUsageActivity.class);
                            getActivity().startActivityForResult(intent, REQUEST_CODE_SETTING);
                        } else
                            showSnackBar( mRootView, getString(R.string.network_error));
                    } else
                        showSnackBar( mRootView, getString(R.string.restrict_error_msg));

                }
                break;

        }
    }

    /**
     * Requests the child's device locations. A null reply or an empty device list shows the
     * location-off message, formatted with the first name and formatChildName of it. Otherwise the
     * reply goes to checkForLocationAge.
     */
    private void fetchChildLocation(){
        if(isNetworkAvailable()){
            RequestApi.getInstance().getLocationChildDevices(mChildData.id, getActivity(), new ApiRequestListener<JsonModels.LocationDeviceData>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(getActivity());
                }

                @Override
                public void onRequestCompleted(JsonModels.LocationDeviceData response) throws Exception {
                    super.onRequestCompleted(response);
                    hideProgressDialog();
                    if(response==null || response.devices==null || response.devices.size()==0){
                        showSnackBar(mRootView,getString(R.string.msg_location_slider_off,mChildData.first_name,formatChildName(mChildData.first_name)));
                    }else{
                        checkForLocationAge(response);
                    }
                }

                @Override
                public void onRequestError(VolleyError volleyError) throws Exception {
                    super.onRequestError(volleyError);
                    hideProgressDialog();
                    if(!avoidError(volleyError)){
                        showSnackBar(mRootView,parseErrorMsg(getErrorMsg(volleyError)));
                    }
                }
            });
        }else{
            showSnackBar( mRootView, getString(R.string.network_error));
        }
    }

    /**
     * Opens the location screen with the reply posted as a sticky event. When the reply marks the
     * location as old, an info dialog with the last location time comes first, and only its OK
     * opens the screen.
     */
    private void checkForLocationAge(final JsonModels.LocationDeviceData response) {
        if(response==null)
            return;
        if(response.is_old_device_loc) {
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissIconDialog();
                    EventBus.getDefault().postSticky(response);
                    if (getActivity() != null)
                        startActivity(new Intent(getActivity(), LocationActivity.class));
                }
            };

            String lastLocationTime = "";
            String firstName = "";
            String otherChildMiddleName = "";
            if (mChildData != null) {
                firstName = mChildData.first_name;
                otherChildMiddleName = formatChildName(firstName);
            }
            // If the timestamp cannot be parsed, the exception is swallowed and the message is
            // built with an empty time.
            try {
                lastLocationTime = TimeUtils.parseLocationDatetime(response.last_device_location_at);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            // The format arguments are, in order: the last location time, the first name, and
            // formatChildName of it twice.
            String locationMsg = String.format(getString(R.string.location_age_info_msg), lastLocationTime, firstName, otherChildMiddleName, otherChildMiddleName);
            showIconAlertDialog(getActivity(), locationMsg, okListener, getString(R.string.ok), null, null, R.drawable.info_dialog);
        }else{
            EventBus.getDefault().postSticky(response);
            startActivity(new Intent(getActivity(), LocationActivity.class));
        }
    }

    /**
     * Returns when the host activity or the cached time-left views are missing. Otherwise
     * BaseActivity writes the hour and minute text for this child.
     */
    private void setRemainingTime() {
        if(getActivity()==null)
            return;
        if(mTimeLeftMinute==null || mTimeLeftHour==null)
            return;
        ((BaseActivity)getActivity()).calculateRemainingTime(mChildData,mTimeLeftHour,mTimeLeftMinute,false);
    }

    /**
     * Called when the restriction confirmation is cancelled. Its visible effect is clearing
     * mIsUpdated, so no request is sent for the picked amount.
     */
    private void resetToOriginalTime() {
        Calendar originalTime = Calendar.getInstance();
        originalTime.set(Calendar.HOUR_OF_DAY, 0);
        originalTime.set(Calendar.MINUTE, 00);
        originalTime.set(Calendar.SECOND, 0);
        originalTime.set(Calendar.MILLISECOND, 0);
        long midnightMillis = originalTime.getTimeInMillis();
        long remainingMillis = TimeUtils.getMilliSeconds(mRemainingTime);
        originalTime.setTimeInMillis(midnightMillis + remainingMillis);
        TimeUtils.getSeconds(originalTime);
        mIsUpdated = false;
    }

    /**
     * Creates a fresh temp file and dialog on every call. Parents get the dialog directly.
     * Children need profile edit permission and must be inside their usage window; otherwise the
     * matching snack bar is shown. Exceptions are printed.
     */
    private void updateChildImage() {
        mFileTemp = getTempFile();

        setUpAlertDialog();
        try {
            if (mIsParentLoggedIn)
                mChooseImageAlert.show();
            else if(mIsChildLoggedIn){
                if (mChildData.is_allow_profile_edit) {
                    if(AppUtils.checkInsideUsageWindow(mChildData,getActivity()))
                        mChooseImageAlert.show();
                    else{
                        showSnackBar( getView().findViewById(R.id.root_view), getString(R.string.profile_access_denied));
                    }
                }else{
                    showSnackBar( getView().findViewById(R.id.root_view), getString(R.string.profile_edit_error));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Matches items by text, not by index, so if two entries share a label the first one wins.
     * Item 0 takes a photo, item 1 opens the gallery, and item 2 dismisses. For children, the
     * usage window is checked again when they choose, since time may have passed since the dialog
     * opened.
     */
    public void setUpAlertDialog() {
        final CharSequence[] items = getResources().getStringArray(R.array.upload_photo);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.upload_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(items[0])) {
                    if(mIsParentLoggedIn)
                        takePicture(mFileTemp);
                    else{
                        boolean isInsideUsageWindow = AppUtils.checkInsideUsageWindow(mChildData, getActivity());
                        if (isInsideUsageWindow)
                            takePicture(mFileTemp);
                        else
                            showSnackBar( getView().findViewById(R.id.root_view), getString(R.string.profile_access_denied));
                    }
                } else if (items[item].equals(items[1])) {
                    if(mIsParentLoggedIn)
                        openGallery();
                    else{
                        boolean isInsideUsageWindow = AppUtils.checkInsideUsageWindow(mChildData, getActivity());
                        if (isInsideUsageWindow)
                            openGallery();
                            else
                            showSnackBar( getView().findViewById(R.id.root_view), getString(R.string.profile_access_denied));
                    }
                } else if (items[item].equals(items[2])) {
                    mChooseImageAlert.dismiss();
                }
            }
        });
        mChooseImageAlert = builder.create();

    }

    /**
     * Uses a FileProvider URI with the authority "<package>.provider" when external storage is
     * mounted, and a null output otherwise. Started from the fragment, so REQUEST_CAMERA returns
     * to this fragment's onActivityResult. With no camera app, ActivityNotFoundException is
     * swallowed and nothing happens.
     */
    public void takePicture(File filePath) {
        if(getActivity()==null)
            return;
        Uri mImagecaptureUri = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImagecaptureUri = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getApplicationContext()
                                .getPackageName() + ".provider", filePath);

            } else {
                mImagecaptureUri = null;
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    mImagecaptureUri);
            intent.putExtra("return-data", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent,
                    REQUEST_CAMERA);

        } catch (ActivityNotFoundException e) {
        }
    }

    public void openGallery() {
        if(getActivity()==null)
            return;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

        photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        photoPickerIntent.setType("image/*");
        if (photoPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(photoPickerIntent,
                    REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Only RESULT_OK is handled, so cancelled screens are ignored. The camera result is already in
     * mFileTemp. The gallery result is copied into it, and both streams are closed by
     * try-with-resources. A failed copy is printed and cropping is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CAMERA:
                    startCropImage();
                    break;
                case REQUEST_CODE_GALLERY:
                    try {
                        try (InputStream inputStream = getActivity().getContentResolver()
                                .openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(
                                mFileTemp)) {
                            BaseActivity.copyStream(inputStream, fileOutputStream);
                        }
                        startCropImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // The crop screen returns the cropped file path in the intent's action string,
                    // which is read here.
                    if (data != null && data.getAction() != null) {
                        String img = data.getAction();
                        getByte(img);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * If the file cannot be decoded, nothing is uploaded. Otherwise ThumbnailUtils scales and
     * centre-crops the image to a square of thumb_image_size pixels (the dimension is truncated to
     * int), which is then JPEG-compressed at quality 50.
     */
    public void getByte(String path) {
        Uri uri = Uri.parse(path);
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        if (bitmap != null) {
            int size = (int) getResources().getDimension(
                    R.dimen.thumb_image_size);
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, size,
                    size);

            thumbImage.compress(Bitmap.CompressFormat.JPEG, 50,
                    byteArrayOutputStream);
            mCameraByteArray = byteArrayOutputStream.toByteArray();
            if (mCameraByteArray != null) {
                sendUploadImage();
            }
        }
    }

    /**
     * Requires mFileTemp from updateChildImage. Asks the crop screen for a 1:1 scaled crop of that
     * file.
     */
    private void startCropImage() {
        if (mFileTemp != null) {
            System.out.println("getactivy ::"+getActivity().getClass().getName());
            Intent intent = new Intent(getActivity(), CropImage.class);
            intent.putExtra("image-path", mFileTemp.getPath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Started through the activity, so REQUEST_CODE_CROP_IMAGE reaches this fragment's
            // onActivityResult only if the host activity passes it on.
            getActivity().startActivityForResult(intent,
                    REQUEST_CODE_CROP_IMAGE);
        }
    }

    /**
     * Uploads the thumbnail bytes. On success, the returned "image" name is passed to the profile
     * update with isShowing true, so the already open progress dialog is kept rather than opened
     * again. optString gives an empty name when the field is absent. On error, the dialog is
     * closed and a message is shown.
     */
    private void sendUploadImage() {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().sendImageUploadRequest(mIsParentLoggedIn,mCameraByteArray, getActivity(), new ApiRequestListener<JSONObject>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(getActivity());
                }

                @Override
                public void onRequestCompleted(JSONObject responseObject) throws Exception {
                    super.onRequestCompleted(responseObject);
                    String fileName = responseObject.optString("image");
                    sendProfileUpdateRequest(fileName,true);
                }

                @Override
                public void onRequestError(VolleyError volleyError) throws Exception {
                    super.onRequestError(volleyError);
                    hideProgressDialog();
                    if (!avoidError(volleyError))
                        showSnackBar( getView().findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(volleyError)));
                }
            });
        } else
            showSnackBar( getView().findViewById(R.id.root_view), getString(R.string.network_error));
    }

    /**
     * Links the uploaded file name to this child's profile. On success, the returned picture URL
     * is stored through UserHelperClass, written into mChildData, and the image is redrawn. The
     * progress dialog closes even if the model is null. isShowing true means a dialog from the
     * upload is already open.
     */
    private void sendProfileUpdateRequest(String fileName,final boolean isShowing) {
        if (isNetworkAvailable()) {
            RequestApi.getInstance().editChildProfileImageRequest(mIsParentLoggedIn,getActivity(), fileName, mChildData.id, new ApiRequestListener<JsonModels.childModel>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    if(!isShowing)
                    showProgressDialog(getActivity());
                }

                @Override
                public void onRequestCompleted(JsonModels.childModel childModel) throws Exception {
                    super.onRequestCompleted(childModel);
                    if(childModel!=null) {
                        String imageURL = childModel.profile_picture;
                        UserHelperClass userHelperClass = new UserHelperClass(getActivity());
                        userHelperClass.updateProfileImage(mChildData.id, imageURL);
                        mChildData.profile_picture = imageURL;
                        setChildImage();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onRequestError(VolleyError volleyError) throws Exception {
                    super.onRequestError(volleyError);
                    hideProgressDialog();
                    if(!avoidError(volleyError))
                    showSnackBar( getView().findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(volleyError)));
                }
            });
        } else {
            hideProgressDialog();
            showSnackBar( getView().findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * Without a picture, the placeholder is shown and the camera icon appears for a logged-in
     * parent or child. With a picture, ImageLoader displays the URL and the camera icon is hidden,
     * so changes go through tapping the photo. Listeners are reset on every call, which is
     * harmless because set replaces the previous one.
     */
    private void setChildImage() {
        ImageView cameraIcon = (ImageView) getView().findViewById(R.id.camera_icon);
        if (TextUtils.isEmpty(mChildData.profile_picture)) {
            mChildImageView.setImageResource(R.drawable.profile_placeholder);
            if (mIsParentLoggedIn || mIsChildLoggedIn) {
                cameraIcon.setVisibility(View.VISIBLE);
            }
        } else {
            ImageLoader.getInstance().displayImage(mChildData.profile_picture, mChildImageView);
            cameraIcon.setVisibility(View.GONE);
        }
        cameraIcon.setOnClickListener(this);
        mChildImageView.setOnClickListener(this);
    }

    /**
     * Adds nothing beyond the superclass's destroy handling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
