/*
 * Keeps children's responsibilities in a local SQLite table. Public methods start AsyncTask
 * subclasses that read, insert, update or delete rows on a background thread. Each task hands its
 * result to the stored data listener with an operation code from AppConstants. Booleans are stored
 * as the strings "true" and "false" through checkBoolean and read back through checkString, and
 * the delete filters compare against those same strings. Each task opens the database through the
 * shared DatabaseHelper and calls closeDataBase when done, while updateName does the same work
 * directly on the caller's thread.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.Database.DataBaseTables.ChildResponsibilityTable;
import com.app.mytime.Database.ListenerClass.onDataCompleteListener;
import com.app.mytime.Database.ListenerClass.onQueryCompleteListener;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels.ResponsibilityModel;
import com.app.mytime.network.dataModels.JsonModels.childModel;
import com.app.mytime.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChildResponsibilityHelper implements AppConstants {
    /**
     * Obtained once in the constructor and shared by every task and by updateName; each database
     * operation here opens it and then calls closeDataBase.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Read in each task's onPostExecute when the task finishes, not when it starts, so a listener
     * set after execute still gets that task's result; while it is null, results are dropped.
     */
    private onDataCompleteListener mDataListener;
    private Context mContext;
    private onQueryCompleteListener mQueryListener;

    public ChildResponsibilityHelper(Context mContext) {
        mDbHelper = DatabaseHelper.getInstance(mContext);
        this.mContext = mContext;
    }

    /**
     * A null argument is ignored, so once set the listener can be replaced but never cleared
     * through this method.
     */
    public void setOnDataCompleteListener(onDataCompleteListener mDataListener) {
        if (mDataListener != null)
            this.mDataListener = mDataListener;

    }

    public void setOnQueryCompleteListener(ListenerClass.onQueryCompleteListener mQueryListener) {
        if (mQueryListener != null)
            this.mQueryListener = mQueryListener;
    }

    /**
     * Returns at once; the rows for childId arrive later through the data listener under
     * GET_RESPONSIBILITY, sorted by name.
     */
    public void getChildResponsibilities(String childId) {
        new GetResponsibilities().execute(childId);

    }

    /**
     * Inserts every responsibility of every child without deleting anything first, so the rows are
     * added to whatever the table already holds for those children.
     */
    public void insertAllChildResponsibility(ArrayList<childModel> list) {
        new InsertAllChildResponsibility(list).execute();

    }

    /**
     * Unlike the other writers this runs synchronously on the calling thread. The match is on the
     * activity id column, so every row with that activity id, for any child or date, gets the new
     * name; taskId + "" turns a null id into the text "null".
     */
    public void updateName(String newName, String taskId) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_NAME, newName);
        db.update(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, values, ChildResponsibilityTable.COLUMN_ACTIVITY_ID + " = ?", new String[]{taskId + ""});
        mDbHelper.closeDataBase();

    }

    /**
     * isForFinalize decides whether the finalized flag is written along with the child and parent
     * status columns.
     */
    public void updateAllChildResponsibility(ArrayList<ResponsibilityModel> list, boolean isForFinalize) {
        new UpdateAllChildResponsibility(list, isForFinalize).execute();

    }

    /**
     * Removes every row of the given child, whatever its date or flags, and reports DELETE_CHILD.
     */
    public void deleteChildResponsibility(String childId) {
        new DeleteResponsibilities().execute(childId);
    }

    /**
     * Removes the child's rows dated from the current week's start onward, and its any-day rows
     * created from then on, reporting DELETE_RESPONSIBILITY.
     */
    public void deleteCurrentFutureResponsibilities(String childId) {
        new DeleteCurrentFutureResponsibilities().execute(childId);
    }

    /**
     * Replaces the child's non-finalized rows with the given list while keeping its finalized
     * rows; the listener receives the number of rows deleted.
     */
    public void deleteNonFinalizeResponsibilitiesAndInsert(String childId, ArrayList<ResponsibilityModel> list) {
        new DeleteNonFinalizeResponsibilities(childId, list).execute();
    }

    /**
     * Same replacement as deleteNonFinalizeResponsibilitiesAndInsert, but across the whole table
     * in one task.
     */
    public void deleteAllChildNonFinalizeResponsibilitiesAndInsert(ArrayList<childModel> childList) {
        new DeleteAllChildNonFinalizeResponsibilities(childList).execute();
    }

    /**
     * Deletes the child's rows whose activity id appears in keyList; the child id goes in as the
     * task's execute parameter and the keys through the constructor.
     */
    public void deleteAssignedChildResponsibility(String childId, ArrayList<String> keyList) {
        new DeleteAssignedResponsibilities(keyList).execute(childId);
    }

    /**
     * Booleans are written as lowercase text; the delete filters in the tasks match these exact
     * strings, so changing the spelling here would stop them from finding rows.
     */
    private String checkBoolean(boolean value) {
        if (value) {
            return "true";
        } else
            return "false";
    }

    /**
     * Any stored value other than exactly "true", such as "TRUE" or "1", reads back as false.
     */
    private boolean checkString(String value) {
        if (value.equals("true")) {
            return true;
        } else
            return false;
    }

    /**
     * Loads all rows of one child into ResponsibilityModel objects off the main thread, then sorts
     * and delivers them on the main thread.
     */
    public class GetResponsibilities extends AsyncTask<String, Void, ArrayList<ResponsibilityModel>> {
        ArrayList<ResponsibilityModel> dataList;
        SQLiteDatabase db;

        @Override
        protected ArrayList<ResponsibilityModel> doInBackground(String... params) {
            // A fresh list on each run means a null helper yields an empty list rather than null.
            dataList = new ArrayList<ResponsibilityModel>();
            if (mDbHelper != null) {
                db = mDbHelper.openDataBase();
                // Selects all columns of rows whose child id equals params[0]; no ordering is
                // asked of SQLite because sorting happens in onPostExecute.
                Cursor cur = db.query(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, null, ChildResponsibilityTable.COLUMN_CHILD_ID
                        + "=?", new String[]{"" + params[0]}, null, null, null);

                // moveToFirst returns false on an empty result, so zero rows skip the loop and an
                // empty list is returned.
                if (cur.moveToFirst()) {
                    do {
                        ResponsibilityModel item = new ResponsibilityModel();
                        item.date = cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_DATE));
                        item.activity = cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_ACTIVITY_ID));

                        item.id = cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_OBJECT_ID));
                        item.name = cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_ACTIVITY_NAME));
                        item.type = cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_ACTIVITY_TYPE));
                        item.parent_status = cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_PARENT_STATUS));
                        item.child_status = cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_CHILD_STATUS));
                        // The four flag columns go back through checkString, mirroring the
                        // checkBoolean calls used on insert.
                        item.is_active = checkString(cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_IS_ACTIVE)));
                        item.is_disabled = checkString(cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_IS_DISABLE)));
                        item.is_finalized = checkString(cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_IS_FINALIZED)));
                        item.any_day = checkString(cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_ANY_DAY)));
                        // created_at is kept in the any-day date column, the same column the
                        // insert tasks fill from created_at and the week-start delete compares
                        // against.
                        item.created_at = cur.getString(cur.getColumnIndex(ChildResponsibilityTable.COLUMN_ANYDAY_DATE));
                        dataList.add(item);
                    }
                    while (cur.moveToNext());
                }
                cur.close();
                mDbHelper.closeDataBase();
            }
            return dataList;
        }

        /**
         * Sorting happens only when a listener exists, because the list is otherwise discarded.
         */
        protected void onPostExecute(final ArrayList<ResponsibilityModel> results) {
            super.onPostExecute(results);
            if (mDataListener != null) {
                Collections.sort(results, new Comparator<ResponsibilityModel>() {
                    @Override
                    public int compare(ResponsibilityModel lhs, ResponsibilityModel rhs) {
                        // Case-insensitive order puts "apple" before "Banana", where a plain
                        // compareTo would put the capitalised name first.
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                mDataListener.onDataComplete(GET_RESPONSIBILITY, results);
            }
        }
    }


    /**
     * Bulk insert of the responsibilities nested in each childModel; the execute parameters are
     * not read.
     */
    public class InsertAllChildResponsibility extends AsyncTask<String, Void, Boolean> {
        ArrayList<childModel> childList;


        public InsertAllChildResponsibility(ArrayList<childModel> childList) {
            this.childList = childList;
        }

        protected Boolean doInBackground(final String... param) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            for (int k = 0; k < childList.size(); k++) {
                ArrayList<ResponsibilityModel> list = childList.get(k).responsibilities;
                for (int i = 0; i < list.size(); i++) {
                    ResponsibilityModel item = list.get(i);
                    ContentValues values = new ContentValues();
                    // The child id comes from the enclosing childModel, not from the
                    // responsibility item, so every item is filed under the child that holds it.
                    values.put(ChildResponsibilityTable.COLUMN_CHILD_ID, childList.get(k).id);
                    values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_ID, item.activity);
                    values.put(ChildResponsibilityTable.COLUMN_OBJECT_ID, item.id);
                    values.put(ChildResponsibilityTable.COLUMN_ANY_DAY, checkBoolean(item.any_day));
                    values.put(ChildResponsibilityTable.COLUMN_ANYDAY_DATE, item.created_at);
                    values.put(ChildResponsibilityTable.COLUMN_CHILD_STATUS, item.child_status);
                    values.put(ChildResponsibilityTable.COLUMN_PARENT_STATUS, item.parent_status);
                    values.put(ChildResponsibilityTable.COLUMN_IS_FINALIZED, checkBoolean(item.is_finalized));
                    values.put(ChildResponsibilityTable.COLUMN_DATE, item.date);
                    values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_NAME, item.name);
                    values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_TYPE, item.type);
                    values.put(ChildResponsibilityTable.COLUMN_IS_ACTIVE, checkBoolean(item.is_active));
                    values.put(ChildResponsibilityTable.COLUMN_IS_DISABLE, checkBoolean(item.is_disabled));
                    db.insert(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, null, values);
                }
            }
            mDbHelper.closeDataBase();

            // The result is a fixed true that the listener receives under INSERT_RESPONSIBILITY
            // once all rows have been attempted.
            return true;
        }

        protected void onPostExecute(final Boolean results) {
            super.onPostExecute(results);
            if (mDataListener != null) {
                mDataListener.onDataComplete(INSERT_RESPONSIBILITY, results);
            }
        }
    }

    /**
     * Writes new status values, and optionally the finalized flag, onto rows that already exist,
     * matched by object id.
     */
    public class UpdateAllChildResponsibility extends AsyncTask<String, Void, Boolean> {
        ArrayList<ResponsibilityModel> responsibilitiesList;
        boolean isFinalize;

        public UpdateAllChildResponsibility(ArrayList<ResponsibilityModel> responsibilitiesList, boolean isForfinalize) {
            this.responsibilitiesList = responsibilitiesList;
            this.isFinalize = isForfinalize;
        }

        protected Boolean doInBackground(final String... param) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            for (int i = 0; i < responsibilitiesList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(ChildResponsibilityTable.COLUMN_CHILD_STATUS, responsibilitiesList.get(i).child_status);
                values.put(ChildResponsibilityTable.COLUMN_PARENT_STATUS, responsibilitiesList.get(i).parent_status);
                // When isFinalize is false the column is left out of ContentValues, so each row
                // keeps its stored finalized flag.
                if (isFinalize)
                    values.put(ChildResponsibilityTable.COLUMN_IS_FINALIZED, checkBoolean(responsibilitiesList.get(i).is_finalized));
                // An item whose id matches no row updates nothing.
                db.update(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, values, ChildResponsibilityTable.COLUMN_OBJECT_ID + " = ?", new String[]{responsibilitiesList.get(i).id + ""});
            }
            mDbHelper.closeDataBase();
            return true;

        }

        protected void onPostExecute(final Boolean results) {
            super.onPostExecute(results);
            if (mDataListener != null) {
                mDataListener.onDataComplete(UPDATE, results);
            }
        }
    }

    /**
     * Removes all rows of the child passed as the execute parameter.
     */
    public class DeleteResponsibilities extends AsyncTask<String, Void, Boolean> {

        protected Boolean doInBackground(final String... param) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            try {
                // The exception is caught so that closeDataBase still runs and the listener still
                // receives true.
                db.delete(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, ChildResponsibilityTable.COLUMN_CHILD_ID + " = ?", new String[]{param[0] + ""});
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDbHelper.closeDataBase();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mDataListener != null)
                mDataListener.onDataComplete(DELETE_CHILD, aBoolean);
        }
    }

    public class DeleteCurrentFutureResponsibilities extends AsyncTask<String, Void, Boolean> {

        protected Boolean doInBackground(final String... param) {
            // The week start is computed once so both deletes below use the same boundary.
            String weekStartDate = TimeUtils.getCurrentWeekStartDate();
            SQLiteDatabase db = mDbHelper.openDataBase();
            // The >= test compares stored values, so it follows date order only if the date column
            // and the week-start string share a format that sorts chronologically. Rows dated
            // before the week start survive, as do any-day rows created earlier.
            db.delete(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, ChildResponsibilityTable.COLUMN_CHILD_ID + "=? and " +
                    ChildResponsibilityTable.COLUMN_DATE + ">=? ", new String[]{param[0], weekStartDate});
            /*also delete the anyday Responsibilities created on or after the current week start*/
            db.delete(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, ChildResponsibilityTable.COLUMN_CHILD_ID + "=? and " +
                    ChildResponsibilityTable.COLUMN_ANY_DAY + "=? and " + ChildResponsibilityTable.COLUMN_ANYDAY_DATE + ">=?", new String[]{param[0], "true", weekStartDate});
            mDbHelper.closeDataBase();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mDataListener != null)
                mDataListener.onDataComplete(DELETE_RESPONSIBILITY, aBoolean);
        }
    }

    /**
     * Replaces one child's non-finalized rows with listData in a single background pass: delete
     * first, then insert.
     */
    public class DeleteNonFinalizeResponsibilities extends AsyncTask<String, Void, Integer> {
        String childId;
        ArrayList<ResponsibilityModel> listData;

        DeleteNonFinalizeResponsibilities(String childId, ArrayList<ResponsibilityModel> listData) {
            this.childId = childId;
            this.listData = listData;
        }

        protected Integer doInBackground(final String... param) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            // Only this child's rows stored with "false" are removed; finalized rows stay in
            // place.
            int deletedCount = db.delete(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, ChildResponsibilityTable.COLUMN_CHILD_ID + "=? and " +
                    ChildResponsibilityTable.COLUMN_IS_FINALIZED + "=? ", new String[]{childId, "false"});

            // Every item of listData is inserted under childId whatever its own finalized flag,
            // and the item's finalized value is stored as it comes.
            for (int j = 0; j < listData.size(); j++) {
                ResponsibilityModel item = listData.get(j);
                ContentValues values = new ContentValues();
                values.put(ChildResponsibilityTable.COLUMN_CHILD_ID, childId);
                values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_ID, item.activity);
                values.put(ChildResponsibilityTable.COLUMN_OBJECT_ID, item.id);
                values.put(ChildResponsibilityTable.COLUMN_ANY_DAY, checkBoolean(item.any_day));
                values.put(ChildResponsibilityTable.COLUMN_ANYDAY_DATE, item.created_at);
                values.put(ChildResponsibilityTable.COLUMN_CHILD_STATUS, item.child_status);
                values.put(ChildResponsibilityTable.COLUMN_PARENT_STATUS, item.parent_status);
                values.put(ChildResponsibilityTable.COLUMN_IS_FINALIZED, checkBoolean(item.is_finalized));
                values.put(ChildResponsibilityTable.COLUMN_DATE, item.date);
                values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_NAME, item.name);
                values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_TYPE, item.type);
                values.put(ChildResponsibilityTable.COLUMN_IS_ACTIVE, checkBoolean(item.is_active));
                values.put(ChildResponsibilityTable.COLUMN_IS_DISABLE, checkBoolean(item.is_disabled));
                db.insert(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, null, values);
            }
            mDbHelper.closeDataBase();
            // The result counts deleted rows only: if 3 rows are removed and 5 inserted, the
            // listener receives 3.
            return deletedCount;
        }


        @Override
        protected void onPostExecute(Integer deletedCount) {
            super.onPostExecute(deletedCount);
            if (mDataListener != null)
                mDataListener.onDataComplete(DELETE_NON_FINALIZE_RESPONSIBILITIES_INSERT, deletedCount);
        }
    }

    /**
     * Clears the non-finalized rows, then inserts each child's responsibilities from childList,
     * all in one background pass.
     */
    public class DeleteAllChildNonFinalizeResponsibilities extends AsyncTask<String, Void, Integer> {

        ArrayList<childModel> childList;

        DeleteAllChildNonFinalizeResponsibilities(ArrayList<childModel> childList) {
            this.childList = childList;
        }

        protected Integer doInBackground(final String... param) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            // This delete has no child filter, so it clears non-finalized rows for every child in
            // the table, including children absent from childList.
            int deletedCount = db.delete(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, ChildResponsibilityTable.COLUMN_IS_FINALIZED + "=? ", new String[]{"false"});
            // Each child's list is inserted under that child's id, as in
            // InsertAllChildResponsibility.
            for (int k = 0; k < childList.size(); k++) {
                ArrayList<ResponsibilityModel> list = childList.get(k).responsibilities;
                for (int j = 0; j < list.size(); j++) {
                    ResponsibilityModel item = list.get(j);
                    ContentValues values = new ContentValues();
                    values.put(ChildResponsibilityTable.COLUMN_CHILD_ID, childList.get(k).id);
                    values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_ID, item.activity);
                    values.put(ChildResponsibilityTable.COLUMN_OBJECT_ID, item.id);
                    values.put(ChildResponsibilityTable.COLUMN_ANY_DAY, checkBoolean(item.any_day));
                    values.put(ChildResponsibilityTable.COLUMN_ANYDAY_DATE, item.created_at);
                    values.put(ChildResponsibilityTable.COLUMN_CHILD_STATUS, item.child_status);
                    values.put(ChildResponsibilityTable.COLUMN_PARENT_STATUS, item.parent_status);
                    values.put(ChildResponsibilityTable.COLUMN_IS_FINALIZED, checkBoolean(item.is_finalized));
                    values.put(ChildResponsibilityTable.COLUMN_DATE, item.date);
                    values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_NAME, item.name);
                    values.put(ChildResponsibilityTable.COLUMN_ACTIVITY_TYPE, item.type);
                    values.put(ChildResponsibilityTable.COLUMN_IS_ACTIVE, checkBoolean(item.is_active));
                    values.put(ChildResponsibilityTable.COLUMN_IS_DISABLE, checkBoolean(item.is_disabled));
                    db.insert(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, null, values);
                }
            }
            mDbHelper.closeDataBase();
            // As with the single-child version, the number handed to the listener counts only the
            // deleted rows.
            return deletedCount;
        }


        @Override
        protected void onPostExecute(Integer deletedCount) {
            super.onPostExecute(deletedCount);
            if (mDataListener != null)
                mDataListener.onDataComplete(DELETE_ALL_CHILD_NON_FINALIZE_RESPONSIBILITIES_INSERT, deletedCount);
        }
    }

    /**
     * Deletes one child's rows activity by activity, taking the activity ids from keyList.
     */
    public class DeleteAssignedResponsibilities extends AsyncTask<String, Void, Boolean> {
        ArrayList<String> keyList;

        DeleteAssignedResponsibilities(ArrayList<String> keyList) {
            this.keyList = keyList;
        }

        protected Boolean doInBackground(final String... param) {

            SQLiteDatabase db = mDbHelper.openDataBase();
            // Each key is its own delete, so a failure on one key is caught and the loop goes on
            // to the next.
            for (int i = 0; i < keyList.size(); i++) {
                try {
                    db.delete(ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, ChildResponsibilityTable.COLUMN_CHILD_ID + "=? and " + ChildResponsibilityTable.COLUMN_ACTIVITY_ID + "=? ", new String[]{param[0], keyList.get(i)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            mDbHelper.closeDataBase();
            return true;
        }

        /**
         * Reports under DELETE_CHILD, the same code DeleteResponsibilities uses, so a listener
         * sees both operations the same way.
         */
        protected void onPostExecute(final Boolean results) {
            super.onPostExecute(results);
            if (mDataListener != null) {
                mDataListener.onDataComplete(DELETE_CHILD, results);
            }
        }
    }
}
