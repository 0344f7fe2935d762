/*
 * Reads, inserts and updates each child's daily device allowance rows in the local SQLite table,
 * running every operation in an AsyncTask and reporting back through listeners. Each public method
 * starts one task, and that task opens and closes the shared DatabaseHelper itself. A read of all
 * rows for a child passes through processData, which keeps one entry per day number, and the
 * result goes to the data listener tagged GET_ALLOWANCE. The lookup by today's date goes to the
 * query listener instead. A listener has to be set before the task finishes, because onPostExecute
 * reads the field only at that moment.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.SortedListHashMap;
import com.app.mytime.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each call starts a new task. Results arrive later on the main thread, so none of the public
 * methods return data directly.
 */
public class DeviceAllowanceHelper {

    /**
     * A single instance obtained through getInstance; every task opens the database through it and
     * closes it again when its work is done.
     */
    private DatabaseHelper mDbHelper;
    private Context mContext;
    /**
     * Receives GET_ALLOWANCE (a filtered list), INSERT_ALLOWANCE (true) and UPDATE_ALLOWANCE
     * (null) from the tasks below.
     */
    private ListenerClass.onDataCompleteListener mDataListener;
    /**
     * Used only by the current-date lookup, which sends either a single model or null.
     */
    private ListenerClass.onQueryCompleteListener mQueryListener;

    public DeviceAllowanceHelper(Context context) {
        mDbHelper = DatabaseHelper.getInstance(context);
        mContext = context;
    }

