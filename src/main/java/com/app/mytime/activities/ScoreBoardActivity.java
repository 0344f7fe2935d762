package com.app.mytime.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.mytime.Database.ChildResponsibilityHelper;
import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.adapters.FinalizeAdapter;
import com.app.mytime.adapters.ScoreBoardPagerAdapter;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.fragments.ScoreBoardDayFragment;
import com.app.mytime.fragments.ScoreBoardWeekFragment;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.dataModels.JsonModels.ResponsibilityModel;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.SortedListHashMap;
import com.app.mytime.utils.TimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * A child's responsibilities of last week, this week and next week, as 3 week pages or 24 day
 * pages (each week Monday to Sunday, then its any-day page). The child arrives as the sticky
 * childModel and the logged-in profile decides whether the parent or the child answers. In edit
 * mode, opened and closed on the server, taps cycle the statuses, and Save sends them. A parent
 * finalizes last week or this week from its week page.
 */
public class ScoreBoardActivity extends BaseActivity implements View.OnClickListener, AppConstants {
    private static final int MENU_ID_EDIT = 100;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private JsonModels.childModel mChildData;
    private boolean mIsParent, mIsDayView, mIsEditMode;
    private final ArrayList<ResponsibilityModel> mList = new ArrayList<>();
    private ScoreBoardPagerAdapter mAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_board);
        setUpToolBar(getString(R.string.score_board), true);
        mIsParent = AppPreferences.getPreferenceInstance(this).getIsParentLogin();
        mAdapter = new ScoreBoardPagerAdapter(getSupportFragmentManager(), mIsParent);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
                checkHandShake(false);
            }
        });
        for (int id : new int[]{R.id.img_prev, R.id.img_next, R.id.view_toggle, R.id.btn_finalize, R.id.fab_info})
            findViewById(id).setOnClickListener(this);
        showHelpDialog(this, R.drawable.question, getString(R.string.help_score_board), true);
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.childModel model) {
        mChildData = model;
        EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
        EventBus.getDefault().unregister(this);
        if (model != null) load(CURRENT_WEEK_POSITION);
    }

    /**
     * Reads the child's responsibilities from the local table and shows the given page.
     */
    private void load(final int page) {
        ChildResponsibilityHelper helper = new ChildResponsibilityHelper(this);
        helper.setOnDataCompleteListener((which, value) -> {
            mList.clear();
            mList.addAll((ArrayList<ResponsibilityModel>) value);
            showPages(page);
        });
        helper.getChildResponsibilities(mChildData.id);
    }

    /**
     * Days from this week's Monday to the date (yyyy-MM-dd, or a date-time starting so).
     */
    private static int dayOffset(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtils.formatDateString(date.substring(0, 10)));
        return Math.round((TimeUtils.resetCalender(calendar).getTimeInMillis() - TimeUtils.getZeroCalender().getTimeInMillis()) / (float) DAY);
    }

    /**
     * 0 for last week, 1 this week, 2 next week, -1 otherwise; an entry without a date (any day)
     * counts by its created_at.
     */
    private static int weekOf(ResponsibilityModel item) {
        String date = item.date != null ? item.date : item.created_at;
        if (date == null || date.length() < 10) return -1;
        int offset = dayOffset(date) + 7;
        return offset < 0 || offset >= 7 * TOTAL_WEEK ? -1 : offset / 7;
    }

    /**
     * The date of a week's day: week 0 to 2 as in weekOf, day 0 (Monday) to 6.
     */
    private static String dateOf(int week, int day) {
        Calendar calendar = TimeUtils.getZeroCalender();
        calendar.add(Calendar.DATE, (week - CURRENT_WEEK_POSITION) * 7 + day);
        return TimeUtils.parseDateObject(calendar.getTime());
    }

    /**
     * Sorts the entries onto the pages, keyed in page order, and shows the page. Day and week pages
     * share the entries, so a status set on one shows on the other.
     */
    private void showPages(int page) {
        SortedListHashMap<Integer, ArrayList<ResponsibilityModel>> days = new SortedListHashMap<>(null), weeks = new SortedListHashMap<>(null);
        for (int i = 0; i < TOTAL_DAYS; i++) days.add(i, new ArrayList<>());
        for (int i = 0; i < TOTAL_WEEK; i++) weeks.add(i, new ArrayList<>());
        for (ResponsibilityModel item : mList) {
            int week = weekOf(item);
            if (week < 0) continue;
            weeks.get(week).add(item);
            days.get(week * DAY_IN_1_WEEK + (item.any_day || item.date == null ? 7 : (dayOffset(item.date) + 7) % 7)).add(item);
        }
        mAdapter.setDayList(days);
        mAdapter.setWeekList(weeks);
        mAdapter.changeFragment(mIsDayView);
        mAdapter.changeEditMode(mIsEditMode);
        if (mViewPager.getAdapter() == null) mViewPager.setAdapter(mAdapter);
        else mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(page, false);
        updateTitle();
        mViewPager.post(() -> checkHandShake(false));
        invalidateOptionsMenu();
    }

    private void updateTitle() {
        int page = mViewPager.getCurrentItem();
        int week = mIsDayView ? page / DAY_IN_1_WEEK : page;
        String title = getString(week == 0 ? R.string.last_week : week == 1 ? R.string.this_week : R.string.next_week);
        if (mIsDayView) {
            int day = page % DAY_IN_1_WEEK;
            title += " - " + (day == 7 ? getString(R.string.any_day) : DateFormat.format("EEEE", TimeUtils.formatDateString(dateOf(week, day))));
        }
        ((TextView) findViewById(R.id.week_title)).setText(title);
        ((TextView) findViewById(R.id.view_toggle)).setText(mIsDayView ? R.string.week_view : R.string.day_view);
        findViewById(R.id.img_prev).setVisibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.img_next).setVisibility(page < mAdapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private Fragment getCurrentPage() {
        int page = mViewPager.getCurrentItem();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (mIsDayView ? fragment instanceof ScoreBoardDayFragment && ((ScoreBoardDayFragment) fragment).getPosition() == page
                    : fragment instanceof ScoreBoardWeekFragment && ((ScoreBoardWeekFragment) fragment).getPosition() == page)
                return fragment;
        }
        return null;
    }

    /**
     * Called by the pages after a status changed, and on every page change. A parent sees the
     * finalize button on the week page of last week or this week while there is something to
     * finalize, full only once every status has its answer (BaseFragment.checkForFinalized gives
     * 2); with isForward, a week that has just become ready says so.
     */
    public void checkHandShake(boolean isForward) {
        Fragment page = getCurrentPage();
        int code = page instanceof ScoreBoardWeekFragment ? ((ScoreBoardWeekFragment) page).getFinalized()
                : page instanceof ScoreBoardDayFragment ? ((ScoreBoardDayFragment) page).getFinalized() : 0;
        boolean isShown = mIsParent && !mIsDayView && !mIsEditMode && mViewPager.getCurrentItem() < 2 && code != 0;
        View finalize = findViewById(R.id.btn_finalize);
        finalize.setVisibility(isShown ? View.VISIBLE : View.GONE);
        finalize.setAlpha(code == FINALIZED ? 1 : 0.5f);
        if (isForward && mIsParent && !mIsDayView && code == FINALIZED)
            showSnackBar(findViewById(R.id.root_view), getString(R.string.week_ready));
    }

    @Override
    public void onClick(View view) {
        int page = mViewPager.getCurrentItem();
        switch (view.getId()) {
            case R.id.img_prev:
            case R.id.img_next:
                mViewPager.setCurrentItem(page + (view.getId() == R.id.img_next ? 1 : -1));
                break;
            case R.id.view_toggle:
                // Week view opens on the week of the day page; day view on today, or the week's Monday.
                mIsDayView = !mIsDayView;
                int today = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
                showPages(mIsDayView ? page * DAY_IN_1_WEEK + (page == CURRENT_WEEK_POSITION ? today : 0) : page / DAY_IN_1_WEEK);
                break;
            case R.id.fab_info:
                showHelpDialog(this, R.drawable.question, getString(R.string.help_score_board), false);
                break;
            case R.id.btn_finalize:
                final Fragment current = getCurrentPage();
                if (!(current instanceof ScoreBoardWeekFragment)) break;
                if (((ScoreBoardWeekFragment) current).getFinalized() == FINALIZED) {
                    save(true);
                } else {
                    // Not every status has the parent's answer: the child's answers can stand for them.
                    showIconAlertDialog(this, getString(R.string.agree_all_msg), v -> {
                        dismissIconDialog();
                        ((ScoreBoardWeekFragment) current).setAllStatusAgree(false);
                        save(true);
                    }, getString(R.string.text_yes), getString(R.string.cancel), null, R.drawable.question_dialog);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mChildData != null) {
            MenuItem item = menu.add(Menu.NONE, MENU_ID_EDIT, 1, getString(mIsEditMode ? R.string.text_done : R.string.edit));
            if (mIsEditMode) item.setIcon(getResources().getDrawable(R.drawable.ic_white_tick));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_EDIT) {
            if (mIsEditMode) save(false);
            else setEditMode(true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens or closes edit mode on the server, so the other side does not edit at the same time.
     */
    private void setEditMode(final boolean isOpen) {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        RequestApi.getInstance().sendEditModeRequest(mIsParent, isOpen, mChildData.id, this, new Request<Empty>() {
            @Override
            public void onDone(Empty reply) {
                mIsEditMode = isOpen;
                showPages(mViewPager.getCurrentItem());
            }
        });
    }

    private ArrayList<ResponsibilityModel> getChanged() {
        ArrayList<ResponsibilityModel> changed = new ArrayList<>();
        for (ResponsibilityModel item : mList) if (item.is_changed) changed.add(item);
        return changed;
    }

    private static String value(String status, String temp) {
        return TextUtils.isEmpty(temp) ? status : temp;
    }

    /**
     * Sends the changed statuses ("mode" says one is of last week), keeps them locally, then
     * finalizes the shown week or closes edit mode.
     */
    private void save(final boolean isFinalize) {
        final ArrayList<ResponsibilityModel> changed = getChanged();
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        if (changed.isEmpty()) {
            if (isFinalize) finalizeWeek();
            else setEditMode(false);
            return;
        }
        JsonModels.ResponsibilitiesData data = new JsonModels.ResponsibilitiesData();
        boolean isPast = false;
        for (ResponsibilityModel item : changed) {
            ResponsibilityModel copy = new ResponsibilityModel(item);
            copy.child_status = value(item.child_status, item.temp_child_status);
            copy.parent_status = value(item.parent_status, item.temp_parent_status);
            data.responsibilities.add(copy);
            isPast |= weekOf(item) == 0;
        }
        RequestApi.getInstance().editChildResponsibilitiesRequest(mIsParent, isPast, this, new Gson().toJson(data), mChildData.id, new Request<JsonModels.ResponsibilitiesData>() {
            @Override
            public void onDone(JsonModels.ResponsibilitiesData reply) {
                for (ResponsibilityModel item : changed) {
                    item.child_status = value(item.child_status, item.temp_child_status);
                    item.parent_status = value(item.parent_status, item.temp_parent_status);
                    item.temp_child_status = item.temp_parent_status = "";
                    item.is_changed = false;
                }
                new ChildResponsibilityHelper(ScoreBoardActivity.this).updateAllChildResponsibility(changed, false);
                setResult(RESULT_OK);
                if (isFinalize) finalizeWeek();
                else setEditMode(false);
            }
        });
    }

    /**
     * Shows what next week's allowance will be, and finalizes the shown week once the parent agrees.
     */
    private void finalizeWeek() {
        final int week = mViewPager.getCurrentItem();
        final String from = dateOf(week, 0), to = dateOf(week, 6);
        JSONObject body = new JSONObject();
        try {
            body.put("from_date", from);
            body.put("to_date", to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestApi.getInstance().fetchFinalizeDataRequest(body.toString(), this, mChildData.id, new Request<JsonModels.DeviceUsageData>() {
            @Override
            public void onDone(JsonModels.DeviceUsageData reply) {
                View view = getLayoutInflater().inflate(R.layout.dialog_finalize, null);
                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(ScoreBoardActivity.this));
                recyclerView.setAdapter(new FinalizeAdapter(ScoreBoardActivity.this, reply.daily_allowance));
                new AlertDialog.Builder(ScoreBoardActivity.this).setTitle(R.string.finalize_title).setView(view)
                        .setPositiveButton(R.string.finalize, (dialog, which) -> sendFinalize(week, from, to))
                        .setNegativeButton(R.string.cancel, null).show();
            }
        });
    }

    private void sendFinalize(final int week, String from, String to) {
        RequestApi.getInstance().sendFinalizeRequest(this, mChildData.id, from, to, new Request<JsonModels.ResponsibilitiesData>() {
            @Override
            public void onDone(JsonModels.ResponsibilitiesData reply) {
                ArrayList<ResponsibilityModel> finalized = new ArrayList<>();
                for (ResponsibilityModel item : mList) {
                    if (weekOf(item) == week) {
                        item.is_finalized = true;
                        finalized.add(item);
                    }
                }
                new ChildResponsibilityHelper(ScoreBoardActivity.this).updateAllChildResponsibility(finalized, true);
                DeviceAllowanceHelper allowanceHelper = new DeviceAllowanceHelper(ScoreBoardActivity.this);
                for (JsonModels.DailyTimeLogModel allowance : reply.daily_allowance)
                    allowanceHelper.updateDayAllowance(mChildData.id, allowance.date, allowance);
                UserHelperClass userHelper = new UserHelperClass(ScoreBoardActivity.this);
                mChildData.finalized_time = TimeUtils.getCurrentFinalizeTime();
                userHelper.updateFinalizeTime(mChildData.id, mChildData.finalized_time);
                if (week == 0) {
                    mChildData.previous_week_finalized = TYPE_FINALIZED;
                    userHelper.updatePreviousWeekStatus(mChildData.id, TYPE_FINALIZED);
                }
                setResult(RESULT_OK);
                showPages(week);
                showSnackBar(findViewById(R.id.root_view), getString(R.string.week_finalized));
            }
        });
    }

    /**
     * Leaves edit mode first; unsaved statuses are saved or dropped (read again from the table).
     */
    @Override
    public void onBackPressed() {
        if (!mIsEditMode) {
            super.onBackPressed();
        } else if (getChanged().isEmpty()) {
            setEditMode(false);
        } else {
            showIconAlertDialog(this, getString(R.string.save_change), v -> {
                dismissIconDialog();
                save(false);
            }, getString(R.string.text_yes), getString(R.string.text_no), v -> {
                dismissIconDialog();
                mList.clear();
                setEditMode(false);
                load(mViewPager.getCurrentItem());
            }, R.drawable.alert);
        }
    }
}
