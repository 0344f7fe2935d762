/*
 * Shows one week's responsibilities through WeekResponsibilitiesAdapter, grouped by activity with
 * one tick view per weekday plus an any-day tick. setItem groups and scores the records.
 * onViewCreated reads edit mode, position and role from the arguments and binds the map once. A
 * tap maps the tick's view id to a day constant, and findPosition locates that day's record in the
 * tapped group. Its pending status then advances as in ScoreBoardDayFragment. setAllStatusAgree
 * settles every record's parent status at once, and both paths rescore and call
 * ScoreBoardActivity.checkHandShake.
 */
package com.app.mytime.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.R;
import com.app.mytime.activities.BaseActivity;
import com.app.mytime.activities.ScoreBoardActivity;
import com.app.mytime.adapters.WeekResponsibilitiesAdapter;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.SortedListHashMap;

import java.util.ArrayList;

public class ScoreBoardWeekFragment extends BaseFragment implements ListenerClass.OnRecyclerClickListener {
    private boolean mIsEditMode;
    private RecyclerView mRecyclerWeekView;
    private WeekResponsibilitiesAdapter mWeekAdapter;
    private boolean mIsParent;
    private SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mHashMap;
    private TextView mEmptyView;
    private int mFinalizeStatus;
    private SortedListHashMap<String, JsonModels.ResponsibilityModel> mUpdatedHashMap;
    /**
     * Static, so it reflects whichever week fragment set up its views last.
     */
    public static boolean isPreviousWeekEmpty;

