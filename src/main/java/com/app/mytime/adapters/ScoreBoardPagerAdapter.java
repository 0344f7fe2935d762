/*
 * Supplies score-board pages to a ViewPager, as either day or week fragments, with a fixed page
 * count taken from AppConstants. The mode, the edit flag and the day and week responsibility maps
 * are set on the adapter beforehand. Each page fragment gets them through its arguments and
 * setItem when it is created. Because getItemPosition returns POSITION_NONE, notifying a data
 * change rebuilds every page, which is how new settings reach fragments already on screen.
 */
package com.app.mytime.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.mytime.data.AppConstants;
import com.app.mytime.fragments.ScoreBoardDayFragment;
import com.app.mytime.fragments.ScoreBoardWeekFragment;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;

import java.util.ArrayList;

public class ScoreBoardPagerAdapter extends FragmentStatePagerAdapter {


    private boolean isDayView;
    private boolean isEditMode;
    private boolean mIsParent;
    private SortedListHashMap<Integer, ArrayList<JsonModels.ResponsibilityModel>> mWeekList;
    private SortedListHashMap<Integer, ArrayList<JsonModels.ResponsibilityModel>> mDayList;

    public ScoreBoardPagerAdapter(FragmentManager fm, boolean isParent) {
        super(fm);
        this.mIsParent = isParent;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call. The flags go in the argument bundle, while the
        // responsibility list for this position comes from the matching map through setItem and is
        // skipped when that map is unset.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", isEditMode);
        bundle.putInt("pos", position);
        bundle.putBoolean("isParent", mIsParent);
        Fragment fragment;
        if (isDayView) {
            fragment = new ScoreBoardDayFragment();
            if (mDayList != null) ((ScoreBoardDayFragment) fragment).setItem(mDayList.get(position));
        } else {
            fragment = new ScoreBoardWeekFragment();
            if (mWeekList != null) ((ScoreBoardWeekFragment) fragment).setItem(mWeekList.get(position));
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        if (isDayView)
            return AppConstants.TOTAL_DAYS;
        else
            return AppConstants.TOTAL_WEEK;
    }

    /**
     * Neither mode setter notifies the pager, so the change appears only after
     * notifyDataSetChanged.
     */
    public void changeFragment(boolean isDay) {
        isDayView = isDay;
    }

    public void changeEditMode(boolean isEdit) {
        isEditMode = isEdit;
    }

    public void setWeekList(SortedListHashMap<Integer, ArrayList<JsonModels.ResponsibilityModel>> list) {
        mWeekList = list;
    }

    public void setDayList(SortedListHashMap<Integer, ArrayList<JsonModels.ResponsibilityModel>> list) {
        this.mDayList = list;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
