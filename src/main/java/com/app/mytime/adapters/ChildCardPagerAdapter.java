/*
 * Pages child cards in a ViewPager, one ChildCardFragment per child. The hosting code calls
 * setList with the children and the two login flags, and getItem then builds each fragment from
 * the stored list, passing the flags as the "parent" and "child" bundle arguments. Because
 * getItemPosition always reports POSITION_NONE, a notifyDataSetChanged after setList recreates
 * every page with the new data.
 */
package com.app.mytime.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.mytime.data.AppConstants;
import com.app.mytime.fragments.ChildCardFragment;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.FileUtils;

import java.util.ArrayList;

public class ChildCardPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<JsonModels.childModel> mChildList;
    private boolean mIsParentLoggedIn, mIsChildLoggedIn;

    public ChildCardPagerAdapter(FragmentManager mFragmentManager) {
        super(mFragmentManager);
    }

    /**
     * Only stores the values and triggers no refresh, so pages change only after the caller
     * notifies the adapter.
     */
    public void setList(ArrayList<JsonModels.childModel> mChildList, boolean isParentLoggedIn, boolean isChildLoggedIn) {
        this.mChildList = mChildList;
        this.mIsParentLoggedIn = isParentLoggedIn;
        this.mIsChildLoggedIn = isChildLoggedIn;
    }

    @Override
    public Fragment getItem(int position) {
        ChildCardFragment mFragment = new ChildCardFragment();
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("parent", mIsParentLoggedIn);
        mBundle.putBoolean("child", mIsChildLoggedIn);
        mFragment.setItem(mChildList.get(position));
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public int getCount() {
        return (mChildList == null) ? 0 : mChildList.size();
    }


    @Override
    public void finishUpdate(ViewGroup container) {
        // Exceptions from the base class are written to the log file and not rethrown.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            FileUtils.writeToFile("Catch the NullPointerException in ChildCardPagerAdapter.finishUpdate :: ", e.getMessage(), AppConstants.LOGS_FILE_NAME);
        }
    }


    @Override
    public int getItemPosition(Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
