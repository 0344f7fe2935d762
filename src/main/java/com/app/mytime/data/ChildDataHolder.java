/*
 * Keeps one in-memory holder for the current child's profile fields, bonus and deduction strings,
 * device usage list and responsibility maps, shared through a static instance. Callers fill its
 * public fields through plain setters and read them directly or through the getters; nothing here
 * is persisted. setNull drops the static instance, so the next getUniqueInstance starts with every
 * field unset, while holders already handed out keep their values.
 */
package com.app.mytime.data;

import android.content.Context;

import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;

import java.util.ArrayList;
import java.util.Comparator;

public class ChildDataHolder implements AppConstants {

    public static ChildDataHolder mChildInstance;
    public Context mContext;
    public String mChildDob, mChildGender, mChildName, mProfileImage, mBonus, mDeduction;
    public boolean mIsAllowLocationEdit, mIsAllowProfileEdit;
    public ArrayList<JsonModels.DailyTimeLogModel> mDeviceUsageList;
    public SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mChildResponsibility;
    public SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mAllResponsibilities;
    public ArrayList<String> mDeletedKeys;


    private ChildDataHolder(Context context) {
        mContext = context;
    }


    /**
     * Creates the holder only on the first call; later context arguments are ignored, so mContext
     * stays the first one passed.
     */
    public static ChildDataHolder getUniqueInstance(Context context) {

        if (mChildInstance == null) {
            mChildInstance = new ChildDataHolder(context);

        }


        return mChildInstance;
    }


    /**
     * Clears only the static reference; the fields of this object are left as they are.
     */
    public void setNull() {
        mChildInstance = null;
    }

    public void setImage(String filename) {
        mProfileImage = filename;

    }

    public void setName(String name) {
        mChildName = name;

    }


    public void setProfileEdit(boolean isEdit) {
        mIsAllowProfileEdit = isEdit;

    }

    public void setLocationEdit(boolean isEdit) {
        mIsAllowLocationEdit = isEdit;

    }

    public void setGenderDOB(String gender, String dob) {
        mChildGender = gender;
        mChildDob = dob;
    }

    public void setBonus(String bonus) {
        mBonus = bonus;
    }

    public void setDeduction(String deduction) {
        mDeduction = deduction;
    }

    public void setDeviceUsage(ArrayList<JsonModels.DailyTimeLogModel> deviceModel) {
        mDeviceUsageList = deviceModel;
    }

    public void setChildResponsibility(SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> childResponsibility) {
        mChildResponsibility = childResponsibility;
    }

    public void setDeletdResponsibility(ArrayList<String> deletedResponsibility) {
        mDeletedKeys = deletedResponsibility;
    }

    /**
     * Returns null when nothing has been set. Otherwise it rebuilds on every call: each list is
     * re-added, keyed by its first model's id, into a map built with a comparator on the first
     * model's name that ignores case, so "apple" compares before "Banana". That result is copied
     * into a new map with a null comparator, which replaces the field. Every list must be
     * non-empty, or get(0) throws.
     */
    public SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> getAllResponsibility() {
        if (mAllResponsibilities == null) {
            return mAllResponsibilities;
        }
        SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> sortedList = new SortedListHashMap<>(new Comparator<ArrayList<JsonModels.ResponsibilityModel>>() {

            @Override
            public int compare(ArrayList<JsonModels.ResponsibilityModel> lhs, ArrayList<JsonModels.ResponsibilityModel> rhs) {
                return lhs.get(0).name.compareToIgnoreCase(rhs.get(0).name);
            }

        });
        for(int i = 0; i < mAllResponsibilities.size(); i++) {
            sortedList.add(mAllResponsibilities.get(i).get(0).id, mAllResponsibilities.get(i));
        }
        mAllResponsibilities = null;
        mAllResponsibilities = new SortedListHashMap<>(null);
        mAllResponsibilities.addAll(sortedList);

        return this.mAllResponsibilities;
    }

    /**
     * Stores a new map filled by addAll from the argument instead of keeping the caller's map
     * instance.
     */
    public void setAllResponsibility(SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> allResponsibility) {
        mAllResponsibilities = null;
        mAllResponsibilities = new SortedListHashMap<>(null);
        mAllResponsibilities.addAll(allResponsibility);
    }

    /**
     * Returns whatever setChildResponsibility last stored, or null if it was never called.
     */
    public SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> getResponsibilityList() {
        return mChildResponsibility;
    }
}
