/*
 * Shared base for the app's fragments. UI, network and error helpers forward to the host activity
 * cast to BaseActivity. The other helpers work on responsibility records: getHashMap groups them
 * by activity name, findPosition finds one record in a group, setStatus and checkStatus manage
 * status strings, and checkForFinalized reduces the groups to a 0, 1 or 2 code. Subclasses change
 * statuses in the grouped map and then call checkForFinalized again.
 */
package com.app.mytime.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.app.mytime.R;
import com.app.mytime.activities.BaseActivity;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

public class BaseFragment extends Fragment implements AppConstants {

    public File getTempFile(){
        return ((BaseActivity) getActivity()).getTempFile();
    }
    /**
     * Advances a status one step: "2" becomes "1", "1" becomes "0", and "0" wraps to "2". The
     * exception is a parent whose child has answered (childStatus not "0"), who adopts the child's
     * value instead. Example: a parent at "0" with child "1" gets "1", while a child at "0" gets
     * "2". Any other string comes back unchanged, and a null status throws from the switch.
     */
    public String setStatus(String status, boolean isparent, String childStatus) {
        switch (status) {
            case "2":
                status = "1";
                break;
            case "1":
                status = "0";
                break;
            case "0":
                // Short-circuit evaluation reads childStatus only when isparent is true, so only
                // parent calls need it non-null.
                if (isparent && !childStatus.equalsIgnoreCase("0"))
                    status = childStatus;
                else
                    status = "2";
                break;
        }
        return status;
    }

    /**
     * Groups records by their activity field, keeping input order within each group; a null list
     * gives an empty map. Example: records for A, B, A give A -> [first, third] and B -> [second].
     */
    public SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> getHashMap(ArrayList<JsonModels.ResponsibilityModel> mList) {
        SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> hashMap = new SortedListHashMap<>(null);
        if (mList == null) {
            return hashMap;
        }
        for (int i = 0; i < mList.size(); i++) {
            JsonModels.ResponsibilityModel responsibilityModel = mList.get(i);
            String activityName = responsibilityModel.activity;
            if (hashMap.containsKey(activityName)) {
                ArrayList<JsonModels.ResponsibilityModel> arrayList = hashMap.getByKey(activityName);
                arrayList.add(responsibilityModel);
                hashMap.add(activityName, arrayList);

            } else {
                ArrayList<JsonModels.ResponsibilityModel> innerList = new ArrayList<>();
                innerList.add(responsibilityModel);
                hashMap.add(activityName, innerList);
            }
        }
        return hashMap;
    }

    /**
     * Returns the index, within the group at pos, of the first record whose position equals day,
     * or -1 when none matches.
     */
    public int findPosition(SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> hashMap, int pos, int day) {
        for (int i = 0; i < hashMap.get(pos).size(); i++) {
            if (hashMap.get(pos).get(i).position == day)
                return i;
        }
        return -1;
    }

    /**
     * A pending temp value overrides the stored one unless it is null or empty.
     */
    public String checkStatus(String status, String tempStatus) {
        if (!TextUtils.isEmpty(tempStatus))
            return tempStatus;
        return status;
    }

