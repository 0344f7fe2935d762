/*
 * Keeps per-user settings in the local SQLite setting table, storing each on/off status as the
 * text "true" or "false". checkBoolean turns the flag into that text on every write, and
 * checkString turns it back on every read. Loading all of a user's settings and bulk inserting for
 * a list of children run as AsyncTasks that report through the shared listener under GET_SETTING
 * or INSERT_SETTING. Status updates, single-setting lookups and the per-user insert run
 * synchronously on the caller's thread. Each operation opens the database through openDataBase and
 * releases it with closeDataBase before returning.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels;

import java.util.ArrayList;

public class SettingHelper {
    /**
     * Shared singleton from DatabaseHelper.getInstance, used by every method and inner task.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Receives async results; results are dropped while it is null.
     */
    private ListenerClass.onDataCompleteListener mDataListener;

    public SettingHelper(Context context) {
        this.mDbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Null is ignored, so an existing listener stays until replaced by another non-null one.
     */
    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener listener) {
        if (listener != null)
            this.mDataListener = listener;
    }

    /**
     * Matches on the row id column, not on the setting id; for example, status false writes the
     * text "false" into the matching row.
     */
    public void updateStatus(String settingId, boolean status) {

        String statusValue = checkBoolean(status);

        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DataBaseTables.UserSettingTable.COLUMN_STATUS, statusValue);
        db.update(DataBaseTables.UserSettingTable.TABLE_USER_SETTING, contentValues,
                DataBaseTables.UserSettingTable.COLUMN_ID + " = ?", new String[]{settingId + ""});

        mDbHelper.closeDataBase();

    }


    /**
     * Loads every setting row whose user id equals the first execute argument, converting each
     * stored status text back into a boolean.
     */
    public class GetAllSetting extends AsyncTask<String, Void, ArrayList<JsonModels.SettingModel>> {
        ArrayList<JsonModels.SettingModel> dataList;
        SQLiteDatabase db;

        @Override
        protected ArrayList<JsonModels.SettingModel> doInBackground(String... arg) {
            dataList = new ArrayList<>();
            // With no helper, the listener receives an empty list.
            if (mDbHelper != null) {
                db = mDbHelper.openDataBase();
                Cursor cursor = db.query(DataBaseTables.UserSettingTable.TABLE_USER_SETTING, null, DataBaseTables.UserSettingTable.COLUMN_USER_ID + "=?", new String[]{arg[0]}, null, null, null);
                if (cursor.moveToFirst()) {

                    do {
                        JsonModels.SettingModel settingModel = new JsonModels.SettingModel();

                        settingModel.id = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserSettingTable.COLUMN_ID));
                        settingModel.setting_id = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserSettingTable.COLUMN_SETTING_ID));
                        settingModel.name = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserSettingTable.COLUMN_NAME));
                        // A null status text in the table would throw here, since checkString
                        // calls equals on its argument.
                        settingModel.status = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserSettingTable.COLUMN_STATUS)));

                        dataList.add(settingModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                mDbHelper.closeDataBase();
            }
            return dataList;
        }

        @Override
        protected void onPostExecute(ArrayList<JsonModels.SettingModel> arrayList) {
            super.onPostExecute(arrayList);
            // Runs on the main thread after doInBackground finishes.
            if (mDataListener != null)
                mDataListener.onDataComplete(AppConstants.GET_SETTING, arrayList);

        }
    }

    /**
     * Returns at once; the list arrives at the listener under GET_SETTING.
     */
    public void getUserSetting(String userId) {
        new GetAllSetting().execute(userId);
    }

    /**
     * Synchronous lookup by user id plus setting id; the first matching row decides the result,
     * and when none matches the method returns true.
     */
    public boolean getUserSettingOfType(String userId, String settingId) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        boolean status = true;
        Cursor cursor = db.query(DataBaseTables.UserSettingTable.TABLE_USER_SETTING, null, DataBaseTables.UserSettingTable.COLUMN_USER_ID + "=? and " + DataBaseTables.UserSettingTable.COLUMN_SETTING_ID + "=? ", new String[]{userId, settingId}, null, null, null);
        if (cursor.moveToFirst()) {

            // For example, a stored "false" yields false, and any text other than exactly "true"
            // also yields false.
            status = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserSettingTable.COLUMN_STATUS)));
        }
        cursor.close();
        mDbHelper.closeDataBase();
        return status;
    }

    /**
     * Returns the row id of the first row matching both ids, or null when no row matches.
     */
    public String getUserSettingIdValue(String userId, String settingId) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        String id = null;

        Cursor cursor = db.query(DataBaseTables.UserSettingTable.TABLE_USER_SETTING, null, DataBaseTables.UserSettingTable.COLUMN_USER_ID + "=? and " + DataBaseTables.UserSettingTable.COLUMN_SETTING_ID + "=? ", new String[]{userId, settingId}, null, null, null);

        if (cursor.moveToFirst()) {

            id = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserSettingTable.COLUMN_ID));

        }
        cursor.close();
        mDbHelper.closeDataBase();
        return id;
    }

    /**
     * For each child, inserts each of that child's settings with the child's id as the user id;
     * each child's settings list must be non-null because its size is read.
     */
    public class InsertAllChildSetting extends AsyncTask<String, Void, Boolean> {
        ArrayList<JsonModels.childModel> childList;

        public InsertAllChildSetting(ArrayList<JsonModels.childModel> childList) {
            this.childList = childList;
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            ArrayList<JsonModels.SettingModel> settingList;
            SQLiteDatabase db = mDbHelper.openDataBase();
            for (int x = 0; x < childList.size(); x++) {

                settingList = childList.get(x).settings;
                for (int y = 0; y < settingList.size(); y++) {


                    JsonModels.SettingModel settingModel = settingList.get(y);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(DataBaseTables.UserSettingTable.COLUMN_USER_ID, childList.get(x).id);
                    contentValues.put(DataBaseTables.UserSettingTable.COLUMN_SETTING_ID, settingModel.setting_id);
                    // The boolean is stored as text so that checkString can read it back later.
                    contentValues.put(DataBaseTables.UserSettingTable.COLUMN_STATUS, checkBoolean(settingModel.status));
                    // The row id is taken from the model rather than generated.
                    contentValues.put(DataBaseTables.UserSettingTable.COLUMN_ID, settingModel.id);
                    contentValues.put(DataBaseTables.UserSettingTable.COLUMN_NAME, settingModel.name);
                    db.insert(DataBaseTables.UserSettingTable.TABLE_USER_SETTING, null, contentValues);
                }

            }

            mDbHelper.closeDataBase();


            // True regardless of the individual insert results.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (mDataListener != null)
                mDataListener.onDataComplete(AppConstants.INSERT_SETTING, success);

        }
    }

    /**
     * Returns at once; completion is reported as INSERT_SETTING.
     */
    public void insertAllUserSetting(ArrayList<JsonModels.childModel> childList) {
        new InsertAllChildSetting(childList).execute();
    }

    /**
     * Synchronous single-user variant of the bulk insert; every setting in the list is written
     * with the given userId, and an empty list writes nothing.
     */
    public void insertUserSetting(String userId, ArrayList<JsonModels.SettingModel> settingList) {


        SQLiteDatabase db = mDbHelper.openDataBase();

        for (int y = 0; y < settingList.size(); y++) {

            JsonModels.SettingModel settingModel = settingList.get(y);
            ContentValues contentValues = new ContentValues();
            contentValues.put(DataBaseTables.UserSettingTable.COLUMN_USER_ID, userId);
            contentValues.put(DataBaseTables.UserSettingTable.COLUMN_SETTING_ID, settingModel.setting_id);
            contentValues.put(DataBaseTables.UserSettingTable.COLUMN_STATUS, checkBoolean(settingModel.status));
            contentValues.put(DataBaseTables.UserSettingTable.COLUMN_ID, settingModel.id);
            contentValues.put(DataBaseTables.UserSettingTable.COLUMN_NAME, settingModel.name);
            db.insert(DataBaseTables.UserSettingTable.TABLE_USER_SETTING, null, contentValues);
        }


        mDbHelper.closeDataBase();

    }

    /**
     * Only the exact lowercase text "true" maps to true; "True", "1" or "" map to false, and st
     * must be non-null.
     */
    private boolean checkString(String st) {
        boolean status = true;
        if (st.equals("true"))
            status = true;
        else status = false;
        return status;
    }

    /**
     * Inverse of checkString, so checkString(checkBoolean(b)) always gives back b.
     */
    private String checkBoolean(boolean status) {
        String statusValue = "false";
        if (status)
            statusValue = "true";
        else statusValue = "false";
        return statusValue;

    }
}
