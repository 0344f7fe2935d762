/*
 * Lets a parent pick the child's responsibilities and their days. The parent's full list lands in
 * mAll, from the server or, offline, from local helpers, and setData groups the child's entries by
 * responsibility id into mAssigned. Every change edits mAssigned and then calls refresh, which
 * rebuilds the activity and behaviour lists from mAll and redraws all three lists. On Done, set-up
 * mode creates the child and runs the local insert chain in onDataComplete. Settings mode sends
 * getWeek and then replaces the child's rows from this week on. Done does nothing until mAll is
 * loaded.
 */
package com.app.mytime.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.AvailableAppHelper;
import com.app.mytime.Database.ChildBonusHelper;
import com.app.mytime.Database.ChildResponsibilityHelper;
import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.ParentActivityHelper;
import com.app.mytime.Database.ParentChildTable;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.adapters.AllocateListAdapter;
import com.app.mytime.adapters.CreateResponsibilityListAdapter;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.data.ChildDataHolder;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parent's responsibilities, as activities and behaviours: tick one to give it to the child,
 * add new ones, and rename or delete (swipe) one's own. Below, the child's responsibilities of this
 * week are given weekdays or "any day". With "issetting" the child arrives as the sticky childModel
 * and Done sends the week; in child set-up Done keeps the choice in ChildDataHolder and creates the
 * child from everything the holder gathered.
 */