    /**
     * Stays -1 until onViewCreated reads the "pos" argument; setUpViews also passes it to the
     * adapter.
     */
    private int mPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.week_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mIsEditMode = b.getBoolean("isEdit");
            mPosition = b.getInt("pos");
            mIsParent = b.getBoolean("isParent");
        }
        setUpViews();
    }

    /**
     * Replaces data and score without touching the adapter. The adapter gets the map only in
     * setUpViews, so call this before the view is created.
     */
    public void setItem(ArrayList<JsonModels.ResponsibilityModel> mList) {
        mHashMap = getHashMap(mList);
        mFinalizeStatus = checkForFinalized(mHashMap);
        mUpdatedHashMap = new SortedListHashMap<>(null);
    }

    public int getPosition() {
        return mPosition;
    }

    private void setUpViews() {
        mEmptyView = (TextView) getView().findViewById(R.id.empty_view);
        // The adapter receives this fragment's position, so the arguments must be read before this
        // runs, as onViewCreated does.
        mWeekAdapter = new WeekResponsibilitiesAdapter(getActivity(), mPosition, this, mIsParent);
        mRecyclerWeekView = (RecyclerView) getView().findViewById(R.id.recycler_weekly_activities);
        mRecyclerWeekView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerWeekView.setAdapter(mWeekAdapter);
        mWeekAdapter.updateEditMode(mIsEditMode);
        mWeekAdapter.setList(mHashMap);
        mWeekAdapter.notifyDataSetChanged();
        // A null or empty map shows the empty view and sets the shared isPreviousWeekEmpty flag.
        if (mHashMap != null && mHashMap.size() != 0) {
            isPreviousWeekEmpty = false;
            mEmptyView.setVisibility(View.GONE);
            mRecyclerWeekView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerWeekView.setVisibility(View.GONE);
            isPreviousWeekEmpty=true;
        }
    }

    @Override
    public void onRecyclerClick(View view, int position) {

        // Offline taps only show a snackbar and change no status.
        if (!((BaseActivity) getActivity()).isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showSnackBar(getView().findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        Log.d("mHashMap", mHashMap.toString());
        int pos = -1;
        // Each tick id selects a day constant. pos becomes the index of that day's record within
        // the tapped group, not an adapter position.
        switch (view.getId()) {
            case R.id.anyday_tick:
                pos = findPosition(mHashMap, position, TYPE_ANY);
                break;
            case R.id.friday_tick:
                pos = findPosition(mHashMap, position, TYPE_FRI);
                break;
            case R.id.monday_tick:
                pos = findPosition(mHashMap, position, TYPE_MONDAY);
                break;
            case R.id.saturday_tick:
                pos = findPosition(mHashMap, position, TYPE_SAT);
                break;
            case R.id.sunday_tick:
                pos = findPosition(mHashMap, position, TYPE_SUN);
                break;
            case R.id.thursday_tick:
                pos = findPosition(mHashMap, position, TYPE_THU);
                break;
            case R.id.tuesday_tick:
                pos = findPosition(mHashMap, position, TYPE_TUESDAY);
                break;
            case R.id.wednesday_tick:
                pos = findPosition(mHashMap, position, TYPE_WEDNESDAY);
                break;
        }
        // From here the flow matches the day fragment, but it acts on the tapped day's record
        // instead of the group's first one.
        String parentStatus = checkStatus(mHashMap.get(position).get(pos).parent_status, mHashMap.get(position).get(pos).temp_parent_status);
        if (mIsParent) {
            mHashMap.get(position).get(pos).is_changed = true;
            mHashMap.get(position).get(pos).temp_parent_status = setStatus(parentStatus, true, mHashMap.get(position).get(pos).child_status);
            AppUtils.playSound(false, mHashMap.get(position).get(pos).temp_parent_status, false, getActivity());
            if (mHashMap.get(position).get(pos).temp_parent_status == "0")
                mHashMap.get(position).get(pos).child_status = "0";
        } else {
            String childStatus = checkStatus(mHashMap.get(position).get(pos).child_status, mHashMap.get(position).get(pos).temp_child_status);
            // Child taps take effect only while the parent's effective status is still "0".
            if (parentStatus.equals("0")) {
                mHashMap.get(position).get(pos).is_changed = true;
                mHashMap.get(position).get(pos).temp_child_status = setStatus(childStatus, false, childStatus);
                AppUtils.playSound(false, mHashMap.get(position).get(pos).temp_child_status, false, getActivity());
            }
        }
        mWeekAdapter.notifyDataSetChanged();
        // Rescoring keeps getFinalized current before the activity's handshake check.
        mFinalizeStatus = checkForFinalized(mHashMap);
        ((ScoreBoardActivity) getActivity()).checkHandShake(true);
    }

    @Override
    public void onRecyclerLongClick(View view, int position) {

    }

    @Override
    public void onRecyclerMsgClick(String message) {
        ((BaseActivity) getActivity()).showSnackBar(getView().findViewById(R.id.root_view), message);
    }

    public int getFinalized() {
        return mFinalizeStatus;
    }


    /**
     * Marks every record changed and settles its parent status. A parent still at "0" adopts the
     * child's answer; otherwise the effective parent status is written into the temp field.
     * Example: parent "0" with child "2" gives temp_parent_status "2", and parent "1" stays "1".
     * Unlike tap handling, it checks neither role nor network, and it passes isForward through to
     * checkHandShake.
     */
    public void setAllStatusAgree(boolean isForward) {
        // Nothing to settle before setItem has run.
        if (mHashMap == null)
            return;
        for (int i = 0; i < mHashMap.size(); i++) {
            ArrayList<JsonModels.ResponsibilityModel> list = mHashMap.get(i);
            for (int j = 0; j < list.size(); j++) {
                list.get(j).is_changed = true;
                String parentStatus = checkStatus(list.get(j).parent_status, list.get(j).temp_parent_status);
                if (parentStatus.equals("0"))
                    list.get(j).temp_parent_status = list.get(j).child_status;
                else
                    list.get(j).temp_parent_status = parentStatus;
            }
        }
        mWeekAdapter.notifyDataSetChanged();
        mFinalizeStatus = checkForFinalized(mHashMap);
        ((ScoreBoardActivity) getActivity()).checkHandShake(isForward);
    }
}
