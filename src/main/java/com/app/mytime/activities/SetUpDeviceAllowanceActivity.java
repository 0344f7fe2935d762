package com.app.mytime.activities;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.R;
import com.app.mytime.adapters.DeviceUsageGridAdapter;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.ChildDataHolder;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The week's allowance: per weekday the usage window and the daily and maximum time. A tapped value
 * is kept in the row's temp_ field until Done. With "issetting" the child arrives as the sticky
 * childModel and Done sends the week to the server; in child set-up the week comes from and goes to
 * ChildDataHolder and the flow moves on to AllocateResponsibilityActivity.
 */
public class SetUpDeviceAllowanceActivity extends BaseActivity implements ListenerClass.OnRecyclerClickListener {
    private static final int MENU_ID_DONE = 100;
    private JsonModels.childModel mChildData;
    private ArrayList<JsonModels.DailyTimeLogModel> mList;
    private DeviceUsageGridAdapter mAdapter;
    private boolean isFromSetting, isAnotherChild, isPast;
    private final HashSet<Integer> mChanged = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_allowance);
        setUpToolBar(getString(R.string.set_daily_screen_time_limits), true);
        isFromSetting = getIntent().getBooleanExtra(AppConstants.SETTING, false);
        isAnotherChild = getIntent().getBooleanExtra("anotherChild", false);
        if (isFromSetting) {
            EventBus.getDefault().register(this);
        } else {
            ArrayList<JsonModels.DailyTimeLogModel> list = ChildDataHolder.getUniqueInstance(this).mDeviceUsageList;
            setUpViews(list != null ? copy(list) : getDefaultWeek());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.childModel model) {
        mChildData = model;
        EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
        EventBus.getDefault().unregister(this);
        // A copy is edited, so the child's own list changes only once the server has the week.
        if (model != null) setUpViews(copy(model.daily_allowance));
    }

    private void setUpViews(ArrayList<JsonModels.DailyTimeLogModel> list) {
        mList = list;
        Collections.sort(mList, (a, b) -> a.day - b.day);
        View indicator = findViewById(R.id.page_indicate_layout);
        if (isFromSetting) {
            indicator.setVisibility(View.GONE);
        } else {
            ((ImageView) indicator.findViewById(isAnotherChild ? R.id.img_2 : R.id.img_3)).setImageResource(R.drawable.dot_yellow);
        }
        mAdapter = new DeviceUsageGridAdapter(this, this);
        mAdapter.setList(mList);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.fab_info).setOnClickListener(v -> showHelpDialog(this, R.drawable.question, getString(R.string.help_allowance), false));
        showHelpDialog(this, R.drawable.question, getString(R.string.help_allowance), true);
    }

    private static ArrayList<JsonModels.DailyTimeLogModel> copy(ArrayList<JsonModels.DailyTimeLogModel> list) {
        JsonModels.DeviceUsageData data = new JsonModels.DeviceUsageData();
        data.daily_allowance = list;
        return new Gson().fromJson(new Gson().toJson(data), JsonModels.DeviceUsageData.class).daily_allowance;
    }

    /**
     * The week a new child starts with, dated Monday to Sunday of this week: 08:00-20:00 with 1:30
     * (max 2:00) on weekdays, 07:00-20:00 with 3:00 (max 4:00) at the weekend.
     */
    private ArrayList<JsonModels.DailyTimeLogModel> getDefaultWeek() {
        ArrayList<JsonModels.DailyTimeLogModel> list = new ArrayList<>();
        Calendar calendar = TimeUtils.getZeroCalender();
        for (int day = 0; day < 7; day++, calendar.add(Calendar.DATE, 1)) {
            JsonModels.DailyTimeLogModel model = new JsonModels.DailyTimeLogModel();
            boolean isWeekend = day > 4;
            model.day = day;
            model.date = TimeUtils.parseDateObject(calendar.getTime());
            model.start_time = model.date + (isWeekend ? "T07" : "T08") + ":00:00.000001Z";
            model.end_time = model.date + "T20:00:00.000001Z";
            model.daily_allowance = isWeekend ? "10800" : "5400";
            model.max_daily_allowance = isWeekend ? "14400" : "7200";
            list.add(model);
        }
        return list;
    }

    @Override
    public void onRecyclerClick(View view, int position) {
        final JsonModels.DailyTimeLogModel model = mList.get(position);
        final int id = view.getId();
        // The maximum is a gold feature; checkForGoldUser offers the store otherwise.
        if (id == R.id.text_max_allowance && !checkForGoldUser(this)) return;
        Calendar calendar = Calendar.getInstance();
        if (id == R.id.text_start_time || id == R.id.text_end_time) {
            calendar.setTime(TimeUtils.getDateTime(id == R.id.text_start_time ? value(model.start_time, model.temp_start_time) : value(model.end_time, model.temp_end_time)));
        } else {
            // A duration is shown on the picker as the time that long after midnight.
            String seconds = id == R.id.text_daily_allowance ? value(model.daily_allowance, model.temp_daily_allowance) : value(model.max_daily_allowance, model.temp_max_daily_allowance);
            calendar.setTimeInMillis(TimeUtils.resetCalender(calendar).getTimeInMillis() + TimeUtils.getMilliSeconds(Long.parseLong(seconds)));
        }
        TimePickerDialog dialog = new TimePickerDialog(this, R.style.TimePickerTheme, (picker, hour, minute) -> setValue(model, id, hour, minute),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a picked value as the row's pending temp_ value. The window must start before it ends,
     * and the maximum may not fall below the daily time; a daily time above the maximum raises the
     * maximum with it.
     */
    private void setValue(JsonModels.DailyTimeLogModel model, int id, int hour, int minute) {
        if (id == R.id.text_start_time || id == R.id.text_end_time) {
            String time = model.date + String.format(Locale.US, "T%02d:%02d:00.000001Z", hour, minute);
            boolean isStart = id == R.id.text_start_time;
            long start = secondsOfDay(isStart ? time : value(model.start_time, model.temp_start_time));
            long end = secondsOfDay(isStart ? value(model.end_time, model.temp_end_time) : time);
            if (start >= end) {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.start_before_end));
                return;
            }
            if (isStart) model.temp_start_time = time;
            else model.temp_end_time = time;
        } else {
            long seconds = hour * 3600L + minute * 60L;
            if (id == R.id.text_daily_allowance) {
                model.temp_daily_allowance = String.valueOf(seconds);
                if (seconds > Long.parseLong(value(model.max_daily_allowance, model.temp_max_daily_allowance)))
                    model.temp_max_daily_allowance = model.temp_daily_allowance;
            } else if (seconds < Long.parseLong(value(model.daily_allowance, model.temp_daily_allowance))) {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.max_below_daily));
                return;
            } else {
                model.temp_max_daily_allowance = String.valueOf(seconds);
            }
        }
        mChanged.add(model.day);
        isPast |= model.day < AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        mAdapter.notifyDataSetChanged();
    }

    private static long secondsOfDay(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtils.getDateTime(dateTime));
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600L + calendar.get(Calendar.MINUTE) * 60L;
    }

    private static String value(String stored, String temp) {
        return TextUtils.isEmpty(temp) ? stored : temp;
    }

    /**
     * The week with each picked value moved into its field.
     */
    private ArrayList<JsonModels.DailyTimeLogModel> getSavedWeek() {
        ArrayList<JsonModels.DailyTimeLogModel> list = copy(mList);
        for (JsonModels.DailyTimeLogModel model : list) {
            model.start_time = value(model.start_time, model.temp_start_time);
            model.end_time = value(model.end_time, model.temp_end_time);
            model.daily_allowance = value(model.daily_allowance, model.temp_daily_allowance);
            model.max_daily_allowance = value(model.max_daily_allowance, model.temp_max_daily_allowance);
            model.temp_start_time = model.temp_end_time = model.temp_daily_allowance = model.temp_max_daily_allowance = null;
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem doneMenu = menu.add(Menu.NONE, MENU_ID_DONE, 1, getString(R.string.text_done));
        doneMenu.setIcon(getResources().getDrawable(isFromSetting ? R.drawable.ic_white_tick : R.drawable.ic_right_arrow));
        doneMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_DONE && mList != null) {
            if (!isFromSetting) {
                ChildDataHolder.getUniqueInstance(this).setDeviceUsage(getSavedWeek());
                Intent intent = new Intent(this, AllocateResponsibilityActivity.class);
                intent.putExtra("anotherChild", isAnotherChild);
                startActivity(intent);
            } else if (!mChanged.isEmpty()) {
                sendAllowanceRequest();
            } else {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the changed days with their new values; "past" says one of them is a day already gone
     * this week. The server answers with the week as it now stands.
     */
    private void sendAllowanceRequest() {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        JsonModels.DeviceUsageData week = new JsonModels.DeviceUsageData();
        for (JsonModels.DailyTimeLogModel model : getSavedWeek()) if (mChanged.contains(model.day)) week.daily_allowance.add(model);
        RequestApi.getInstance().updateDeviceAllowanceRequest(isPast, this, new Gson().toJson(week), mChildData.id, new Request<JsonModels.DeviceUsageData>() {
            @Override
            public void onDone(JsonModels.DeviceUsageData reply) {
                mChanged.clear();
                if (reply != null && reply.daily_allowance != null && !reply.daily_allowance.isEmpty())
                    mChildData.daily_allowance = reply.daily_allowance;
                DeviceAllowanceHelper helper = new DeviceAllowanceHelper(SetUpDeviceAllowanceActivity.this);
                for (JsonModels.DailyTimeLogModel model : mChildData.daily_allowance) {
                    helper.updateDayAllowance(mChildData.id, model.date, model);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Unsaved changes in settings mode ask first: Yes sends them, No leaves without them.
     */
    @Override
    public void onBackPressed() {
        if (isFromSetting && !mChanged.isEmpty()) {
            showIconAlertDialog(this, getString(R.string.save_change), v -> {
                dismissIconDialog();
                sendAllowanceRequest();
            }, getString(R.string.text_yes), getString(R.string.text_no), v -> {
                dismissIconDialog();
                mChanged.clear();
                onBackPressed();
            }, R.drawable.alert);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRecyclerLongClick(View view, int position) {
    }

    @Override
    public void onRecyclerMsgClick(String message) {
    }
}