public class AllocateResponsibilityActivity extends BaseActivity implements ListenerClass.OnRecyclerClickListener, ListenerClass.onDataCompleteListener, AppConstants {
    /**
     * The only menu item added; only this id triggers saving.
     */
    private static final int MENU_ID_DONE = 100;
    /** The day ticks of a row, Monday first. */
    private static final int[] DAY_TICKS = {R.id.monday_tick, R.id.tuesday_tick, R.id.wednesday_tick, R.id.thursday_tick,
            R.id.friday_tick, R.id.saturday_tick, R.id.sunday_tick};
    /**
     * Set only by the sticky event in settings mode; in set-up it stays null, and fetchAll never
     * reads it there.
     */
    private JsonModels.childModel mChildData;
    /**
     * isFromSetting picks the mode, and isAnotherChild only picks the page dot and is passed on.
     * isDataUpdated is set by each change to mAssigned and decides whether Done saves and whether
     * Back asks.
     */
    private boolean isFromSetting, isAnotherChild, isDataUpdated;
    /**
     * The parent's responsibilities, the source for refresh and find; it stays null until loaded,
     * which keeps Done inert.
     */
    private ArrayList<ResponsibilityModel> mAll;
    /**
     * All three are keyed by responsibility id and ordered by the name of each list's first entry.
     * The upper two hold one-item lists of the responsibility itself, and mAssigned holds the
     * child's entries, one per weekday or one for any day. The comparator reads get(0), and
     * allocate never leaves an assigned list empty.
     */
    private final SortedListHashMap<String, ArrayList<ResponsibilityModel>> mActivities = byName(), mBehaviours = byName(), mAssigned = byName();
    /** The responsibilities the child had on opening; those taken away are sent as inactive. */
    private final ArrayList<String> mFirstKeys = new ArrayList<>();
    /**
     * Each adapter is bound to one of the maps above, so refresh only has to notify them.
     */
    private CreateResponsibilityListAdapter mActivityAdapter, mBehaviourAdapter;
    private AllocateListAdapter mAllocateAdapter;
    /**
     * The created child as a one-item list, shared by every step of the insert chain.
     */
    private ArrayList<JsonModels.childModel> mNewChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allocate_responsibility);
        setUpToolBar(getString(R.string.responsibilities), true);
        // Settings mode hides the page indicator; set-up marks dot 2 for another child, otherwise
        // dot 3.
        isFromSetting = getIntent().getBooleanExtra(SETTING, false);
        isAnotherChild = getIntent().getBooleanExtra("anotherChild", false);
        View indicator = findViewById(R.id.page_indicate_layout);
        if (isFromSetting) indicator.setVisibility(View.GONE);
        else ((ImageView) indicator.findViewById(isAnotherChild ? R.id.img_2 : R.id.img_3)).setImageResource(R.drawable.dot_yellow);
        // The activity and behaviour adapters get their type so that their row views carry it as
        // the tag onRecyclerClick reads.
        mActivityAdapter = setUpList(R.id.recycler_activity, new CreateResponsibilityListAdapter(this, this, ACTIVITY), mActivities);
        mBehaviourAdapter = setUpList(R.id.recycler_behaviour, new CreateResponsibilityListAdapter(this, this, BEHAVIOUR), mBehaviours);
        mAllocateAdapter = setUpList(R.id.recycler_allocate, new AllocateListAdapter(this, this), mAssigned);
        findViewById(R.id.add_activity).setOnClickListener(v -> showNameDialog(null, ACTIVITY));
        findViewById(R.id.add_behaviour).setOnClickListener(v -> showNameDialog(null, BEHAVIOUR));
        findViewById(R.id.fab_info).setOnClickListener(v -> showHelpDialog(this, R.drawable.question, getString(R.string.help_responsibility), false));
        showHelpDialog(this, R.drawable.question, getString(R.string.help_responsibility), true);
        // In settings mode the child must arrive before anything is fetched; registering delivers
        // a sticky childModel already posted.
        if (isFromSetting) EventBus.getDefault().register(this);
        else fetchAll();
    }

    /**
     * Compares first entries ignoring case, so "brush teeth" sorts before "Homework".
     */
    private static SortedListHashMap<String, ArrayList<ResponsibilityModel>> byName() {
        return new SortedListHashMap<>((a, b) -> a.get(0).name.compareToIgnoreCase(b.get(0).name));
    }

    /**
     * Hands the map to whichever adapter type is given and returns it with its own type, so the
     * fields keep their concrete class. Nested scrolling is off so the lists scroll with the page.
     */
    private <A extends RecyclerView.Adapter<?>> A setUpList(int id, A adapter, SortedListHashMap<String, ArrayList<ResponsibilityModel>> map) {
        if (adapter instanceof AllocateListAdapter) ((AllocateListAdapter) adapter).setList(map);
        else ((CreateResponsibilityListAdapter) adapter).setList(map);
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.childModel model) {
        mChildData = model;
        // The sticky event is removed and the activity unregistered, so the child is taken only
        // once. mChildData is assigned before the null check.
        EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
        EventBus.getDefault().unregister(this);
        if (model == null) return;
        if (isNetworkAvailable()) {
            fetchAll();
        } else {
            // Offline the local copies are shown; saving needs the network.
            ParentActivityHelper helper = new ParentActivityHelper(this);
            helper.setOnQueryCompleteListener((which, value) -> {
                ArrayList<ResponsibilityModel> all = new ArrayList<>();
                for (ResponsibilityModel item : (ArrayList<ResponsibilityModel>) value) {
                    // Local rows carry the responsibility id in activity. Copying it to id makes
                    // them match the keys used by find, refresh and setData, and inactive ones are
                    // left out.
                    item.id = item.activity;
                    if (item.is_active) all.add(item);
                }
                mAll = all;
                ChildResponsibilityHelper childHelper = new ChildResponsibilityHelper(this);
                // mAll is assigned before the child's rows are asked for, because setData needs
                // it.
                childHelper.setOnDataCompleteListener((tag, list) -> setData((ArrayList<ResponsibilityModel>) list));
                childHelper.getChildResponsibilities(mChildData.id);
            });
            helper.getAllParentResponsibilities(AppPreferences.getPreferenceInstance(this).getUserId());
        }
    }

    private void fetchAll() {
        // The parent's list comes first. Only in settings mode are the child's responsibilities
        // then fetched; set-up goes straight to setData(null).
        RequestApi.getInstance().sendFetchParentActivityRequest(this, new Request<JsonModels.ResponsibilitiesData>() {
            @Override
            public void onDone(JsonModels.ResponsibilitiesData reply) {
                mAll = reply.responsibilities;
                if (!isFromSetting) {
                    setData(null);
                    return;
                }
                RequestApi.getInstance().fetchChildActivityRequest(AllocateResponsibilityActivity.this, mChildData.id, new Request<JsonModels.ResponsibilitiesData>() {
                    @Override
                    public void onDone(JsonModels.ResponsibilitiesData childReply) {
                        setData(childReply.responsibilities);
                    }
                });
            }
        });
    }

    /**
     * Fills the lists from mAll and the child's responsibilities of this week. In set-up, without
     * responsibilities yet, the child gets the default ones for any day.
     */
    private void setData(ArrayList<ResponsibilityModel> childList) {
        // The choice kept by an earlier pass through this step in set-up; it is used only when no
        // child list is given.
        SortedListHashMap<String, ArrayList<ResponsibilityModel>> kept = ChildDataHolder.getUniqueInstance(this).getResponsibilityList();
        if (childList != null) {
            for (ResponsibilityModel item : childList) {
                // Entries for any day have no date, so their creation day decides the week.
                String date = item.date != null ? item.date : item.created_at;
                if (date == null || !AppUtils.checkIsInCurrentWeek(date)) continue;
                // Entries are grouped by responsibility id, but only ids still present in mAll
                // start a group.
                if (mAssigned.containsKey(item.activity)) mAssigned.getByKey(item.activity).add(item);
                else if (find(item.activity) != null) mAssigned.add(item.activity, newList(item));
            }
            // Taken right after loading, before any edit, so getWeek can tell which
            // responsibilities were later taken away.
            mFirstKeys.addAll(mAssigned.getKeys());
        } else if (kept != null) {
            mAssigned.addAll(kept);
        } else {
            // Default ones are keyed by item.id with a single any-day entry each.
            for (ResponsibilityModel item : mAll)
                if (AppUtils.isDefaultResponsibility(item.name)) mAssigned.add(item.id, newList(newModel(item, -1)));
        }
        refresh();
    }

    private static ArrayList<ResponsibilityModel> newList(ResponsibilityModel item) {
        ArrayList<ResponsibilityModel> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /**
     * A linear search that returns null when absent; allocate relies on its key being in mAll.
     */
    private ResponsibilityModel find(String id) {
        for (ResponsibilityModel item : mAll) if (item.id.equals(id)) return item;
        return null;
    }

    /**
     * A fresh entry of the responsibility for this week's weekday (Monday = 0), or for any day with -1.
     */
    private static ResponsibilityModel newModel(ResponsibilityModel responsibility, int day) {
        ResponsibilityModel model = new ResponsibilityModel();
        model.activity = responsibility.id;
        model.name = responsibility.name;
        model.type = responsibility.type;
        model.child_status = model.parent_status = PENDING;
        model.is_active = true;
        // Offsetting the zero calendar by day days gives the weekday; for example day 2 gives
        // Monday plus two, Wednesday.
        Calendar calendar = TimeUtils.getZeroCalender();
        model.created_at = TimeUtils.parseDateObject(calendar.getTime());
        // With -1 the date stays null, which is why readers fall back to created_at.
        model.any_day = day < 0;
        if (day >= 0) {
            calendar.add(Calendar.DATE, day);
            model.date = TimeUtils.parseDateObject(calendar.getTime());
        }
        return model;
    }

    /**
     * Rebuilds the two lists from mAll, ticks what the child has, and redraws.
     */
    private void refresh() {
        mActivities.clear();
        mBehaviours.clear();
        for (ResponsibilityModel item : mAll) {
            // DONE or NOT_DONE drives the tick of each row above, so ticks follow mAssigned after
            // every change.
            item.is_temp_selected = mAssigned.containsKey(item.id) ? DONE : NOT_DONE;
            (BEHAVIOUR.equals(item.type) ? mBehaviours : mActivities).add(item.id, newList(item));
        }
        mActivityAdapter.notifyDataSetChanged();
        mBehaviourAdapter.notifyDataSetChanged();
        mAllocateAdapter.notifyDataSetChanged();
        // The child's section is hidden while nothing is assigned.
        findViewById(R.id.allocate_layout).setVisibility(mAssigned.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRecyclerClick(View view, int position) {
        // Rows of the upper lists carry their type as the tag; a null tag means a view of the
        // child's list.
        Object type = view.getTag();
        if (type == null) {
            allocate(view.getId(), position);
            return;
        }
        ResponsibilityModel item = (BEHAVIOUR.equals(type) ? mBehaviours : mActivities).get(position).get(0);
        if (view.getId() == R.id.delete_view) {
            checkDeletion(item);
            return;
        }
        // A ticked responsibility starts as "any day".
        if (mAssigned.containsKey(item.id)) mAssigned.removeKey(item.id);
        else mAssigned.add(item.id, newList(newModel(item, -1)));
        isDataUpdated = true;
        refresh();
    }

    /**
     * A day tick of the child's row. "Any day" and weekdays exclude each other, and the last tick
     * stays: a responsibility is taken away by unticking it above or by the row's delete.
     */
    private void allocate(int viewId, int position) {
        String key = mAssigned.getKeyAt(position);
        ArrayList<ResponsibilityModel> list = mAssigned.get(position);
        if (viewId == R.id.delete_view) {
            mAssigned.removeKey(key);
        } else {
            int day = -1;
            // The day is the index of the tick pressed, Monday = 0; any other view keeps -1, the
            // any-day choice.
            for (int i = 0; i < DAY_TICKS.length; i++) if (DAY_TICKS[i] == viewId) day = i;
            ResponsibilityModel ticked = null;
            for (ResponsibilityModel item : list)
                if (day < 0 ? item.any_day : !item.any_day && item.date != null && TimeUtils.getDayFromDate(item.date) == (day + 1) % 7 + 1)
                    ticked = item;
            // Unticking the only remaining entry is refused, so a list in mAssigned is never
            // empty.
            if (ticked != null && list.size() == 1) {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.one_day_needed));
            } else if (ticked != null) {
                list.remove(ticked);
            } else {
                // Choosing any day replaces every weekday. Choosing a weekday drops the any-day
                // entry but keeps other weekdays, and the backward loop lets removals skip
                // nothing.
                if (day < 0) list.clear();
                else for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).any_day) list.remove(i);
                list.add(newModel(find(key), day));
            }
        }
        isDataUpdated = true;
        refresh();
    }

    /**
     * The edit icon of a responsibility.
     */
    @Override
    public void onRecyclerLongClick(View view, int position) {
        // The null type makes the dialog rename the responsibility rather than create one.
        showNameDialog((BEHAVIOUR.equals(view.getTag()) ? mBehaviours : mActivities).get(position).get(0), null);
    }

    @Override
    public void onRecyclerMsgClick(String message) {
    }

    /**
     * Asks for a name: renames the responsibility given, or creates one of the given type.
     */
    private void showNameDialog(final ResponsibilityModel item, final String type) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (item != null) editText.setText(item.name);
        new AlertDialog.Builder(this).setTitle(item != null ? R.string.rename_responsibility : BEHAVIOUR.equals(type) ? R.string.add_behaviour : R.string.add_activity)
                .setView(editText).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> saveName(item, type, editText.getText().toString().trim())).show();
    }

    private void saveName(final ResponsibilityModel item, String type, final String name) {
        if (TextUtils.isEmpty(name)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.responsibility_empty));
        } else if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        } else if (item == null) {
            RequestApi.getInstance().activityCreateRequest(this, name, type, new Request<ResponsibilityModel>() {
                @Override
                public void onDone(ResponsibilityModel reply) {
                    // The new responsibility is stored locally, added to mAll and given to the
                    // child for any day.
                    new ParentActivityHelper(AllocateResponsibilityActivity.this).addSingleResponsibility(reply);
                    mAll.add(reply);
                    mAssigned.add(reply.id, newList(newModel(reply, -1)));
                    isDataUpdated = true;
                    refresh();
                }
            });
        } else {
            RequestApi.getInstance().activityEditRequest(this, name, item.id, new Request<ResponsibilityModel>() {
                @Override
                public void onDone(ResponsibilityModel reply) {
                    // The name changes in both local tables, the shown item and every assigned
                    // entry. Removing and re-adding the key lets the map place the list by its new
                    // name.
                    new ParentActivityHelper(AllocateResponsibilityActivity.this).updateName(name, item.id);
                    new ChildResponsibilityHelper(AllocateResponsibilityActivity.this).updateName(name, item.id);
                    item.name = name;
                    ArrayList<ResponsibilityModel> list = mAssigned.removeKey(item.id);
                    if (list != null) {
                        for (ResponsibilityModel model : list) model.name = name;
                        mAssigned.add(item.id, list);
                    }
                    refresh();
                }
            });
        }
    }

    /**
     * The server tells first what deleting would take away (its "detail"), then the parent
     * confirms.
     */
    private void checkDeletion(final ResponsibilityModel item) {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        RequestApi.getInstance().checkDeletionRequest(this, item.id, new Request<JSONObject>() {
            @Override
            public void onDone(JSONObject reply) {
                // An empty or missing detail falls back to the app's own confirmation text.
                String message = reply.optString("detail");
                showIconAlertDialog(AllocateResponsibilityActivity.this, TextUtils.isEmpty(message) ? getString(R.string.delete_responsibility_msg, item.name) : message, v -> {
                    dismissIconDialog();
                    RequestApi.getInstance().activityDeleteRequest(AllocateResponsibilityActivity.this, item.id, new Request<Empty>() {
                        @Override
                        public void onDone(Empty empty) {
                            // Marked inactive locally rather than deleted.
                            new ParentActivityHelper(AllocateResponsibilityActivity.this).updateStatus(false, item.id);
                            mAll.remove(item);
                            // Taken out of the starting keys so getWeek does not also send it as
                            // removed.
                            mFirstKeys.remove(item.id);
                            // Saving the week brings the child's local copy in line.
                            isDataUpdated |= mAssigned.removeKey(item.id) != null;
                            refresh();
                        }
                    });
                }, getString(R.string.ok), getString(R.string.cancel), null, R.drawable.question_dialog);
            }
        });
    }

    /**
     * The child's week as sent: each responsibility once per ticked weekday or once for any day,
     * and each one taken away once, inactive.
     */
    private ArrayList<ResponsibilityModel> getWeek() {
        // For example, A on Monday and Wednesday, B for any day, and C held on opening but now
        // unticked give four entries: A twice, B once and C.
        ArrayList<ResponsibilityModel> week = new ArrayList<>();
        for (int i = 0; i < mAssigned.size(); i++) week.addAll(mAssigned.get(i));
        for (String key : mFirstKeys) {
            if (mAssigned.containsKey(key)) continue;
            ResponsibilityModel removed = new ResponsibilityModel();
            // Only the activity is set on the entry for a removed responsibility.
            removed.activity = key;
            week.add(removed);
        }
        return week;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem doneMenu = menu.add(Menu.NONE, MENU_ID_DONE, 1, getString(R.string.text_done));
        doneMenu.setIcon(getResources().getDrawable(R.drawable.ic_white_tick));
        // Always shown as an icon.
        doneMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done is inert until mAll is loaded.
        if (item.getItemId() == MENU_ID_DONE && mAll != null) {
            if (!isNetworkAvailable()) {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            } else if (!isFromSetting) {
                ChildDataHolder holder = ChildDataHolder.getUniqueInstance(this);
                // Kept in the holder so that coming back to this step in set-up restores the
                // choice.
                holder.setChildResponsibility(mAssigned);
                createChild(holder);
            } else if (isDataUpdated) {
                sendResponsibilities();
            } else {
                // Nothing changed, so nothing is sent.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends this week's responsibilities; "past" says a weekday already gone this week was ticked.
     * The reply, the child's responsibilities from this week on, replaces them locally.
     */
    private void sendResponsibilities() {
        JsonModels.ResponsibilitiesData data = new JsonModels.ResponsibilitiesData();
        data.responsibilities = getWeek();
        String today = TimeUtils.getTodayDate();
        boolean isPast = false;
        // Dates are compared as text against today's from TimeUtils; any-day entries have no date
        // and never count.
        for (ResponsibilityModel item : data.responsibilities) isPast |= item.date != null && item.date.compareTo(today) < 0;
        RequestApi.getInstance().updateResponsibilities(isPast, this, mChildData.id, new Gson().toJson(data), new Request<JsonModels.ResponsibilitiesData>() {
            @Override
            public void onDone(JsonModels.ResponsibilitiesData reply) {
                // From this week on the reply replaces the child's responsibilities; older ones stay.
                String weekStart = TimeUtils.getCurrentWeekStartDate();
                ArrayList<ResponsibilityModel> kept = new ArrayList<>(), saved = new ArrayList<>();
                for (ResponsibilityModel item : mChildData.responsibilities)
                    if (String.valueOf(item.date != null ? item.date : item.created_at).compareTo(weekStart) < 0) kept.add(item);
                for (ResponsibilityModel item : reply.responsibilities)
                    if (String.valueOf(item.date != null ? item.date : item.created_at).compareTo(weekStart) >= 0) saved.add(item);
                kept.addAll(saved);
                mChildData.responsibilities = kept;
                final JsonModels.childModel child = new JsonModels.childModel();
                child.id = mChildData.id;
                child.responsibilities = saved;
                // Holds the saved rows only, for the local insert.
                final ArrayList<JsonModels.childModel> children = newChildList(child);
                final ChildResponsibilityHelper helper = new ChildResponsibilityHelper(AllocateResponsibilityActivity.this);
                helper.setOnDataCompleteListener((which, value) -> {
                    // The delete runs first, so the new rows replace the child's current and
                    // future ones rather than add to them; the insert's report then ends the
                    // screen.
                    if (DELETE_RESPONSIBILITY.equals(which)) {
                        helper.insertAllChildResponsibility(children);
                    } else {
                        isDataUpdated = false;
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                helper.deleteCurrentFutureResponsibilities(mChildData.id);
            }
        });
    }

    private static ArrayList<JsonModels.childModel> newChildList(JsonModels.childModel child) {
        ArrayList<JsonModels.childModel> list = new ArrayList<>();
        list.add(child);
        return list;
    }

    /**
     * Creates the child from the set-up steps kept in the holder, then stores it locally through
     * the same chain of helpers as the child-name screen, and shows the set-up as complete.
     */
    private void createChild(ChildDataHolder holder) {
        JSONObject child = new JSONObject();
        try {
            child.put("first_name", holder.mChildName);
            child.put("gender", holder.mChildGender);
            child.put("dob", holder.mChildDob);
            child.put("profile_picture", holder.mProfileImage);
            child.put("is_mytime_enabled", true);
            child.put("is_usage_restricted", false);
            // An empty bonus or deduction falls back to the fixed values 300 and 900.
            child.put("child_bonus", TextUtils.isEmpty(holder.mBonus) ? "300" : holder.mBonus);
            child.put("child_deduction", TextUtils.isEmpty(holder.mDeduction) ? "900" : holder.mDeduction);
            child.put("is_allow_profile_edit", holder.mIsAllowProfileEdit);
            child.put("is_allow_location_fetch", holder.mIsAllowLocationEdit);
            if (holder.mDeviceUsageList != null)
                child.put("daily_allowance", new JSONArray(new Gson().toJson(holder.mDeviceUsageList)));
            ArrayList<ResponsibilityModel> week = getWeek();
            // The server takes the responsibility id in id, so it is copied from activity.
            for (ResponsibilityModel item : week) item.id = item.activity;
            child.put("responsibilities", new JSONArray(new Gson().toJson(week)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestApi.getInstance().sendChildCreationRequest(child.toString(), this, new Request<JsonModels.childModel>() {
            @Override
            public void onDone(JsonModels.childModel reply) {
                // The dialog stays up until the last step of the insert chain hides it.
                showProgressDialog(AllocateResponsibilityActivity.this);
                mNewChild = newChildList(reply);
                JsonModels.UserDataModel user = new JsonModels.UserDataModel();
                // The child is wrapped in the parent user so ParentChildTable can store the link.
                user.id = AppPreferences.getPreferenceInstance(AllocateResponsibilityActivity.this).getUserId();
                user.children = mNewChild;
                ParentChildTable table = new ParentChildTable(AllocateResponsibilityActivity.this, user);
                table.setOnDataCompleteListener(AllocateResponsibilityActivity.this);
                table.insertAllData();
            }
        });
    }

    /**
     * The local insert chain for a created child; each helper reports the next step.
     */
    @Override
    public void onDataComplete(String which, Object value) {
        // Each step starts the next from its completion tag. The order is parent-child link, child
        // user, allowance, responsibilities, bonus, settings, today's usage and apps; a tag not
        // listed ends the chain.
        switch (which) {
            case INSERT_PARENTCHILD_DATA:
                UserHelperClass userHelper = new UserHelperClass(this);
                userHelper.setOnDataCompleteListener(this);
                userHelper.insertChildUser(mNewChild, true);
                break;
            case INSERT_CHILD:
                DeviceAllowanceHelper allowanceHelper = new DeviceAllowanceHelper(this);
                allowanceHelper.setOnDataCompleteListener(this);
                allowanceHelper.insertAllChildAllowance(mNewChild);
                break;
            case INSERT_ALLOWANCE:
                ChildResponsibilityHelper responsibilityHelper = new ChildResponsibilityHelper(this);
                responsibilityHelper.setOnDataCompleteListener(this);
                responsibilityHelper.insertAllChildResponsibility(mNewChild);
                break;
            case INSERT_RESPONSIBILITY:
                ChildBonusHelper bonusHelper = new ChildBonusHelper(this);
                bonusHelper.setOnDataCompleteListener(this);
                bonusHelper.insertAllChildBonus(mNewChild);
                break;
            case INSERT_BONUS:
                SettingHelper settingHelper = new SettingHelper(this);
                settingHelper.setOnDataCompleteListener(this);
                settingHelper.insertAllUserSetting(mNewChild);
                break;
            case INSERT_SETTING:
                TodayUsageHelper usageHelper = new TodayUsageHelper(this);
                usageHelper.setOnDataCompleteListener(this);
                // The usage row is created for the new child, with its duration_used from the
                // server reply.
                usageHelper.insertChildTodayUsage(mNewChild.get(0).id, "0", mNewChild.get(0).duration_used);
                break;
            case INSERT_CHILD_TODAY_USAGE:
                AvailableAppHelper appHelper = new AvailableAppHelper(this);
                appHelper.setOnDataCompleteListener(this);
                appHelper.insertAllAppStatus(mNewChild);
                break;
            case INSERT_APP:
                hideProgressDialog();
                AppPreferences.getPreferenceInstance(this).setIsChildSetUp(true);
                Intent intent = new Intent(this, SetUpCompleteActivity.class);
                intent.putExtra("anotherChild", isAnotherChild);
                intent.putExtra("name", mNewChild.get(0).first_name);
                intent.putExtra(ID, mNewChild.get(0).id);
                // Clearing the task keeps Back from returning to the set-up screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only unsaved changes in settings mode prompt; Yes saves, and sendResponsibilities
        // finishes the screen on success.
        if (isFromSetting && isDataUpdated) {
            showIconAlertDialog(this, getString(R.string.save_change), v -> {
                dismissIconDialog();
                if (isNetworkAvailable()) sendResponsibilities();
                else showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            }, getString(R.string.text_yes), getString(R.string.text_no), v -> {
                dismissIconDialog();
                // Clearing the flag makes the repeated call take the plain back path.
                isDataUpdated = false;
                onBackPressed();
            }, R.drawable.alert);
        } else {
            super.onBackPressed();
        }
    }
}
