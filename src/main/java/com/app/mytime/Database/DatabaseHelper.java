package com.app.mytime.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;

/**
 * Database Class to handle table creation, clearing and database version of application.
 **/

public class DatabaseHelper extends SQLiteOpenHelper implements AppConstants {

    public Context context;

    //database version
    private static int DATABASE_VERSION = 27;
    private static String DATABASE_NAME = "MyTimeApp.db";
    private int mOpenCounter;
    private SQLiteDatabase mDataBaseInstance;

    //Single Instance Of DatabaseHelper
    public static DatabaseHelper sInstance;

    //Constructor
    public DatabaseHelper(Context context) {
        // Raising DATABASE_VERSION, for example from 27 to 28, makes the framework call onUpgrade
        // on the next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Method to get Instance of DatabaseHelper
     *
     * @param context context used to create the helper on first call
     **/
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The first caller's context is kept for the life of the process, and later calls ignore
        // their context argument.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    /**
     * Overridden onConfigure method
     *
     * @param db DataBase instance to configure
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    //listener for complete listener
    private ListenerClass.onDataCompleteListener mOnDataCompleteListener;

    //Method to Open DataBase
    public synchronized SQLiteDatabase openDataBase() {
        // Counts nested opens so that only the first caller actually opens the database; every
        // openDataBase call must be paired with one closeDataBase call.
        mOpenCounter += 1;
        if (mOpenCounter == 1) {
            // Opening new database
            mDataBaseInstance = getWritableDatabase();
        }
        return mDataBaseInstance;
    }

    //Method to Close DataBase
    public synchronized void closeDataBase() {
        // Only the last matching close releases the shared connection, so an extra close drops the
        // counter below zero and a later first open then never reaches 1.
        mOpenCounter -= 1;
        if (mOpenCounter == 0) {
            // Closing database
            mDataBaseInstance.close();
        }
    }

    //Method to Set Listener
    public void setDataCompleteListener(ListenerClass.onDataCompleteListener mOnDataCompleteListener) {
        this.mOnDataCompleteListener = mOnDataCompleteListener;
    }

    /**
     * Creates every local table on first open; the list must match the drops in onUpgrade so that
     * an upgrade leaves the same set of tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DataBaseTables.UserTable.CREATE_USER_TABLE);
        db.execSQL(DataBaseTables.DeviceAllowance.CREATE_DEVICE_ALLOWANCE_TABLE);
        db.execSQL(DataBaseTables.DeviceUsageTable.CREATE_DEVICE_USAGE_TABLE);
        db.execSQL(DataBaseTables.ChildTodayUsageTable.CREATE_CHILD_TODAY_USAGE_TABLE);
        db.execSQL(DataBaseTables.ActivityTable.CREATE_ACTIVITY_TABLE);
        db.execSQL(DataBaseTables.ChildResponsibilityTable.CREATE_CHILD_ACTIVITY_TABLE);
        db.execSQL(DataBaseTables.ParentChildTable.CREATE_PARENT_CHILD_TABLE);
        db.execSQL(DataBaseTables.UserSettingTable.CREATE_SETTING_TABLE);
        db.execSQL(DataBaseTables.UserAppsTable.CREATE_USER_APP_TABLE);
        db.execSQL(DataBaseTables.HelpDialogTable.CREATE_HELP_TABLE);
        db.execSQL(DataBaseTables.PreviousDaysUsageTable.CREATE_PREVIOUS_DAYS_USAGE_TABLE);
        db.execSQL(DataBaseTables.NewLimitNotifTable.CREATE_NOTIF_TABLE);
        db.execSQL(DataBaseTables.ChildBonusTable.CREATE_BONUS_TABLE);
        db.execSQL(DataBaseTables.ChildRewardTable.CREATE_REWARD_TABLE);
        db.execSQL(DataBaseTables.OfflineChildLocationRecordTable.CREATE_OFFLINE_LOCATION_RECORD_TABLE);
    }

    /**
     * Any version change wipes every table and rebuilds it, so local rows are lost on upgrade; a
     * new table needs a DROP here and a CREATE in onCreate, or it survives with its old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop existing tables
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.UserTable.TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.DeviceAllowance.TABLE_DEVICE_ALLOWANCE);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.DeviceUsageTable.TABLE_DEVICE_USAGE);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.ActivityTable.TABLE_ACTIVITY);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.ChildResponsibilityTable.TABLE_CHILD_ACTIVITY);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.ParentChildTable.TABLE_PARENT_CHILD);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.UserSettingTable.TABLE_USER_SETTING);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.UserAppsTable.TABLE_USER_APPS);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.HelpDialogTable.TABLE_HELP);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.PreviousDaysUsageTable.TABLE_PREVIOUS_USAGE);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.NewLimitNotifTable.TABLE_NOTIF);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.ChildBonusTable.TABLE_USER_BONUS);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.ChildRewardTable.TABLE_USER_REWARD);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseTables.OfflineChildLocationRecordTable.TABLE_OFFLINE_LOCATION_RECORD);


        // recreate tables
        onCreate(db);
    }

    /**
     * Clears every row of the limit notification table, sharing the counted connection with other
     * callers.
     */
    public void deleteNewLimitNotifData() {
        SQLiteDatabase database = this.openDataBase();
        database.delete(DataBaseTables.NewLimitNotifTable.TABLE_NOTIF, null, null);
        this.closeDataBase();
    }

    /**
     * Method to remove all data from tables.
     *
     * @param removeHelpTable           To remove help, notification and reward tables
     * @param removeResponsibilityTable To remove child responsibility table
     */
    public void removeAllData(boolean removeHelpTable, boolean removeResponsibilityTable) {
        // Runs the deletion on a background task, so the tables are not yet empty when this method
        // returns.
        new RemoveAllData(removeHelpTable, removeResponsibilityTable).execute();
    }

    /**
     * Deleting tables  Asynctask
     */

    public class RemoveAllData extends AsyncTask<String, Void, String> {
        boolean isRemoveResponsibility;
        boolean isRemoveHelp;

        RemoveAllData(boolean removeHelpTable, boolean removeResponsibilityTable) {
            isRemoveHelp = removeHelpTable;
            isRemoveResponsibility = removeResponsibilityTable;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Opens through the counter so that a connection in use elsewhere stays open when this
            // task closes.
            SQLiteDatabase database = openDataBase();
            //delete from user table
            database.delete(DataBaseTables.UserTable.TABLE_USER, null, null);
            //delete from device allowance table
            database.delete(DataBaseTables.DeviceAllowance.TABLE_DEVICE_ALLOWANCE, null, null);
            //delete from device usage table
            database.delete(DataBaseTables.DeviceUsageTable.TABLE_DEVICE_USAGE, null, null);
            //delete from today usage table
            database.delete(DataBaseTables.ChildTodayUsageTable.TABLE_CHILD_TODAY_USAGE, null, null);
            //delete from activity table
            database.delete(DataBaseTables.ActivityTable.TABLE_ACTIVITY, null, null);
            //delete from parent child table
            database.delete(DataBaseTables.ParentChildTable.TABLE_PARENT_CHILD, null, null);
            //delete from user setting table
            database.delete(DataBaseTables.UserSettingTable.TABLE_USER_SETTING, null, null);
            //delete from user apps table
            database.delete(DataBaseTables.UserAppsTable.TABLE_USER_APPS, null, null);
            //delete from previous usage table
            database.delete(DataBaseTables.PreviousDaysUsageTable.TABLE_PREVIOUS_USAGE, null, null);
            //delete from user bonus table
            database.delete(DataBaseTables.ChildBonusTable.TABLE_USER_BONUS, null, null);
            //delete from offline location record table
            database.delete(DataBaseTables.OfflineChildLocationRecordTable.TABLE_OFFLINE_LOCATION_RECORD, null, null);

            //delete from child responsibility table
            if (isRemoveResponsibility) {
                // Responsibilities are only cleared on request, so they can survive a reset of the
                // other tables.
                database.delete(DataBaseTables.ChildResponsibilityTable.TABLE_CHILD_ACTIVITY, null, null);
            }

            //delete from Help Table
            if (isRemoveHelp) {
                //help dialog table
                database.delete(DataBaseTables.HelpDialogTable.TABLE_HELP, null, null);
                //limit notification table
                database.delete(DataBaseTables.NewLimitNotifTable.TABLE_NOTIF, null, null);
                //delete from user reward table
                database.delete(DataBaseTables.ChildRewardTable.TABLE_USER_REWARD, null, null);
                // The help setup flag is reset together with the help tables, so help is shown
                // again after it has been cleared.
                AppPreferences.getPreferenceInstance(context).setIsHelpSetUp(false);
            }
            closeDataBase();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The listener fires once at most and is then cleared, so it has to be set again
            // before each run; the result passed on is always null.
            if (mOnDataCompleteListener != null) {
                // Reports under the request name "deleteAllData", which listeners use to tell this
                // result apart.
                mOnDataCompleteListener.onDataComplete(DELETE_ALL_DATA, s);
                mOnDataCompleteListener = null;
            }
        }
    }
}
