/*
 * Archives the day's usage rows when the date changes, through a chain of asynchronous database
 * queries. onStartCommand starts the first query, and each case in onQueryComplete handles one
 * token's result and starts the next helper call with this service as listener: read today's rows,
 * read each child's usage, insert dated rows into the previous-usage store, update the user table,
 * reset children's today usage, then stop. State passes between steps only through the fields, so
 * the cases depend on arriving in that order.
 */
package com.app.mytime.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.PreviousUsageHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;
import com.app.mytime.utils.TimeUtils;

import java.util.Calendar;

public class DateChangeActionService extends Service implements ListenerClass.onQueryCompleteListener, AppConstants {

    /**
     * Rows keyed by user id, set in the GET_TODAY_ALL_DATA case and changed in place by the next
     * case before being inserted; it must be set before GET_CHILDREN_TODAY_USAGE arrives.
     */
    private SortedListHashMap<String, JsonModels.PreviousDataModel> mUserTodayData;

    private SortedListHashMap<String, JsonModels.ChildUsageModel> mChildrenTodayUsageList;
    /**
     * Created in the first step and reused in the UPDATE_USER_TABLE step, so that step relies on
     * the first one having run in this same instance.
     */
    private TodayUsageHelper mTodayUsageHelper;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command begins the whole chain again from the first query.
        UserHelperClass userHelperClass = new UserHelperClass(this);
        userHelperClass.setOnQueryCompleteListener(this);
        userHelperClass.getTodayAllData();
        return START_STICKY;
    }

    @Override
    public void onQueryComplete(String token, Object result) {
        switch (token)
        {
            case GET_TODAY_ALL_DATA:
                 /* It will fetch data from today usage table. */
                mUserTodayData = (SortedListHashMap<String, JsonModels.PreviousDataModel>) result;
                // The ids stored in preferences under getMauId and getUserId are dropped from the
                // map, so only the remaining users' rows are archived; an empty id skips its
                // removal.
                if (!TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getMauId()))
                    mUserTodayData.removeKey(AppPreferences.getPreferenceInstance(this).getMauId());
                if (!TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getUserId()))
                    mUserTodayData.removeKey(AppPreferences.getPreferenceInstance(this).getUserId());

                mTodayUsageHelper = new TodayUsageHelper(this);
                mTodayUsageHelper.setOnQueryCompleteListener(this);
                mTodayUsageHelper.getChildrenTodayUsage();
                break;

            case GET_CHILDREN_TODAY_USAGE:
                 /* It will fetch device usage time for individual children. */
                mChildrenTodayUsageList = (SortedListHashMap<String, JsonModels.ChildUsageModel>) result;
                // The rows being archived belong to the day that has just ended.
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DATE, -1);
                // Index-based loop, so get(i) and getKeyAt(i) refer to the same entry of the
                // sorted map.
                for (int i=0; i<mUserTodayData.size(); i++) {
                    JsonModels.PreviousDataModel previousDataModel = mUserTodayData.get(i);
                    previousDataModel.date = TimeUtils.getDateFromMillis(yesterday.getTimeInMillis(), "yyyy-MM-dd");
                    // A user with no child-usage entry is archived with a device usage of "0"
                    // rather than left unset.
                    JsonModels.ChildUsageModel user = mChildrenTodayUsageList.getByKey(mUserTodayData.getKeyAt(i));
                    if (user != null)
                        previousDataModel.deviceUsage = user.localDuration;
                    else
                        previousDataModel.deviceUsage = "0";
                }
                PreviousUsageHelper previousUsageHelper = new PreviousUsageHelper(this);
                previousUsageHelper.setOnQueryCompleteListener(this);
                previousUsageHelper.insertPreviousDateData(mUserTodayData); // it insert data into previous_usage table.
                break;

            // After the insert, the user table is updated with the same listener, which leads to
            // UPDATE_USER_TABLE.
            case INSERT_PREVIOUS_DATA:
                UserHelperClass userHelperClass = new UserHelperClass(this);
                userHelperClass.setOnQueryCompleteListener(this);
                userHelperClass.updateUserAfterDateChange();
                break;
            case UPDATE_USER_TABLE:
                 /* It will reset all device usage time for individual children. */
                mTodayUsageHelper.updateChildTodayUsageOnDateChange();
                break;
            case UPDATE_CHILD_TODAY_USAGE:
                // The last step is done, so the service stops.
                stopSelf();
                break;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
