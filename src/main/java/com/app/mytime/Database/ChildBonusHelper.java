/*
 * Copies each child's weekly bonuses into the local bonus table and reads them back per child,
 * each on an AsyncTask. The insert writes one row per bonus, with the child's id, from date, to
 * date and week bonus. The read turns every row of one child id into a BonusModel. Both tasks open
 * the shared DatabaseHelper in doInBackground and close it before returning. They report on the
 * main thread through the single data listener, told apart by the tag INSERT_BONUS or GET_BONUS.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.Database.DataBaseTables.ChildBonusTable;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels;

import java.util.ArrayList;

/**
 * Wraps the child bonus table; both operations run as AsyncTasks and report through the data
 * listener.
 */
public class ChildBonusHelper {
    /**
     * From DatabaseHelper.getInstance; each task opens and closes it around its own work.
     */
    private DatabaseHelper mDbHelper;
    private ListenerClass.onDataCompleteListener mDataListener;

    public ChildBonusHelper(Context context) {
        mDbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * A null listener is ignored, so one set earlier stays in place.
     */
    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener listener) {
        if (listener != null)
            this.mDataListener = listener;
    }

    /**
     * Stores every bonus of every child under the child's id and reports "insertBonus".
     */
    public void insertAllChildBonus(ArrayList<JsonModels.childModel> childList) {
        new InsertAllChildBonus(childList).execute();
    }

    /**
     * Reports the child's bonuses under "getBonus" as an ArrayList of BonusModel.
     */
    public void getChildBonus(String childId) {
        new GetChildBonus().execute(childId);
    }

    public class InsertAllChildBonus extends AsyncTask<String, Void, Boolean> {
        ArrayList<JsonModels.childModel> childList;

        public InsertAllChildBonus(ArrayList<JsonModels.childModel> childList) {
            this.childList = childList;
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            for (JsonModels.childModel child : childList) {
                for (JsonModels.BonusModel bonus : child.bonus) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ChildBonusTable.COLUMN_CHILD_ID, child.id);
                    contentValues.put(ChildBonusTable.COLUMN_FROM_DATE, bonus.from_date);
                    contentValues.put(ChildBonusTable.COLUMN_TO_DATE, bonus.to_date);
                    // The model's week_bonus is what goes into the bonus column, and GetChildBonus
                    // reads it back into the same field.
                    contentValues.put(ChildBonusTable.COLUMN_BONUS, bonus.week_bonus);
                    db.insert(ChildBonusTable.TABLE_USER_BONUS, null, contentValues);
                }
            }
            mDbHelper.closeDataBase();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mDataListener != null)
                mDataListener.onDataComplete(AppConstants.INSERT_BONUS, result);
        }
    }

    public class GetChildBonus extends AsyncTask<String, Void, ArrayList<JsonModels.BonusModel>> {

        @Override
        protected ArrayList<JsonModels.BonusModel> doInBackground(String... arg) {
            ArrayList<JsonModels.BonusModel> bonusList = new ArrayList<>();
            SQLiteDatabase db = mDbHelper.openDataBase();
            // Filters only on the child id bound as arguments; the null projection returns all
            // columns, which the lookups below need.
            Cursor cursor = db.query(ChildBonusTable.TABLE_USER_BONUS, null, ChildBonusTable.COLUMN_CHILD_ID + "=?", new String[]{arg[0]}, null, null, null);
            // An empty result leaves bonusList empty rather than null.
            if (cursor.moveToFirst()) {
                do {
                    JsonModels.BonusModel bonus = new JsonModels.BonusModel();
                    // The child id is read back from the row, so each returned model carries it
                    // even though the insert took it from the child.
                    bonus.child_id = cursor.getString(cursor.getColumnIndex(ChildBonusTable.COLUMN_CHILD_ID));
                    bonus.from_date = cursor.getString(cursor.getColumnIndex(ChildBonusTable.COLUMN_FROM_DATE));
                    bonus.to_date = cursor.getString(cursor.getColumnIndex(ChildBonusTable.COLUMN_TO_DATE));
                    bonus.week_bonus = cursor.getString(cursor.getColumnIndex(ChildBonusTable.COLUMN_BONUS));
                    bonusList.add(bonus);
                } while (cursor.moveToNext());
            }
            cursor.close();
            mDbHelper.closeDataBase();
            return bonusList;
        }

        @Override
        protected void onPostExecute(ArrayList<JsonModels.BonusModel> bonusList) {
            super.onPostExecute(bonusList);
            // The read and the insert share one listener, so the listener tells them apart by the
            // tag.
            if (mDataListener != null)
                mDataListener.onDataComplete(AppConstants.GET_BONUS, bonusList);
        }
    }
}
