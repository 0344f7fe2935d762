/*
 * Removes every local row tied to each child id in a given list on a background thread, then tells
 * an optional listener it is done. The caller builds the object with the id list, may set a
 * listener, and calls deleteAllData. The task opens the shared helper's counted connection once,
 * runs the per-table deletes for each id in list order, and then closes the connection. Each table
 * delete catches and prints its own exception, so one failing table does not stop the remaining
 * tables or ids.
 */
package com.app.mytime.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.data.AppConstants;

import java.util.ArrayList;

/*This class deletes child data from local database of child if parent deleted the child from the server*/

public class DeleteChildData implements ListenerClass.onDataCompleteListener {

    private Context mContext;
    /**
     * Read by index on the background thread, so the list should not be changed while a task is
     * running.
     */
    private ArrayList<String> mDeletedId;
    private DatabaseHelper mDbHelper;
    private ListenerClass.onDataCompleteListener mDataListener;

    public DeleteChildData(Context context, ArrayList<String> deletedId) {
        // Uses the shared helper so this task's open and close calls go through the same counter
        // as every other database user.
        mDbHelper = DatabaseHelper.getInstance(context);
        mContext = context;
        mDeletedId = deletedId;
    }

    @Override
    public void onDataComplete(String request, Object object) {

    }

    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener dataCompleteListener) {
        // A null argument is ignored, so any listener set earlier stays in place; the listener is
        // also kept after a task finishes.
        if (dataCompleteListener != null) {
            this.mDataListener = dataCompleteListener;
        }
    }

    /**
     * Each call starts a new task and returns at once; results arrive only through the listener.
     */
    public void deleteAllData() {
        new DeleteAllData().execute();
    }

    /**
     * Removes one child's rows from each per-user table, including its parent child link.
     */
    private void deleteChildTables(String childId, SQLiteDatabase database) {

        //remove child rows from each local table
        deleteUser(childId, database);
        // The calls are independent because each one swallows its own error, so a failure in one
        // table still lets the later tables, including the parent child link, be cleared.
        deleteDeviceAllowance(childId, database);
        deleteDeviceUsageTable(childId, database);
        deleteActivityTable(childId, database);
        deleteChildResponsibilityTable(childId, database);
        deleteUserSettingTable(childId, database);
        deleteUserAppsTable(childId, database);
        deleteParentChildTable(childId, database);
    }

    //delete user from user table
    private void deleteUser(String childId, SQLiteDatabase database) {
        try {
            // The "" + childId concatenation turns a null id into the text "null" instead of a
            // null bind argument, so such a call matches rows whose column holds that text, not
            // none.
            database.delete(DataBaseTables.UserTable.TABLE_USER,
                    DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                    new String[]{"" + childId});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //delete child device allowance from allowance table
    private void deleteDeviceAllowance(String childId, SQLiteDatabase database) {
        try {
            database.delete(DataBaseTables.DeviceAllowance.TABLE_DEVICE_ALLOWANCE,
                    DataBaseTables.DeviceAllowance.COLUMN_CHILD_ID + " = ?",
                    new String[]{"" + childId});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //delete child usage from usage table
    public void deleteDeviceUsageTable(String childId, SQLiteDatabase database) {
        try {
            database.delete(DataBaseTables.DeviceUsageTable.TABLE_DEVICE_USAGE,
                    DataBaseTables.DeviceUsageTable.COLUMN_USER_ID + " = ?",
                    new String[]{"" + childId});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //delete child activities from activity table
    public void deleteActivityTable(String childId, SQLiteDatabase database) {
        try {
            database.delete(DataBaseTables.ActivityTable.TABLE_ACTIVITY,
                    DataBaseTables.ActivityTable.COLUMN_USER_ID + " = ?",
                    new String[]{"" + childId});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //delete child responsibilities of from responsibility table
    public void deleteChildResponsibilityTable(String childId, SQLiteDatabase database) {
        try {
            database.delete(DataBaseTables.ChildResponsibilityTable.TABLE_CHILD_ACTIVITY,
                    DataBaseTables.ChildResponsibilityTable.COLUMN_CHILD_ID + " = ?",
                    new String[]{"" + childId});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //delete child setting from setting table
    public void deleteUserSettingTable(String childId, SQLiteDatabase database) {
        try {
            database.delete(DataBaseTables.UserSettingTable.TABLE_USER_SETTING,
                    DataBaseTables.UserSettingTable.COLUMN_USER_ID + " = ?",
                    new String[]{"" + childId});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //delete child app ids from app table
    public void deleteUserAppsTable(String childId, SQLiteDatabase database) {
        try {
            database.delete(DataBaseTables.UserAppsTable.TABLE_USER_APPS,
                    DataBaseTables.UserAppsTable.COLUMN_USER_ID + " = ?",
                    new String[]{"" + childId});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //remove from parent child table
    public void deleteParentChildTable(String childId, SQLiteDatabase database) {
        try {
            database.delete(DataBaseTables.ParentChildTable.TABLE_PARENT_CHILD,
                    DataBaseTables.ParentChildTable.COLUMN_CHILD_ID + " = ?",
                    new String[]{"" + childId});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    // background thread for updating database locally
    public class DeleteAllData extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Opened once for the whole loop rather than per id; closeDataBase below only really
            // closes the connection if no other caller still holds it open.
            SQLiteDatabase database = mDbHelper.openDataBase();
            for (int i = 0; i < mDeletedId.size(); i++) {
                // For ids ["7", "9"], all eight table deletes run for 7 and then all eight run for
                // 9, all on the same connection.
                deleteChildTables(mDeletedId.get(i), database);
            }
            mDbHelper.closeDataBase();
            // Always true, even when some deletes threw and were caught, so the listener cannot
            // tell a partial failure from success.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The listener is read when the task finishes on the main thread, so a listener set
            // after deleteAllData but before completion is still called.
            if (mDataListener != null) {
                mDataListener.onDataComplete(AppConstants.DELETE_TABLES, aBoolean);
            }
        }
    }
}
