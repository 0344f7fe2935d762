/*
 * Shows children in a ViewPager as ViewPagerFragment pages, each a third of the pager's width, so
 * about three are visible at once. The list, context and add-time flag are fixed at construction.
 * getItem hands each fragment its child, the context as its OnRestrictUsage callback, its position
 * and the flag. POSITION_NONE makes every page rebuild on notifyDataSetChanged, and base-class
 * errors in finishUpdate are logged to the log file.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.mytime.data.AppConstants;
import com.app.mytime.fragments.ViewPagerFragment;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.FileUtils;

import java.util.ArrayList;

public class ChildFragmentAdapter extends FragmentStatePagerAdapter {

    private ArrayList<JsonModels.childModel> mChildList;
    private Context mContext;
    private boolean isFromAddTime;

    public ChildFragmentAdapter(FragmentManager mFragmentManager, ArrayList<JsonModels.childModel> mChildList, Context mContext, boolean isFromAddTime) {
        super(mFragmentManager);
        this.mChildList = mChildList;
        this.mContext = mContext;
        this.isFromAddTime = isFromAddTime;
    }

    @Override
    public Fragment getItem(int position) {
        ViewPagerFragment mFragment = new ViewPagerFragment();
        // The context must implement ViewPagerFragment.OnRestrictUsage, or this cast throws
        // ClassCastException.
        mFragment.setItem(mChildList.get(position), (ViewPagerFragment.OnRestrictUsage) mContext, position, isFromAddTime);
        return mFragment;
    }

    @Override
    public int getCount() {
        // Requires the list given at construction to be non-null.
        return mChildList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        return 0.333f;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            FileUtils.writeToFile("Catch the NullPointerException in ChildFragmentAdapter.finishUpdate :: ", e.getMessage(), AppConstants.LOGS_FILE_NAME);
        }
    }
}
