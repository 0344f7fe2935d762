package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.data.AppConstants;

import java.util.ArrayList;

public class HelpDialogHelper {

    private DatabaseHelper mDbHelper;
    private Context mContext;
    private ListenerClass.onDataCompleteListener mDataListener;

    public HelpDialogHelper(Context context) {
        mDbHelper = DatabaseHelper.getInstance(context);
        mContext = context;
    }

    /**
     * Sets a data listener
     *
     * @param dataListener param : onDataCompleteListener interface object
     */

    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener dataListener) {
        if (dataListener != null) {
            this.mDataListener = dataListener;
        }
    }

    /**
     * Update help dialog status (true or false)
     * <p>
     * param  :  screen name (class name)
     * param  :  boolean value
     */

    public void updateStatus(String screen, boolean value) {
        // Dots are removed so that a class name like com.app.mytime.activities.HomeActivity
        // matches the names stored by getHelpDialogScreen.
        screen = screen.replaceAll("[.]", "");
        // This runs on the caller's thread, unlike the insert, which runs in an AsyncTask.
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues dialog = new ContentValues();
        dialog.put(DataBaseTables.HelpDialogTable.COLUMN_VALUE, checkBoolean(value));
        // If the screen has no row yet, nothing is written and the value is lost.
        db.update(DataBaseTables.HelpDialogTable.TABLE_HELP, dialog,
                DataBaseTables.HelpDialogTable.COLUMN_NAME + " = ?", new String[]{screen});

        mDbHelper.closeDataBase();

    }

    /**
     * Get boolean value against every screen name in local device
     *
     * @return boolean value
     */

    public boolean getHelpStatus(String screen) {
        // The same dot stripping as updateStatus, so both look up the same key.
        screen = screen.replaceAll("[.]", "");

        // Screens without a row report false.
        boolean status = false;
        SQLiteDatabase db = mDbHelper.openDataBase();
        Cursor cursor = db.query(DataBaseTables.HelpDialogTable.TABLE_HELP, null,
                DataBaseTables.HelpDialogTable.COLUMN_NAME + "=?", new String[]{screen}, null, null, null);
        if (cursor.moveToFirst()) {
            status = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.HelpDialogTable.COLUMN_VALUE)));
        }

        cursor.close();
        mDbHelper.closeDataBase();
        return status;
    }

    /**
     * Insert all help dialog settings of every screen (every activity with default value false)
     */

    public void insertAllUserHelp() {
        InsertAllHelpSetting task = new InsertAllHelpSetting(getHelpDialogScreen());
        task.execute();
    }

    /**
     * method used to convert string to boolean .
     *
     * @param value string is a db value  (true  or false)
     * @return boolean  value
     */

    public boolean checkString(String value) {
        boolean b = false;
        // Only the exact lower-case "true" counts; a null value throws.
        if (value.equals("true")) {
            b = true;
        }
        return b;
    }

    /**
     * Get help dialog screen activity name
     */

    private ArrayList<String> getHelpDialogScreen() {
        ArrayList<String> list = new ArrayList<>();
        // The package name has its dots already removed, matching the replaceAll in the lookups.
        String pkg = "comappmytimeactivities";
        list.add(pkg + "GlobalSettingsActivity");
        list.add(pkg + "MainActivity");
        list.add(pkg + "ScoreBoardActivity");
        list.add(pkg + "AppChooseActivity");
        list.add(pkg + "ChildSettingsActivity");
        list.add(pkg + "CreateResponsibilitiesActivity");
        list.add(pkg + "HomeActivity");
        list.add(pkg + "SetUpChildBonusActivity");
        list.add(pkg + "SetUpDeviceAllowanceActivity");
        list.add(pkg + "AllocateResponsibilityActivity");
        return list;
    }

    public class InsertAllHelpSetting extends AsyncTask<String, Void, Boolean> {

        ArrayList<String> screenList;

        public InsertAllHelpSetting(ArrayList<String> names) {
            this.screenList = names;
        }

        @Override
        protected Boolean doInBackground(String... id) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            for (int i = 0; i < screenList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(DataBaseTables.HelpDialogTable.COLUMN_NAME, screenList.get(i));
                values.put(DataBaseTables.HelpDialogTable.COLUMN_VALUE, "false");
                // Rows are inserted without a uniqueness check here, so calling this again may add
                // duplicates unless the table prevents them.
                db.insert(DataBaseTables.HelpDialogTable.TABLE_HELP, null, values);
            }
            mDbHelper.closeDataBase();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (mDataListener != null) {
                mDataListener.onDataComplete(AppConstants.INSERT_SETTING, success);
            }

        }
    }

    /**
     * method used to convert boolean value to string.
     *
     * @param b  value to be converted
     *
     * @return string value ("true" or "false")
     */

    public String checkBoolean(boolean b) {
        return b ? "true" : "false";
    }

}
