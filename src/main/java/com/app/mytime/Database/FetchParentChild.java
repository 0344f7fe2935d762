/*
 * Builds the signed-in parent's model and its list of children from the local tables by chaining
 * helper callbacks. The chain loads the user list first; then, for each child in turn, it loads
 * allowance, bonus, settings and responsibilities, and each load is started from the callback of
 * the one before. mChildIndex marks which child the next result belongs to, so the results must
 * arrive in this order, one child at a time. When the last child's responsibilities arrive, or
 * when there is no child, returnData passes the parent to the listener tagged GET.
 */
package com.app.mytime.Database;

import android.content.Context;

import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class used to fetch a parent and its child from device database
 */

public class FetchParentChild implements ListenerClass.onDataCompleteListener {

    private Context mContext;
    private ListenerClass.onDataCompleteListener mDataListener;
    private JsonModels.UserDataModel mParentData;
    /**
     * Stays -1 until the first child's allowance is requested. After that it is a position in
     * mChildHashMap, not a user id.
     */
    private int mChildIndex = -1;
    /**
     * Keyed by user id, with entries kept in case-insensitive first-name order by the comparator
     * in getHashMap.
     */
    private SortedListHashMap<String, JsonModels.childModel> mChildHashMap;

    public FetchParentChild(Context context) {
        mContext = context;
    }

    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener listener) {
        if (listener != null) {
            mDataListener = listener;
        }
    }

    public void getUserCompleteData() {
        // Each call starts from a fresh parent model. The user list then comes back to
        // onDataComplete with the GET tag.
        mParentData = new JsonModels.UserDataModel();
        UserHelperClass userHelper = new UserHelperClass(mContext);
        userHelper.setOnDataCompleteListener(this);
        userHelper.getAllUser();
    }

    @Override
    public void onDataComplete(String whichManager, Object data) {
        switch (whichManager) {

            case AppConstants.GET:
                // The list holds every stored user. The parent and the MAU user are taken out
                // later in fetchChildDetails.
                ArrayList<JsonModels.childModel> userList = (ArrayList<JsonModels.childModel>) data;
                mChildHashMap = getHashMap(userList);
                fetchChildDetails();
                break;

            case AppConstants.GET_ALLOWANCE:
                ArrayList<JsonModels.DailyTimeLogModel> allowanceList = (ArrayList<JsonModels.DailyTimeLogModel>) data;
                // get takes a position, so the allowance list is attached to the child at
                // mChildIndex in name order.
                mChildHashMap.get(mChildIndex).daily_allowance = allowanceList;
                //Fetching Child Bonuses
                ChildBonusHelper bonusHelper = new ChildBonusHelper(mContext);
                bonusHelper.setOnDataCompleteListener(this);
                bonusHelper.getChildBonus(mChildHashMap.get(mChildIndex).id);
                break;

            case AppConstants.GET_BONUS:
                ArrayList bonuslist = (ArrayList) data;
                mChildHashMap.get(mChildIndex).bonus = bonuslist;
                //Fetching child global setting
                SettingHelper settingHelper = new SettingHelper(mContext);
                settingHelper.setOnDataCompleteListener(this);
                settingHelper.getUserSetting(mChildHashMap.get(mChildIndex).id);
                break;

            case AppConstants.GET_SETTING:
                ArrayList setting_list = (ArrayList) data;
                mChildHashMap.get(mChildIndex).settings = setting_list;
                //Fetching child Responsibilities
                ChildResponsibilityHelper responsibilityHelper = new ChildResponsibilityHelper(mContext);
                responsibilityHelper.setOnDataCompleteListener(this);
                responsibilityHelper.getChildResponsibilities(mChildHashMap.get(mChildIndex).id);
                break;

            case AppConstants.GET_RESPONSIBILITY:
                ArrayList respons_list = (ArrayList) data;
                mChildHashMap.get(mChildIndex).responsibilities = respons_list;
                // Example with three children at positions 0 to 2: after position 2's
                // responsibilities arrive, the chain ends; before that, the index moves on and the
                // next child's allowance is requested.
                if (mChildIndex == mChildHashMap.size() - 1) {
                    returnData();
                } else {
                    mChildIndex++;
                    //Fetching Another child Allowance
                    DeviceAllowanceHelper allowanceHelper = new DeviceAllowanceHelper(mContext);
                    allowanceHelper.setOnDataCompleteListener(this);
                    allowanceHelper.getChildAllowance(mChildHashMap.get(mChildIndex).id);
                }
                break;
        }

    }

    /**
     * method used to get the sortedList of child (sorted by child name).
     *
     * @param list List of child model
     */

    private SortedListHashMap<String, JsonModels.childModel> getHashMap(ArrayList<JsonModels.childModel> list) {
        // The comparator reads first_name, so every user must have a non-null first name.
        SortedListHashMap<String, JsonModels.childModel> map = new SortedListHashMap<>(new Comparator<JsonModels.childModel>() {
            @Override
            public int compare(JsonModels.childModel o1, JsonModels.childModel o2) {
                return o1.first_name.compareToIgnoreCase(o2.first_name);
            }
        });
        for (int i = 0; i < list.size(); i++)
            map.add(list.get(i).id, list.get(i));

        return map;
    }

    /**
     * method used to fetch every child detail from local device
     */

    private void fetchChildDetails() {
        // An empty user list ends the chain at once, leaving the parent fields unset and the
        // children list empty.
        if (null == mChildHashMap || mChildHashMap.size() == 0) {
            returnData();
        } else {

            String mau_id = AppPreferences.getPreferenceInstance(mContext).getMauId();
            String id = AppPreferences.getPreferenceInstance(mContext).getUserId();

            /*  read the parent entry, then remove the parent id and the MAU id
                from the map so that only children remain.
             */
            JsonModels.childModel parent = mChildHashMap.getByKey(id);
            // The user id from preferences is not among the loaded users, so returnData runs
            // before any removal. Every loaded user, including the MAU one, then appears as a
            // child.
            if (parent == null) {
                returnData();
                return;
            }
            mParentData.id = parent.id;
            mParentData.first_name = parent.first_name;
            mParentData.last_name = parent.last_name;
            mParentData.email = AppPreferences.getPreferenceInstance(mContext).getParenEmail();
            mParentData.is_otp_verified = "true";
            mParentData.user_type = AppConstants.PARENT;
            mParentData.mau_user_id = mau_id;
            mParentData.pin = parent.pin; // update parent pin
            mParentData.token = AppPreferences.getPreferenceInstance(mContext).getAuthToken();
            SettingHelper helper = new SettingHelper(mContext);
            // This separate listener fills the parent's settings. The child chain does not wait
            // for it, so nothing orders it against returnData.
            helper.setOnDataCompleteListener(new ListenerClass.onDataCompleteListener() {
                @Override
                public void onDataComplete(String whichManager, Object object) {
                    try {
                        // If the cast fails, the exception is printed and the parent's settings
                        // stay unset.
                        mParentData.settings = (ArrayList) object;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            helper.getUserSetting(parent.id);

            // Removal happens after the parent's fields are copied. Once both ids are gone, only
            // children remain, which is why positions from 0 onward are all children.
            mChildHashMap.removeKey(id);
            mChildHashMap.removeKey(mau_id);

            if (mChildHashMap.size() == 0) {

                    /*
                    returning parent Object when their is no child is present
                     */
                returnData();
            } else {

                //Fetching First child Allowance
                mChildIndex = 0;
                // Starts the per-child chain at position 0; each later child is started from the
                // GET_RESPONSIBILITY branch.
                DeviceAllowanceHelper allowanceHelper = new DeviceAllowanceHelper(mContext);
                allowanceHelper.setOnDataCompleteListener(this);
                allowanceHelper.getChildAllowance(mChildHashMap.get(mChildIndex).id);
            }
        }
    }

    /**
     * passes the parent with its children to the data listener
     */

    private void returnData() {
        // The children list follows the map's first-name order.
        ArrayList<JsonModels.childModel> list = new ArrayList<>();
        for (int i = 0; i < mChildHashMap.size(); i++)
            list.add(mChildHashMap.get(i));

        mParentData.children = list;
        if (mDataListener != null) {
            // Reuses the GET tag that the user helper sends to this class, but the value here is
            // the parent model with its children attached.
            mDataListener.onDataComplete(AppConstants.GET, mParentData);
        }

    }
}