    /**
     * Sets a data listener
     *
     * @param dataListener param : onDataCompleteListener interface object
     */
    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener dataListener) {
        // A null argument is ignored, so this method cannot clear a listener once it has been set;
        // the earlier one stays in place.
        if (dataListener != null) {
            this.mDataListener = dataListener;
        }
    }

    /**
     * Sets a query listener
     *
     * @param queryListener param : onQueryCompleteListener interface object
     */
    public void setOnQueryCompleteListener(ListenerClass.onQueryCompleteListener queryListener) {
        if (queryListener != null) {
            this.mQueryListener = queryListener;
        }
    }

    /**
     * run a asyntask to insert the Device Allowance of all children.
     *
     * @param childList arraylist of child
     */
    public void insertAllChildAllowance(ArrayList<JsonModels.childModel> childList) {
        // Child ids and allowances are written as given. Running this twice for the same data
        // inserts the rows a second time.
        new InsertAllChildDeviceAllowance(childList).execute();
    }

    /**
     * run a asyntask to get all Child Device Allowance from local db .
     *
     * @param childId database child_id
     */
    public void getChildAllowance(String childId) {
        // The child id travels as the task's execute argument and is read back as id[0] in
        // doInBackground.
        GetAllowanceData mTask = new GetAllowanceData();
        mTask.execute(childId);
    }

    /**
     * run a asyntask to get Child Device Allowance whose date matches the current day .
     *
     * @param childId database child_id
     */
    public void getCurrentDayAllowance(String childId) {
        // The child id is given to the constructor here, unlike GetAllowanceData; execute gets no
        // arguments.
        getCurrentDayDeviceAllowanceTask task = new getCurrentDayDeviceAllowanceTask(childId);
        task.execute();
    }

    /**
     * run a asyntask to update Child Device Allowance .
     *
     * @param childId    database child_id
     * @param date       data for which device allowance is being updated
     * @param allowance  DailyTimeLogModel Object
     */
    public void updateDayAllowance(String childId, String date, JsonModels.DailyTimeLogModel allowance) {
        // The task finds rows by child id and by an exact match of the date string, so date must
        // be written in the same format as the stored rows.
        updateDayDeviceAllowanceTask task = new updateDayDeviceAllowanceTask(childId, date, allowance);
        task.execute();
    }

    /**
     * This method filter an arraylist of device allowance by day number .
     *
     * @param list arraylist of DailyTimeLogModel
     * @return Arraylist of DailyTimeLogModel according to current day number .
     */

    private ArrayList<JsonModels.DailyTimeLogModel> processData(ArrayList<JsonModels.DailyTimeLogModel> list) {
        // Calendar gives 1 for Sunday through 7 for Saturday. AppUtils.getDayNumber turns this
        // into the numbering compared with each entry's day field below.
        int current_day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int todayNumber = AppUtils.getDayNumber(current_day);

        ArrayList<JsonModels.DailyTimeLogModel> result = new ArrayList<>();
        // Maps each day number to all entries for that day. The keys are read back by index in the
        // second loop.
        SortedListHashMap<Integer, ArrayList<JsonModels.DailyTimeLogModel>> hashMap =
                new SortedListHashMap<>(null);

        // group all device allowances with the same day number in one list.
        for (int i = 0; i < list.size(); i++) {

            int key = list.get(i).day;
            // The stored list is changed in place and then added again under the same key.
            if (hashMap.containsKey(key)) {
                ArrayList<JsonModels.DailyTimeLogModel> dayList = hashMap.getByKey(key);
                dayList.add(list.get(i));
                hashMap.add(key, dayList);

            } else {
                ArrayList<JsonModels.DailyTimeLogModel> dayList = new ArrayList<>();
                dayList.add(list.get(i));
                hashMap.add(key, dayList);
            }
        }

        /* if a day has two entries, pick the later dated one for past days
           and the earlier dated one for the current and upcoming days.
         */
        for (int i = 0; i < hashMap.size(); i++) {
            int dayNumber = hashMap.getKeyAt(i);
            ArrayList<JsonModels.DailyTimeLogModel> dayList = hashMap.getByKey(dayNumber);
            // Both positions start at 0, so a day with a single entry gives that entry whichever
            // branch below is taken.
            int laterPos = 0, earlierPos = 0;
            // Only the first two entries of a day are compared; a third or later entry for the
            // same day is never picked.
            if (dayList.size() >= 2) {

                long ms1 = TimeUtils.getMilliseconds(TimeUtils.formatDateString(dayList.get(0).date));
                long ms2 = TimeUtils.getMilliseconds(TimeUtils.formatDateString(dayList.get(1).date));

                // Equal dates count as the first entry being later.
                if (ms1 >= ms2) {
                    laterPos = 0;
                    earlierPos = 1;
                } else {
                    laterPos = 1;
                    earlierPos = 0;
                }
            }

            // Example with today as day 3: for day 2, dates of 1000 ms and 2000 ms give laterPos
            // 1, so the second entry is kept. For days 3 and 5 the earlier-dated entry is kept.
            if (dayNumber == todayNumber) {
                result.add(dayList.get(earlierPos));
            } else if (dayNumber < todayNumber) {
                result.add(dayList.get(laterPos));
            } else if (dayNumber > todayNumber) {
                result.add(dayList.get(earlierPos));
            }
        }
        // Holds one entry per distinct day number, in the map's key order. An empty input gives an
        // empty list.
        return result;
    }

    /**
     * This method get all Child Device Allowance from local db .
     */
    public class GetAllowanceData extends AsyncTask<String, Void, ArrayList<JsonModels.DailyTimeLogModel>> {

        SQLiteDatabase db;
        ArrayList<JsonModels.DailyTimeLogModel> dataList;

        @Override
        protected ArrayList<JsonModels.DailyTimeLogModel> doInBackground(String... id) {
            dataList = new ArrayList<>();
            // With no DatabaseHelper the empty list still goes through processData, so the
            // listener gets an empty list.
            if (mDbHelper != null) {
                db = mDbHelper.openDataBase();
                Cursor cursor = db.query(DataBaseTables.DeviceAllowance.TABLE_DEVICE_ALLOWANCE, null,
                        DataBaseTables.DeviceAllowance.COLUMN_CHILD_ID + "=?", new String[]{String.valueOf(id[0])},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        JsonModels.DailyTimeLogModel allowance = new JsonModels.DailyTimeLogModel();
                        allowance.date = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_DATE));
                        allowance.id = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_ID));
                        allowance.start_time = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_START_TIME));
                        allowance.end_time = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_END_TIME));
                        allowance.daily_allowance = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_DAILY_LIMIT));
                        // The day is stored as text (see the insert task) and parsed back here; a
                        // non-numeric value would throw NumberFormatException.
                        allowance.day = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_DAY)));
                        allowance.max_daily_allowance = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_MAX_LIMIT));
                        dataList.add(allowance);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                mDbHelper.closeDataBase();
            }

            // The filtering runs on the background thread, so the listener only ever sees the
            // one-entry-per-day list.
            return processData(dataList);
        }

        @Override
        protected void onPostExecute(ArrayList<JsonModels.DailyTimeLogModel> list) {
            super.onPostExecute(list);
            if (mDataListener != null) {
                // Runs on the main thread after doInBackground; with no listener set, the result
                // is dropped.
                mDataListener.onDataComplete(AppConstants.GET_ALLOWANCE, list);
            }

        }
    }

    /**
     * This method insert all Child Device Allowance in local db .
     */
    public class InsertAllChildDeviceAllowance extends AsyncTask<String, Void, Boolean> {

        ArrayList<JsonModels.childModel> childList;

        public InsertAllChildDeviceAllowance(ArrayList<JsonModels.childModel> childList) {
            this.childList = childList;
        }

        @Override
        protected Boolean doInBackground(String... id) {
            // Writes one row for each allowance of each child. A child whose daily_allowance list
            // is empty adds no rows.
            SQLiteDatabase db = mDbHelper.openDataBase();
            for (int i = 0; i < childList.size(); i++) {
                ArrayList<JsonModels.DailyTimeLogModel> allowances = childList.get(i).daily_allowance;
                for (int d = 0; d < allowances.size(); d++) {
                    ContentValues values = new ContentValues();
                    values.put(DataBaseTables.DeviceAllowance.COLUMN_CHILD_ID, childList.get(i).id);
                    values.put(DataBaseTables.DeviceAllowance.COLUMN_DAILY_LIMIT, allowances.get(d).daily_allowance);
                    values.put(DataBaseTables.DeviceAllowance.COLUMN_ID, allowances.get(d).id);
                    values.put(DataBaseTables.DeviceAllowance.COLUMN_DATE, allowances.get(d).date);
                    // The day number is stored as a string; both read tasks parse it back with
                    // Integer.parseInt.
                    values.put(DataBaseTables.DeviceAllowance.COLUMN_DAY, String.valueOf(allowances.get(d).day));
                    values.put(DataBaseTables.DeviceAllowance.COLUMN_END_TIME, allowances.get(d).end_time);
                    values.put(DataBaseTables.DeviceAllowance.COLUMN_START_TIME, allowances.get(d).start_time);
                    values.put(DataBaseTables.DeviceAllowance.COLUMN_MAX_LIMIT, allowances.get(d).max_daily_allowance);
                    db.insert(DataBaseTables.DeviceAllowance.TABLE_DEVICE_ALLOWANCE, null, values);
                }
            }
            mDbHelper.closeDataBase();
            // Returns true once both loops finish; the row ids returned by insert are not read.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (mDataListener != null) {
                mDataListener.onDataComplete(AppConstants.INSERT_ALLOWANCE, success);
            }
        }
    }

    /**
     * This method update device allowance in local db .
     */

    private class updateDayDeviceAllowanceTask extends AsyncTask<String, Void, Integer> {

        private String mChildId, mDate;
        /**
         * The source of the new values. Only four of its fields are copied into the row.
         */
        public JsonModels.DailyTimeLogModel mAllowance;

        public updateDayDeviceAllowanceTask(String id, String date, JsonModels.DailyTimeLogModel allowance) {
            this.mChildId = id;
            this.mDate = date;
            this.mAllowance = allowance;
        }

        @Override
        protected Integer doInBackground(String... id) {

            SQLiteDatabase db = mDbHelper.openDataBase();
            // Both values are bound as arguments and never joined into the SQL text.
            String mSelectionClause = DataBaseTables.DeviceAllowance.COLUMN_CHILD_ID
                    + "=?" + " and " + DataBaseTables.DeviceAllowance.COLUMN_DATE + "=?";

            String[] mSelectionArgs = {mChildId, mDate};
            ContentValues values = new ContentValues();
            // Only times and limits are updated; the stored id, date and day keep their values.
            values.put(DataBaseTables.DeviceAllowance.COLUMN_START_TIME, mAllowance.start_time);
            values.put(DataBaseTables.DeviceAllowance.COLUMN_END_TIME, mAllowance.end_time);
            values.put(DataBaseTables.DeviceAllowance.COLUMN_DAILY_LIMIT, mAllowance.daily_allowance);
            values.put(DataBaseTables.DeviceAllowance.COLUMN_MAX_LIMIT, mAllowance.max_daily_allowance);

            // When no row matches the child and date, nothing changes, and the number of rows
            // affected is not used.
            db.update(DataBaseTables.DeviceAllowance.TABLE_DEVICE_ALLOWANCE, values, mSelectionClause, mSelectionArgs);
            mDbHelper.closeDataBase();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mDataListener != null) {
                // The listener gets UPDATE_ALLOWANCE with the null that doInBackground returns,
                // not a row count.
                mDataListener.onDataComplete(AppConstants.UPDATE_ALLOWANCE, result);
            }
        }
    }

    /**
     * This method get device allowance whose date equals the current day's date .
     */

    private class getCurrentDayDeviceAllowanceTask extends AsyncTask<String, Void, JsonModels.DailyTimeLogModel> {

        private String mChildId;

        public getCurrentDayDeviceAllowanceTask(String id) {
            mChildId = id;
        }

        @Override
        protected JsonModels.DailyTimeLogModel doInBackground(String... id) {
            SQLiteDatabase db = mDbHelper.openDataBase();

            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // The date string comes from the weekday via TimeUtils. The query below matches only
            // rows whose stored date is exactly this string.
            String current_date = TimeUtils.getDateFromDay(dayOfWeek);
            String mSelectionClause = DataBaseTables.DeviceAllowance.COLUMN_CHILD_ID
                    + "=?" + " and " + DataBaseTables.DeviceAllowance.COLUMN_DATE + "=?";
            String[] mSelectionArgs = {mChildId, String.valueOf(current_date)};

            Cursor cursor = db.query(DataBaseTables.DeviceAllowance.TABLE_DEVICE_ALLOWANCE, null, mSelectionClause, mSelectionArgs, null, null, null);
            if (cursor != null) {
                // Only the first matching row is read, even if several rows share the same child
                // and date.
                if (cursor.moveToFirst()) {
                    JsonModels.DailyTimeLogModel allowance = new JsonModels.DailyTimeLogModel();
                    allowance.date = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_DATE));
                    allowance.id = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_ID));
                    allowance.start_time = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_START_TIME));
                    allowance.end_time = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_END_TIME));
                    allowance.daily_allowance = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_DAILY_LIMIT));
                    allowance.day = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_DAY)));
                    allowance.max_daily_allowance = cursor.getString(cursor.getColumnIndex(DataBaseTables.DeviceAllowance.COLUMN_MAX_LIMIT));
                    cursor.close();
                    mDbHelper.closeDataBase();
                    return allowance;
                } else {
                    // When no row matches, the cursor and the database are closed before returning.
                    cursor.close();
                    mDbHelper.closeDataBase();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JsonModels.DailyTimeLogModel allowance) {
            super.onPostExecute(allowance);
            if (mQueryListener != null) {
                // Uses the same GET_ALLOWANCE tag as the list read, but on the query listener,
                // with one model or null as the value.
                mQueryListener.onQueryComplete(AppConstants.GET_ALLOWANCE, allowance);
            }

        }
    }
}