    /**
     * Flattens all groups and scores children and parents separately. nAll is 5 when no enabled
     * record has a child answer, 0 when every record has one, and 1 otherwise. pAll is 5 when no
     * enabled record has a parent answer and 1 when some are missing. When all are answered, pAll
     * is 3 if every enabled record is finalized and 4 if not. Any pair with pAll 4 maps to 2, and
     * the table below decides the rest. An empty map scores 5/5 and yields 0.
     */
    public int checkForFinalized(SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> hashMap) {
        int finalizeStatus = -1;
        ArrayList<JsonModels.ResponsibilityModel> mList = new ArrayList<>();
        for (int i = 0; i < hashMap.size(); i++) {
            mList.addAll(hashMap.get(i));
        }

        //Check For Child
        boolean isNotAnswer = true;
        int childAns = 0;
        // Disabled records are never counted here, so a single disabled record keeps childAns
        // below the list size and stops nAll from reaching 0.
        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).is_disabled&&!mList.get(i).child_status.equals("0")) {
                isNotAnswer = false;
                childAns += 1;
            }
        }
        int nAll = 5;
        if (isNotAnswer) {
            nAll = 5;
        } else if (childAns == mList.size()) {
            nAll = 0;
        } else {
            nAll = 1;
        }

        //Check For Parent
        isNotAnswer = true;
        boolean isFinalized = true;
        int parentAns = 0;
        // Unlike the child pass, disabled records count as answered and skip the finalized check.
        // They never clear isNotAnswer, though, so a list of only disabled records still scores
        // pAll 5.
        for (int i = 0; i < mList.size(); i++) {
            String status = checkStatus(mList.get(i).parent_status, mList.get(i).temp_parent_status);
            if (!mList.get(i).is_disabled) {
                if (!status.equals("0")) {
                    isNotAnswer = false;
                    parentAns += 1;
                }
                if (!mList.get(i).is_finalized)
                    isFinalized = false;
            }
            else {
                parentAns += 1;
            }

        }
        int pAll = 5;
        if (isNotAnswer) {
            pAll = 5;
        } else if (parentAns == mList.size()) {
            if (isFinalized) {
                pAll = 3;
            } else {
                pAll = 4;
            }
        } else {
            pAll = 1;
        }

        // Example: two enabled records, both with child "1" and with effective parent statuses "1"
        // and "0". childAns is 2, giving nAll 0; parentAns is 1, giving pAll 1; the pair (0, 1)
        // falls through to 1. The pairs (1,5), (0,5) and (1,1) also give 1.
        if (nAll == 5 && pAll == 4) {
            finalizeStatus = 2;
        } else if (nAll == 1 && pAll == 4) {
            finalizeStatus = 2;
        } else if (nAll == 0 && pAll == 4) {
            finalizeStatus = 2;
        } else if (nAll == 5 && pAll == 5) {
            finalizeStatus = 0;
        } else if (nAll == 1 && pAll == 3) {
            finalizeStatus = 0;
        } else if (nAll == 5 && pAll == 3) {
            finalizeStatus = 0;
        } else if (nAll == 5 && pAll == 1) {
            finalizeStatus = 0;
        } else if (nAll == 0 && pAll == 3) {
            finalizeStatus = 0;
        } else {
            finalizeStatus = 1;
        }
        return finalizeStatus;
    }

    /**
     * False when detached; otherwise true if the host activity treats the error as a
     * version-update or subscription error.
     */
    public boolean avoidError(VolleyError error){
        if(getActivity()!=null) {
            return ((BaseActivity) getActivity()).isVersionUpdateError(error) || ((BaseActivity) getActivity()).isSubscriptionError(error);
        }
        return false;
    }

    /**
     * Starts from the network_error string and replaces it with the activity's message when
     * attached.
     */
    public String getErrorMsg(VolleyError error) {
        String errorMsg = getString(R.string.network_error);
        if(getActivity()!=null)
            errorMsg = ((BaseActivity)getActivity()).getErrorMsg(error);
        return errorMsg;
    }

    /**
     * Reports no network when detached or hosted outside a BaseActivity, instead of casting.
     */
    public boolean isNetworkAvailable() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).isNetworkAvailable();
        } else
            return false;
    }

    /**
     * This and the following delegations cast getActivity() without a check, so they need an
     * attached BaseActivity host.
     */
    public void showSnackBar(View view, String msg) {
        ((BaseActivity) getActivity()).showSnackBar(view, msg);
    }

    public void showProgressDialog(Context context) {
        ((BaseActivity) getActivity()).showProgressDialog(context);
    }

    public void hideProgressDialog() {
        ((BaseActivity) getActivity()).hideProgressDialog();
    }
    public String formatChildName(String name){
        return ((BaseActivity) getActivity()).formatChildName(name);
    }
    public String parseErrorMsg(String msg){
        return ((BaseActivity) getActivity()).parseErrorMsg(msg);
    }
    public void showIconAlertDialog(Context context, String message, View.OnClickListener yesLister, String positive, String negative, View.OnClickListener noListener, int drawable){
        ((BaseActivity) getActivity()).showIconAlertDialog(context, message, yesLister, positive, negative, noListener,drawable);
    }
    /**
     * Does nothing when detached, and prints instead of rethrowing any exception from the
     * dismissal.
     */
    public void dismissIconDialog(){
        try {
            if(getActivity()!=null)
                ((BaseActivity)getActivity()).dismissIconDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
