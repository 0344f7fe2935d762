/*
 * Shows one day's responsibilities in a RecyclerView through DayResponsibilitiesAdapter. The host
 * calls setItem to group and score the records. onActivityCreated then reads edit mode, position
 * and role from the arguments and binds the map to the adapter once. Tapping a check box advances
 * the first record of the tapped group. A parent changes its pending status, and a child changes
 * its own only while the parent has not answered. Every tap then rescores the records and calls
 * ScoreBoardActivity.checkHandShake.
 */
package com.app.mytime.fragments;

import android.os.Bundle;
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
import com.app.mytime.adapters.DayResponsibilitiesAdapter;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.SortedListHashMap;

import java.util.ArrayList;

public class ScoreBoardDayFragment extends BaseFragment implements ListenerClass.OnRecyclerClickListener {
    private boolean mIsEditMode;
    private RecyclerView mRecyclerDayView;
    private DayResponsibilitiesAdapter mDayAdapter;
    private boolean mIsParent;
    private SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mHashMap;
    private TextView mEmptyView;
    private int mFinalizeStatus;
    /**
     * Static, so it reflects whichever day fragment set up its views last.
     */
    public static boolean isPreviousDayEmpty;

    public int getPosition() {
        return mPosition;
    }

    /**
     * Stays -1 until onActivityCreated reads the "pos" argument.
     */
    private int mPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.day_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mIsEditMode = b.getBoolean("isEdit");
            mPosition = b.getInt("pos");
            mIsParent = b.getBoolean("isParent");
        }
        setUpViews();
    }

    /**
     * Replaces only the data and its score and never touches the adapter. The adapter receives the
     * map in setUpViews, so this must run before onActivityCreated for the records to appear.
     */
    public void setItem(ArrayList<JsonModels.ResponsibilityModel> mList) {
        mHashMap = getHashMap(mList);
        mFinalizeStatus = checkForFinalized(mHashMap);
    }

    /**
     * The checkForFinalized code (0, 1 or 2) from the last setItem or tap.
     */
    public int getFinalized() {
        return mFinalizeStatus;
    }

    private void setUpViews() {
        mEmptyView = (TextView) getView().findViewById(R.id.empty_view);
        mDayAdapter = new DayResponsibilitiesAdapter(getActivity(), this, mIsParent);
        mRecyclerDayView = (RecyclerView) getView().findViewById(R.id.recycler_day_activities);
        mRecyclerDayView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerDayView.setAdapter(mDayAdapter);
        mDayAdapter.updateEditMode(mIsEditMode);
        mDayAdapter.setList(mHashMap);
        mDayAdapter.notifyDataSetChanged();
        // A null map (setItem never called) or an empty one shows the empty view and marks the
        // previous day as empty.
        if (mHashMap != null && mHashMap.size() != 0) {
            isPreviousDayEmpty = false;
            mEmptyView.setVisibility(View.GONE);
            mRecyclerDayView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerDayView.setVisibility(View.GONE);
            isPreviousDayEmpty = true;
        }
    }

    @Override
    public void onRecyclerClick(View view, int position) {
        // Offline taps only show a snackbar and change no status.
        if (!((BaseActivity) getActivity()).isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showSnackBar(getView().findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        switch (view.getId()) {
            case R.id.check_boxx:
                // Only the group's first record is read or changed, and an empty group ignores the
                // tap.
                if(mHashMap.get(position).size()<=0)
                    return;
                String parentStatus = checkStatus(mHashMap.get(position).get(0).parent_status, mHashMap.get(position).get(0).temp_parent_status);
                // A parent tap cycles the pending parent status through setStatus: for example,
                // "0" with child "1" becomes "1". The sound played matches the new status.
                if (mIsParent) {
                    mHashMap.get(position).get(0).is_changed = true;
                    mHashMap.get(position).get(0).temp_parent_status = setStatus(parentStatus, true, mHashMap.get(position).get(0).child_status);
                    AppUtils.playSound(false, mHashMap.get(position).get(0).temp_parent_status, false, getActivity());
                    if (mHashMap.get(position).get(0).temp_parent_status == "0")
                        mHashMap.get(position).get(0).child_status = "0";
                } else {
                    String childStatus = checkStatus(mHashMap.get(position).get(0).child_status, mHashMap.get(position).get(0).temp_child_status);
                    // A child can change its answer only while the parent's effective status is
                    // "0". The child cycle is "0" -> "2" -> "1" -> "0".
                    if (parentStatus.equals("0")) {
                        mHashMap.get(position).get(0).is_changed = true;
                        mHashMap.get(position).get(0).temp_child_status = setStatus(childStatus, false, childStatus);
                        AppUtils.playSound(false, mHashMap.get(position).get(0).temp_child_status, false, getActivity());
                    }
                }
                mDayAdapter.notifyDataSetChanged();
                // Rescoring before the handshake check keeps getFinalized current for the
                // activity.
                mFinalizeStatus = checkForFinalized(mHashMap);
                ((ScoreBoardActivity) getActivity()).checkHandShake(true);
                break;
        }
    }

    @Override
    public void onRecyclerLongClick(View view, int position) {

    }

    @Override
    public void onRecyclerMsgClick(String message) {
        ((BaseActivity) getActivity()).showSnackBar(getView().findViewById(R.id.root_view), message);
    }
}
