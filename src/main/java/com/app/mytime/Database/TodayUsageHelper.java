/*
 * Keeps each child's usage for the current day in a local SQLite table keyed by user id, holding a
 * locally counted duration and a duration sent by the server, both stored as strings. Every public
 * method except getChildUsageOnMainThread wraps one database operation in an AsyncTask. The work
 * runs in doInBackground, which opens the database through DatabaseHelper and closes it when done.
 * The result then goes to whichever listeners are registered when onPostExecute runs on the main
 * thread, tagged with an AppConstants constant so one listener can tell the operations apart.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class TodayUsageHelper implements AppConstants {

    private Context mContext;
    /**
     * Each operation below opens the database through this helper and closes it again before
     * returning, so no task keeps a connection between calls.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Receives results of reads and updates. Tasks read this field when they finish, not when they
     * start, so replacing it while a task runs sends that task's result to the new listener.
     */
    private ListenerClass.onQueryCompleteListener mOnQueryCompleteListener;
    /**
     * Second callback, notified by the insert and update tasks but never by the two read tasks or
     * by the date-change reset.
     */
    private ListenerClass.onDataCompleteListener mOnDataCompleteListener;

    public TodayUsageHelper(Context context) {
        mContext = context;
        mDatabaseHelper = DatabaseHelper.getInstance(context);
    }

    public void setOnQueryCompleteListener(ListenerClass.onQueryCompleteListener onQueryCompleteListener) {
        this.mOnQueryCompleteListener = onQueryCompleteListener;
    }

    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener onDataCompleteListener) {
        mOnDataCompleteListener = onDataCompleteListener;
    }

    /**
     * Upserts one child's row. An empty or null childId instead overwrites the local duration of
     * every row and ignores serverSentDuration. The string passed to execute is never read by the
     * task.
     */
    public void insertChildTodayUsage(String childId, String durationInSec, String serverSentDuration) {
        InsertChildTodaysUsageTask insertChildTodaysUsageTask = new InsertChildTodaysUsageTask(childId, durationInSec, serverSentDuration);
        insertChildTodaysUsageTask.execute("");
    }

    /**
     * Seeds a row per child with local duration "0" and the server's duration_used. The list is
     * read later on the background thread, so the caller should leave it unchanged until the
     * result arrives.
     */
    public void insertAllChildTodayUsage(ArrayList<JsonModels.childModel> childModels) {
        InsertAllChildrenTodayUsage insertAllChildrenTodayUsage = new InsertAllChildrenTodayUsage(childModels);
        insertAllChildrenTodayUsage.execute();
    }

    /**
     * Refreshes only the server-sent duration of children that already have a row; children
     * without a row are skipped, not inserted.
     */
    public void updateAllChildTodayUsage(ArrayList<JsonModels.childModel> childModels) {
        UpdateAllChildTodayUsage updateAllChildTodayUsage = new UpdateAllChildTodayUsage(childModels);
        updateAllChildTodayUsage.execute();
    }

    public void getChildTodayUsage(String childId) {
        GetChildTodayUsageTask getChildTodayUsageTask = new GetChildTodayUsageTask(childId);
        getChildTodayUsageTask.execute("");
    }

    /**
     * Runs the same query as GetChildTodayUsageTask but blocks the calling thread. When no row
     * matches, the returned model is newly constructed, with none of its fields read from the
     * table.
     */
    public JsonModels.ChildUsageModel getChildUsageOnMainThread(String childId) {
        JsonModels.ChildUsageModel childUsageModel = new JsonModels.ChildUsageModel();
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
        String selectionQuery = DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID + "=?";
        String[] selectionArgs = {childId};
        Cursor cursor = sqLiteDatabase.query(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE,
                null, selectionQuery, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            childUsageModel.childId = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID));
            childUsageModel.localDuration = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_DURATION));
            childUsageModel.serverDuration = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_SERVER_SENT_DURATION));
        }
        cursor.close();
        mDatabaseHelper.closeDataBase();
        return childUsageModel;

    }

    public void getChildrenTodayUsage() {
        GetChildrenTodayUsageTask getChildrenTodayUsageTask = new GetChildrenTodayUsageTask();
        getChildrenTodayUsageTask.execute("");
    }

    /**
     * Changes only the local duration. If the child has no row, nothing is inserted and listeners
     * get 0.
     */
    public void updateChildUsage(String childId, String localDuration) {
        UpdateChildrenTodayUsage updateChildrenTodayUsage = new UpdateChildrenTodayUsage(childId, localDuration);
        updateChildrenTodayUsage.execute();
    }

    /**
     * Sets both durations to "0" in every row but keeps the rows, so each known child starts the
     * new day from zero.
     */
    public void updateChildTodayUsageOnDateChange() {
        UpdateTodayUsageOnDateChangeTask updateTodayUsageOnDateChangeTask = new UpdateTodayUsageOnDateChangeTask();
        updateTodayUsageOnDateChangeTask.execute("");
    }

    public class UpdateChildrenTodayUsage extends AsyncTask<Void, Void, Integer> {

        private String childId;
        private String localDuration;

        public UpdateChildrenTodayUsage(String childId, String localDuration) {
            this.childId = childId;
            this.localDuration = localDuration;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_DURATION, localDuration);
            String selectionQuery = DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID + "=?";
            String[] selectionArgs = {childId};
            // update returns the number of rows whose user id matched, which is 0 when the child
            // has no row yet.
            int upd = sqLiteDatabase.update(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE, contentValues, selectionQuery, selectionArgs);
            mDatabaseHelper.closeDataBase();
            return upd;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The data listener is told before the query listener here, the reverse of the order
            // used by the insert task.
            if (mOnDataCompleteListener != null) {
                mOnDataCompleteListener.onDataComplete(UPDATE_CHILD_TODAY_USAGE, integer);
            }
            if (mOnQueryCompleteListener != null) {
                mOnQueryCompleteListener.onQueryComplete(UPDATE_CHILD_TODAY_USAGE, integer);
            }
        }

    }

    public class InsertChildTodaysUsageTask extends AsyncTask<String, Void, Integer> {
        private String mDurationInSec;
        private String mChildId;
        private String mServerSentDuration;

        public InsertChildTodaysUsageTask(String childId, String durationInSec, String serverSentDuration) {
            mChildId = childId;
            mDurationInSec = durationInSec;
            mServerSentDuration = serverSentDuration;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int val;
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
            // TextUtils.isEmpty treats both null and "" as empty, so either one sends the task
            // into the update-all branch.
            if (!TextUtils.isEmpty(mChildId)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID, mChildId);
                contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_SERVER_SENT_DURATION, mServerSentDuration);
                contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_DURATION, mDurationInSec);
                // insertWithOnConflict returns the new row id, or -1 on error, narrowed to int.
                // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table is
                // deleted and this one is inserted in its place.
                val = (int) sqLiteDatabase.insertWithOnConflict(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE,
                        null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                mDatabaseHelper.closeDataBase();
            } else {
                // Without a child id the duration is applied to every row
                ContentValues contentValues = new ContentValues();
                contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_DURATION, mDurationInSec);
                // Here val is a row count rather than a row id, so the number listeners get means
                // something different in each branch; with three rows and no child id, val is 3.
                val = sqLiteDatabase.update(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE, contentValues, null, null);
                mDatabaseHelper.closeDataBase();
            }
            return val;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mOnQueryCompleteListener != null) {
                mOnQueryCompleteListener.onQueryComplete(INSERT_CHILD_TODAY_USAGE, result);
            }
            if (mOnDataCompleteListener != null) {
                mOnDataCompleteListener.onDataComplete(INSERT_CHILD_TODAY_USAGE, result);
            }
        }
    }

    public class GetChildTodayUsageTask extends AsyncTask<String, Void, JsonModels.ChildUsageModel> {
        /**
         * The "" default is always overwritten by the constructor argument.
         */
        String mChildId = "";

        public GetChildTodayUsageTask(String childId) {
            mChildId = childId;
        }


        @Override
        protected JsonModels.ChildUsageModel doInBackground(String... strings) {
            JsonModels.ChildUsageModel childUsageModel = new JsonModels.ChildUsageModel();
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
            String selectionQuery = DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID + "=?";
            String[] selectionArgs = {mChildId};
            Cursor cursor = sqLiteDatabase.query(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE,
                    null, selectionQuery, selectionArgs, null, null, null);
            // Only the first matching row is read. On no match, listeners still get a non-null
            // model whose fields were not read from the table.
            if (cursor.moveToFirst()) {
                childUsageModel.childId = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID));
                childUsageModel.localDuration = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_DURATION));
                childUsageModel.serverDuration = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_SERVER_SENT_DURATION));
            }
            cursor.close();
            mDatabaseHelper.closeDataBase();
            return childUsageModel;
        }

        @Override
        protected void onPostExecute(JsonModels.ChildUsageModel childUsageModel) {
            super.onPostExecute(childUsageModel);
            if (mOnQueryCompleteListener != null) {
                mOnQueryCompleteListener.onQueryComplete(GET_CHILD_TODAY_USAGE, childUsageModel);
            }
        }
    }

    /**
     * Reads the whole table into a map keyed by child id and reports it only to the query
     * listener. An empty table yields an empty map, not null.
     */
    public class GetChildrenTodayUsageTask extends AsyncTask<String, Void, SortedListHashMap<String, JsonModels.ChildUsageModel>> {

        @Override
        protected SortedListHashMap<String, JsonModels.ChildUsageModel> doInBackground(String... strings) {
            // The null constructor argument is passed as is; what it means is defined by
            // SortedListHashMap.
            SortedListHashMap<String, JsonModels.ChildUsageModel> childrenUsageModels = new SortedListHashMap<>(null);
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
            Cursor cursor = sqLiteDatabase.query(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE,
                    null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    JsonModels.ChildUsageModel childUsageModel = new JsonModels.ChildUsageModel();
                    childUsageModel.childId = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID));
                    childUsageModel.localDuration = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_DURATION));
                    childUsageModel.serverDuration = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildTodayUsageTable.COLUMN_SERVER_SENT_DURATION));
                    // Each row is added under its user id; how a repeated id is handled is decided
                    // by SortedListHashMap.add.
                    childrenUsageModels.add(childUsageModel.childId, childUsageModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            mDatabaseHelper.closeDataBase();
            return childrenUsageModels;
        }

        @Override
        protected void onPostExecute(SortedListHashMap<String, JsonModels.ChildUsageModel> childUsageModels) {
            super.onPostExecute(childUsageModels);
            if (mOnQueryCompleteListener != null) {
                mOnQueryCompleteListener.onQueryComplete(GET_CHILDREN_TODAY_USAGE, childUsageModels);
            }
        }
    }

    public class InsertAllChildrenTodayUsage extends AsyncTask<Void, Void, Integer> {

        public ArrayList<JsonModels.childModel> mChildrenList;

        public InsertAllChildrenTodayUsage(ArrayList<JsonModels.childModel> childModels) {
            mChildrenList = childModels;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
            // mChildrenList must not be null; an empty list inserts nothing but still closes the
            // database and notifies the listener.
            for (int i = 0; i < mChildrenList.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID, mChildrenList.get(i).id);
                // Every seeded row starts with local duration "0", so when CONFLICT_REPLACE
                // replaces an existing row for the child, its local count is lost.
                contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_DURATION, "0");
                contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_SERVER_SENT_DURATION, mChildrenList.get(i).duration_used);
                sqLiteDatabase.insertWithOnConflict(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE,
                        null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            mDatabaseHelper.closeDataBase();
            // Always returns null, so the data listener gets a null Integer rather than a row
            // count.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (mOnDataCompleteListener != null) {
                mOnDataCompleteListener.onDataComplete(INSERT_CHILD_TODAY_USAGE, integer);
            }
        }
    }

    public class UpdateAllChildTodayUsage extends AsyncTask<Void, Void, Integer> {

        public ArrayList<JsonModels.childModel> mChildrenList;

        public UpdateAllChildTodayUsage(ArrayList<JsonModels.childModel> childModels) {
            mChildrenList = childModels;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
            int ret = 0;
            for (int i = 0; i < mChildrenList.size(); i++) {
                ContentValues contentValues = new ContentValues();
                // Only the server-sent column is written; the local duration in the row keeps its
                // value.
                contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_SERVER_SENT_DURATION, mChildrenList.get(i).duration_used);
                String selectionQuery = DataBaseTables.ChildTodayUsageTable.COLUMN_USER_ID + "=?";
                String[] selectionArgs = {mChildrenList.get(i).id};
                // ret is overwritten on each pass, so only the last child's count is returned. For
                // updates of 1, 1 and 0 rows the result is 0, and an empty list also gives 0.
                ret = sqLiteDatabase.update(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE,
                        contentValues, selectionQuery, selectionArgs);
            }
            mDatabaseHelper.closeDataBase();
            return ret;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (mOnDataCompleteListener != null) {
                mOnDataCompleteListener.onDataComplete(UPDATE_CHILD_TODAY_USAGE, integer);
            }
            if (mOnQueryCompleteListener != null) {
                mOnQueryCompleteListener.onQueryComplete(UPDATE_CHILD_TODAY_USAGE, integer);
            }

        }
    }

    public class UpdateTodayUsageOnDateChangeTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_SERVER_SENT_DURATION, "0");
            contentValues.put(DataBaseTables.ChildTodayUsageTable.COLUMN_DURATION, "0");
            // With no where clause every row is reset; the count of changed rows is not kept.
            sqLiteDatabase.update(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE, contentValues, null, null);
            mDatabaseHelper.closeDataBase();
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            if (mOnQueryCompleteListener != null) {
                // Listeners get a null String under UPDATE_CHILD_TODAY_USAGE, the same tag the
                // per-child updates send with an Integer, so only the payload type tells this
                // reset apart.
                mOnQueryCompleteListener.onQueryComplete(UPDATE_CHILD_TODAY_USAGE, string);
            }
        }
    }
}
