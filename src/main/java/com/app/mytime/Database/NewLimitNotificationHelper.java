/*
 * Stores a notification status string per user in a single table and reads it back through the
 * shared DatabaseHelper. Reads run synchronously on the calling thread and return the status from
 * the first matching row. Saves run in an AsyncTask, and the registered onDataCompleteListener is
 * told about them on the main thread afterwards. Register the listener before saving if the caller
 * needs that callback.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.Database.DataBaseTables.NewLimitNotifTable;
import com.app.mytime.Database.ListenerClass.onDataCompleteListener;

public class NewLimitNotificationHelper {
    /**
     * Set only through setOnDataCompleteListener, which ignores null, so once set it cannot be
     * cleared.
     */
    private onDataCompleteListener mDataListener;
    private DatabaseHelper mDbHelper;
    private Context mContext;
    public NewLimitNotificationHelper(Context context){
        mDbHelper = DatabaseHelper.getInstance(context);
        mContext = context;
    }
    public void setOnDataCompleteListener(onDataCompleteListener listener) {
        if (listener != null) {
            mDataListener = listener;
        }
    }
    //Fetch notification status for given user id
    public String getNotifStatus(String userId){
        // Returned unchanged when no row matches userId, so callers get an empty string rather
        // than null.
        String status="";
        SQLiteDatabase db = mDbHelper.openDataBase();
        Cursor cursor = db.query(NewLimitNotifTable.TABLE_NOTIF,null,NewLimitNotifTable.COLUMN_USER_ID + "=?",new String[]{userId},null,null,null);
        // If several rows match, only the first is read.
        if(cursor.moveToFirst()){
            status = cursor.getString(cursor.getColumnIndex(NewLimitNotifTable.COLUMN_STATUS));
        }
        cursor.close();
        mDbHelper.closeDataBase();
        return status;
    }
    //Save notification status.
    public void insertUserNotifStatus(String userId,String status){
            // Returns at once; the write happens off the calling thread and the listener hears of
            // it later.
            new insertUserNotifStatus().execute(userId,status);
    }
    /**
     * The table keeps one row per user (unique, on conflict replace), so a new save replaces the
     * user's earlier status.
     */
    public class insertUserNotifStatus extends AsyncTask<String,Void,Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            ContentValues cv = new ContentValues();
            cv.put(NewLimitNotifTable.COLUMN_USER_ID,params[0]);
            cv.put(NewLimitNotifTable.COLUMN_STATUS,params[1]);
            db.insert(NewLimitNotifTable.TABLE_NOTIF,null,cv);
            mDbHelper.closeDataBase();
            // Always reports true; the row id that insert returns is not checked.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mDataListener != null) {
                mDataListener.onDataComplete("7", aBoolean);
            }
        }
    }
}
