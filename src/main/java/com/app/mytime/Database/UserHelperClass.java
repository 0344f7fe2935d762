/*
 * Keeps a local SQLite user table in step with the app. Synchronous methods open the database,
 * read or write the row whose user id matches, and close it again, all on the caller's thread. The
 * bulk reads, inserts, deletes and date-driven resets run as AsyncTask subclasses, whose results
 * come back on the main thread. Every path goes through the one DatabaseHelper and brackets its
 * work with openDataBase and closeDataBase. Background results reach callers only through the two
 * listener fields, tagged with AppConstants operation codes. Boolean settings are stored as the
 * strings "true" and "false", written by checkBoolean and read back by checkString.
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

/**
 * Implementing AppConstants lets the tasks use the operation codes (GET, GET_TODAY_ALL_DATA,
 * UPDATE_USER_TABLE, INSERT_CHILD, DELETE_CHILD) and TYPE_TIME without qualification.
 */
public class UserHelperClass implements AppConstants {

    /**
     * Comes from DatabaseHelper.getInstance and is used by every method and every inner task. Each
     * use opens the database, does its work and closes it again before returning.
     */
    private DatabaseHelper mDbHelper;

    /**
     * Told when GetAllUserData, InsertAllChild or DeleteChild finish. Those tasks read this field
     * in onPostExecute, so a listener set after a task starts still receives that task's result.
     */
    private ListenerClass.onDataCompleteListener mDataListener;
    /**
     * Told when GetAllUserData, GetTodayAllData, UpdateUserTableOnDateChangeTask or
     * GetRestrictStatus finish. GetAllUserData reports to both listeners with the same GET code.
     */
    private ListenerClass.onQueryCompleteListener mQueryListener;
    private Context mContext;

    public UserHelperClass(Context context) {
        mDbHelper = DatabaseHelper.getInstance(context);
        mContext = context;
    }

    /*
     * Set on data reception complete listener
     */
    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener listener) {
        // A null argument is ignored, so a registered listener can be replaced by another one but
        // never cleared through this setter.
        if (listener != null) {
            mDataListener = listener;
        }
    }

    /*
     * Set on query execution complete listener
     */
    public void setOnQueryCompleteListener(ListenerClass.onQueryCompleteListener queryListener) {
        if (queryListener != null) {
            mQueryListener = queryListener;
        }
    }

    /**
     * Writes one row straight from the arguments on the calling thread. The location-fetch,
     * profile-edit and last-to-last-week columns are not written here.
     */
    public void insertUserData(String token, String userId, String firstName, String lastName, String pinCode, String email, String imageUrl, String userType, String enableMyTime, String gender, String childSetting, String restrictListUnlockType, String restrictListUnlockTime, String dailyBonus, String currentWeekDeduction, String previousWeekDeduction, String childDeduction) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(DataBaseTables.UserTable.COLUMN_USER_ID, userId);
        values.put(DataBaseTables.UserTable.COLUMN_TOKEN, token);
        values.put(DataBaseTables.UserTable.COLUMN_FIRST_NAME, firstName);
        values.put(DataBaseTables.UserTable.COLUMN_LAST_NAME, lastName);
        values.put(DataBaseTables.UserTable.COLUMN_PIN, pinCode);
        values.put(DataBaseTables.UserTable.COLUMN_EMAIL, email);
        values.put(DataBaseTables.UserTable.COLUMN_GENDER, "");
        values.put(DataBaseTables.UserTable.COLUMN_DOB, "");
        values.put(DataBaseTables.UserTable.COLUMN_IMAGE_URL, imageUrl);
        values.put(DataBaseTables.UserTable.COLUMN_USER_TYPE, userType);
        values.put(DataBaseTables.UserTable.COLUMN_IS_MYTIME_ENABLE, enableMyTime);
        // A new row starts active as "true", which is the value GetAllUserData filters on. The
        // offline flag starts as "false", and the week-finalize flag starts as the string "0",
        // which UpdatePreviousWeekFinalize later sets to "1".
        values.put(DataBaseTables.UserTable.COLUMN_IS_ACTIVE, "true");
        values.put(DataBaseTables.UserTable.COLUMN_IS_OFFLINE_MYTIME_ENABLE, "false");
        values.put(DataBaseTables.UserTable.COLUMN_IS_LAST_WEEK_FINALIZE, "0");
        values.put(DataBaseTables.UserTable.COLUMN_FINALIZE_AT, "");
        // childSetting is stored as given, but every reader passes it through checkString. So only
        // the text "true", in any letter case, makes the user count as restricted.
        values.put(DataBaseTables.UserTable.COLUMN_IS_USAGE_RESTRICTED, childSetting);
        values.put(DataBaseTables.UserTable.COLUMN_UNLOCK_TIME, restrictListUnlockTime);
        values.put(DataBaseTables.UserTable.COLUMN_UNLOCK_TYPE, restrictListUnlockType);
        values.put(DataBaseTables.UserTable.COLUMN_DAILY_BONUS, dailyBonus);
        values.put(DataBaseTables.UserTable.COLUMN_CURRENT_BONUS, currentWeekDeduction);
        values.put(DataBaseTables.UserTable.COLUMN_PREVIOUS_BONUS, previousWeekDeduction);
        values.put(DataBaseTables.UserTable.COLUMN_DAILY_DEDUCTION, childDeduction);
        // The row id returned by insert is not checked, so the caller gets no signal whether a row
        // was actually added.
        db.insert(DataBaseTables.UserTable.TABLE_USER, null, values);
        mDbHelper.closeDataBase();
    }

    public void deleteChildUser(ArrayList<String> childList) {
        // Runs the deletes off the main thread. Completion is reported to the data listener under
        // DELETE_CHILD.
        DeleteChild deleteAsync = new DeleteChild(childList);
        deleteAsync.execute();
    }

    /*
     * Used to insert child user data
     */
    public void insertChildUser(ArrayList<JsonModels.childModel> userList, boolean isForRefresh) {
        // A new task object is built on every call because an AsyncTask instance can be executed
        // only once. The outcome arrives at the data listener under INSERT_CHILD.
        InsertAllChild allChild = new InsertAllChild(userList);
        allChild.execute(isForRefresh);
    }

    public void updateUserAfterDateChange() {
        // Clears time-based restrictions in the background and reports to the query listener under
        // UPDATE_USER_TABLE.
        UpdateUserTableOnDateChangeTask updateUserTableOnDateChangeTask = new UpdateUserTableOnDateChangeTask();
        updateUserTableOnDateChangeTask.execute("");
    }

    public void updatePreviousWeekFinalize() {
        // Marks the previous week finalized for every row. This task has no onPostExecute, so
        // neither listener hears when it ends.
        UpdatePreviousWeekFinalize previousWeekFinalize = new UpdatePreviousWeekFinalize();
        previousWeekFinalize.execute("");
    }

    /*
     * Used to update restrict time and time (With parameters )
     */
    public void updateRestrictStatus(String childId, String isRestricted, String unlockTime, String type) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(DataBaseTables.UserTable.COLUMN_IS_USAGE_RESTRICTED, isRestricted);
        values.put(DataBaseTables.UserTable.COLUMN_UNLOCK_TYPE, type);
        values.put(DataBaseTables.UserTable.COLUMN_UNLOCK_TIME, unlockTime);

        // Matches rows by user id. Because of the "" + childId concatenation, a null id becomes
        // the text "null" and matches only a row stored with that id. No match is a silent no-op,
        // since the affected-row count is not checked.
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();
    }

    public void updateOurValuesEnableStatus(String childId, String myTime, String ourvalues) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(DataBaseTables.UserTable.COLUMN_IS_MYTIME_ENABLE, myTime);
        // The ourvalues argument goes into the offline MyTime column, the same column that
        // InsertAllChild always resets to "false" when it reloads children.
        values.put(DataBaseTables.UserTable.COLUMN_IS_OFFLINE_MYTIME_ENABLE, ourvalues);

        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});

        mDbHelper.closeDataBase();
    }

    public void updateLastToLastStatus(String childId, String status) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // This column is copied from the model by InsertAllChild and returned raw by
        // GetAllUserData as last_to_last_week_finalized; no boolean conversion is applied.
        values.put(DataBaseTables.UserTable.COLUMN_IS_LAST_TO_LAST_WEEK_FINALIZE, status);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    /*
     * For update finalize time
     */
    public void updateFinalizeTime(String childId, String finalizeTime) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // The finalize time is stored as given and returned unchanged as finalized_time by
        // GetAllUserData.
        values.put(DataBaseTables.UserTable.COLUMN_FINALIZE_AT, finalizeTime);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    /*
     * Used to finalize and non finalize the week
     */
    public void updatePreviousWeekStatus(String childId, String status) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // The status text is stored as given. The other writers use "0" and "1" for this column,
        // and GetAllUserData hands it back raw as previous_week_finalized.
        values.put(DataBaseTables.UserTable.COLUMN_IS_LAST_WEEK_FINALIZE, status);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();
    }

    /**
     * The bonus argument is stored in the previous-bonus column, which is read back as
     * previous_week_deduction_time.
     */
    public void updatePreviousWeekBonus(String childId, String bonus) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(DataBaseTables.UserTable.COLUMN_PREVIOUS_BONUS, bonus);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();
    }

    public void updateToken(String childId, String token) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // Replaces only the token column of the matching row. The other columns stay as they were.
        values.put(DataBaseTables.UserTable.COLUMN_TOKEN, token);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();
    }

    public void getRestrictData(String childId) {
        // The restriction data comes back through the query listener under GET, the same code
        // GetAllUserData uses. The payload is a RestrictModel rather than a list.
        GetRestrictStatus getRestrictStatus = new GetRestrictStatus(childId);
        getRestrictStatus.execute("");
    }

      /*
    Below are the editing profile
     */

    public void updateName(String childId, String firstName, String lastName) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(DataBaseTables.UserTable.COLUMN_FIRST_NAME, firstName);
        values.put(DataBaseTables.UserTable.COLUMN_LAST_NAME, lastName);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    public void updateGender(String childId, String gender) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // Gender and date of birth are only ever filled by this method, updateDOB and
        // InsertAllChild. insertUserData writes empty strings to both.
        values.put(DataBaseTables.UserTable.COLUMN_GENDER, gender);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    public void updateLocationFetch(String childId, String status) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // The status is stored raw. getChildLocationSetting and GetAllUserData read it back
        // through checkString, so only "true" in any letter case enables location fetch.
        values.put(DataBaseTables.UserTable.COLUMN_IS_ALLOW_LOCATION_FETCH, status);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    public void updateProfileEdit(String childId, String status) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // GetAllUserData reads this back through checkString into is_allow_profile_edit, so any
        // value other than "true" counts as not allowed.
        values.put(DataBaseTables.UserTable.COLUMN_IS_ALLOW_PROFILE_EDIT, status);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    public void updateDOB(String childId, String dob) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(DataBaseTables.UserTable.COLUMN_DOB, dob);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    public void updateEmail(String childId, String email) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(DataBaseTables.UserTable.COLUMN_EMAIL, email);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    public void updateBonus(String childId, String bonus, String deduction) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // The two values land in the daily bonus and daily deduction columns. GetAllUserData reads
        // them back as child_bonus and child_deduction.
        values.put(DataBaseTables.UserTable.COLUMN_DAILY_BONUS, bonus);
        values.put(DataBaseTables.UserTable.COLUMN_DAILY_DEDUCTION, deduction);

        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    public void updatePin(String childId, String pin) {
        // A null pin leaves the stored pin untouched. An empty string is not caught here and does
        // overwrite it.
        if (pin == null) {
            return;
        }
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(DataBaseTables.UserTable.COLUMN_PIN, pin);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();

    }

    public void updateProfileImage(String childId, String imageName) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues values = new ContentValues();
        // The value is stored in the image column as given, whether a name or a URL.
        // GetAllUserData returns it as profile_picture.
        values.put(DataBaseTables.UserTable.COLUMN_IMAGE_URL, imageName);
        db.update(DataBaseTables.UserTable.TABLE_USER, values, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                new String[]{"" + childId});
        mDbHelper.closeDataBase();
    }

    public String getUserPin(String userId) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        // The empty string is returned when no row has this id. If the row exists but its pin
        // column is null, getString yields null instead.
        String pin = "";
        Cursor cursor = db.query(DataBaseTables.UserTable.TABLE_USER, null,
                DataBaseTables.UserTable.COLUMN_USER_ID + " = ?", new String[]{"" + userId}, null, null, null);
        // Only the first matching row is read, so a duplicated user id returns whichever row the
        // query yields first.
        if (cursor.moveToFirst()) {
            pin = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_PIN));
        }
        cursor.close();
        mDbHelper.closeDataBase();

        return pin;
    }

    public String getUserName(String userId) {
        // A null or empty id returns "" at once, without opening the database.
        if (TextUtils.isEmpty(userId)) {
            return "";
        }

        SQLiteDatabase db = mDbHelper.openDataBase();
        String firstName = "";
        Cursor cursor = db.query(DataBaseTables.UserTable.TABLE_USER, null,
                DataBaseTables.UserTable.COLUMN_USER_ID + " = ?", new String[]{"" + userId}, null, null, null);
        if (cursor.moveToFirst()) {
            firstName = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_FIRST_NAME));
        }
        cursor.close();
        mDbHelper.closeDataBase();

        return firstName;
    }

    public boolean getChildLocationSetting(String userId) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        boolean isSet = false;
        Cursor cursor = db.query(DataBaseTables.UserTable.TABLE_USER, null,
                DataBaseTables.UserTable.COLUMN_USER_ID + " = ?", new String[]{"" + userId}, null, null, null);
        if (cursor.moveToFirst()) {
            // The value passes through checkString. For example, "TRUE" gives true, while "1", ""
            // or null give false. A missing row also leaves the result false.
            isSet = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_ALLOW_LOCATION_FETCH)));
        }
        cursor.close();
        mDbHelper.closeDataBase();
        return isSet;
    }

    public void getAllUser() {
        // The loaded list is delivered to both listeners under GET.
        GetAllUserData allData = new GetAllUserData();
        allData.execute("");
    }

    /**
     * Treats null or empty text as false, and otherwise true only for "true" ignoring case. For
     * example, "True" gives true and "yes" gives false. This is the read side of checkBoolean.
     */
    private boolean checkString(String st) {
        if (TextUtils.isEmpty(st)) {
            return false;
        }
        return st.equalsIgnoreCase("true");
    }

    public void getTodayAllData() {
        GetTodayAllData todayAllData = new GetTodayAllData();
        todayAllData.execute("");
    }

    /**
     * The write side of checkString. It always produces lowercase "true" or "false", which is the
     * exact text GetAllUserData's active filter compares against.
     */
    private String checkBoolean(boolean value) {
        if (value) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Loads every active row into child models on a background thread. The list is then handed on
     * the main thread to the data listener and the query listener in that order.
     */
    public class GetAllUserData extends AsyncTask<String, Void, ArrayList<JsonModels.childModel>> {

        SQLiteDatabase db;
        ArrayList<JsonModels.childModel> dataList;

        @Override
        protected ArrayList<JsonModels.childModel> doInBackground(String... params) {
            dataList = new ArrayList<>();
            if (mDbHelper != null) {
                db = mDbHelper.openDataBase();

                // Only rows whose active column equals "true" are returned, unlike
                // GetTodayAllData, which reads every row.
                String selection = DataBaseTables.UserTable.COLUMN_IS_ACTIVE + "=?";
                String selectionArgs[] = new String[]{"true"};

                Cursor cursor = db.query(DataBaseTables.UserTable.TABLE_USER, null, selection, selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        JsonModels.childModel child = new JsonModels.childModel();
                        child.id = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_USER_ID));
                        child.token = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_TOKEN));
                        child.first_name = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_FIRST_NAME));
                        child.gender = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_GENDER));
                        child.dob = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_DOB));
                        child.last_name = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_LAST_NAME));
                        child.profile_picture = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IMAGE_URL));
                        child.email = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_EMAIL));
                        child.pin = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_PIN));
                        child.user_type = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_USER_TYPE));
                        // Columns holding flags are converted with checkString. The finalize
                        // columns and the numeric-looking columns are copied as raw strings.
                        child.is_mytime_enabled = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_MYTIME_ENABLE)));
                        child.is_allow_location_fetch = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_ALLOW_LOCATION_FETCH)));
                        child.is_allow_profile_edit = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_ALLOW_PROFILE_EDIT)));
                        child.is_active = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_ACTIVE)));
                        child.is_offline_enabled = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_OFFLINE_MYTIME_ENABLE)));
                        child.previous_week_finalized = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_LAST_WEEK_FINALIZE));
                        child.last_to_last_week_finalized = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_LAST_TO_LAST_WEEK_FINALIZE));
                        child.finalized_time = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_FINALIZE_AT));
                        child.is_usage_restricted = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_USAGE_RESTRICTED)));
                        // The column names and the model fields do not pair up by name. Daily
                        // bonus becomes child_bonus, current bonus becomes
                        // current_week_deduction_time, previous bonus becomes
                        // previous_week_deduction_time, and daily deduction becomes
                        // child_deduction.
                        child.child_bonus = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_DAILY_BONUS));
                        child.unlock_at = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_UNLOCK_TIME));
                        child.type = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_UNLOCK_TYPE));
                        child.current_week_deduction_time = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_CURRENT_BONUS));
                        child.previous_week_deduction_time = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_PREVIOUS_BONUS));
                        child.child_deduction = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_DAILY_DEDUCTION));

                        dataList.add(child);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed before closeDataBase so no open cursor outlives the
                // connection.
                cursor.close();
            }
            mDbHelper.closeDataBase();
            return dataList;
        }

        @Override
        protected void onPostExecute(ArrayList<JsonModels.childModel> childModels) {
            super.onPostExecute(childModels);
            if (mDataListener != null) {
                // Both listeners receive the same list under GET. GetRestrictStatus also reports
                // under GET with a RestrictModel, so a listener must check the payload type.
                mDataListener.onDataComplete(GET, childModels);
            }
            if (mQueryListener != null) {
                mQueryListener.onQueryComplete(GET, childModels);
            }
        }
    }

    /**
     * Reads the restriction and enable flags of every row, active or not, into a map keyed by
     * child id. The map is delivered to the query listener under GET_TODAY_ALL_DATA.
     */
    public class GetTodayAllData extends AsyncTask<String, Void, SortedListHashMap<String, JsonModels.PreviousDataModel>> {

        @Override
        protected SortedListHashMap<String, JsonModels.PreviousDataModel> doInBackground(String... params) {
            SortedListHashMap<String, JsonModels.PreviousDataModel> dataList = new SortedListHashMap<>(null);

            SQLiteDatabase db = mDbHelper.openDataBase();
            Cursor cursor = db.query(DataBaseTables.UserTable.TABLE_USER, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    JsonModels.PreviousDataModel today = new JsonModels.PreviousDataModel();
                    today.child_id = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_USER_ID));
                    today.isMyTimeEnabled = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_MYTIME_ENABLE)));
                    today.isOfflineEnabled = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_OFFLINE_MYTIME_ENABLE)));
                    today.isRestricted = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_USAGE_RESTRICTED)));
                    today.restrict_unlock_time = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_UNLOCK_TIME));
                    today.restrict_type = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_UNLOCK_TYPE));
                    // Each row is added under its user id, so lookups by child id find that
                    // child's flags and unlock settings.
                    dataList.add(today.child_id, today);

                } while (cursor.moveToNext());
            }

            cursor.close();
            mDbHelper.closeDataBase();
            return dataList;
        }

        @Override
        protected void onPostExecute(SortedListHashMap<String, JsonModels.PreviousDataModel> childModels) {
            super.onPostExecute(childModels);
            if (mQueryListener != null) {
                mQueryListener.onQueryComplete(GET_TODAY_ALL_DATA, childModels);
            }
        }
    }


    /**
     * Resets rows for the new day by lifting restrictions whose unlock type is TYPE_TIME and
     * blanking their unlock time.
     */
    public class UpdateUserTableOnDateChangeTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... params) {

            SQLiteDatabase db = mDbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put(DataBaseTables.UserTable.COLUMN_IS_USAGE_RESTRICTED, "false");
            values.put(DataBaseTables.UserTable.COLUMN_UNLOCK_TIME, "");

            // Only rows with unlock type TYPE_TIME are changed. Rows with any other type keep both
            // their restriction flag and their unlock time.
            String selection = DataBaseTables.UserTable.COLUMN_UNLOCK_TYPE + " =? ";
            String selectionArgs[] = {TYPE_TIME};
            db.update(DataBaseTables.UserTable.TABLE_USER, values, selection, selectionArgs);

            mDbHelper.closeDataBase();

            // The result is always null, so the query listener receives a null payload with
            // UPDATE_USER_TABLE and can only use the call as a completion signal.
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            if (mQueryListener != null) {
                mQueryListener.onQueryComplete(UPDATE_USER_TABLE, aLong);
            }
        }
    }

    /**
     * Sets the last-week-finalize flag to "1" on every row in the background.
     */
    public class UpdatePreviousWeekFinalize extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... params) {

            SQLiteDatabase db = mDbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put(DataBaseTables.UserTable.COLUMN_IS_LAST_WEEK_FINALIZE, "1");
            // The null where clause and null arguments make the update cover every row, including
            // inactive ones.
            db.update(DataBaseTables.UserTable.TABLE_USER, values, null, null);

            mDbHelper.closeDataBase();

            return null;
        }


    }

    /**
     * Writes a list of child models as new rows in the background, then tells the data listener
     * under INSERT_CHILD.
     */
    public class InsertAllChild extends AsyncTask<Boolean, Void, Boolean> {
        ArrayList<JsonModels.childModel> childList;

        public InsertAllChild(ArrayList<JsonModels.childModel> dataList) {
            childList = dataList;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            SQLiteDatabase db = mDbHelper.openDataBase();

            // Inserts one row per model in list order over a single open connection. An empty list
            // inserts nothing but still reports true.
            for (int i = 0; i < childList.size(); i++) {
                JsonModels.childModel mainChild = childList.get(i);
                ContentValues values = new ContentValues();
                values.put(DataBaseTables.UserTable.COLUMN_USER_ID, mainChild.id);
                values.put(DataBaseTables.UserTable.COLUMN_TOKEN, mainChild.token);
                values.put(DataBaseTables.UserTable.COLUMN_FIRST_NAME, mainChild.first_name);
                values.put(DataBaseTables.UserTable.COLUMN_LAST_NAME, mainChild.last_name);
                values.put(DataBaseTables.UserTable.COLUMN_GENDER, mainChild.gender);
                values.put(DataBaseTables.UserTable.COLUMN_DOB, mainChild.dob);
                values.put(DataBaseTables.UserTable.COLUMN_PIN, mainChild.pin);
                values.put(DataBaseTables.UserTable.COLUMN_EMAIL, mainChild.email);
                values.put(DataBaseTables.UserTable.COLUMN_IMAGE_URL, mainChild.profile_picture);
                values.put(DataBaseTables.UserTable.COLUMN_USER_TYPE, mainChild.user_type);
                // Model booleans are turned into "true"/"false" text by checkBoolean, so
                // checkString on the read side recovers them exactly.
                values.put(DataBaseTables.UserTable.COLUMN_IS_MYTIME_ENABLE, checkBoolean(mainChild.is_mytime_enabled));
                values.put(DataBaseTables.UserTable.COLUMN_IS_ALLOW_LOCATION_FETCH, checkBoolean(mainChild.is_allow_location_fetch));
                values.put(DataBaseTables.UserTable.COLUMN_IS_ALLOW_PROFILE_EDIT, checkBoolean(mainChild.is_allow_profile_edit));
                values.put(DataBaseTables.UserTable.COLUMN_IS_ACTIVE, checkBoolean(mainChild.is_active));
                // The offline flag is always written as "false", whatever the model holds.
                // updateOurValuesEnableStatus is the only method shown that sets it otherwise.
                values.put(DataBaseTables.UserTable.COLUMN_IS_OFFLINE_MYTIME_ENABLE, "false");
                values.put(DataBaseTables.UserTable.COLUMN_IS_LAST_WEEK_FINALIZE, mainChild.previous_week_finalized);
                values.put(DataBaseTables.UserTable.COLUMN_FINALIZE_AT, mainChild.finalized_time);
                values.put(DataBaseTables.UserTable.COLUMN_IS_LAST_TO_LAST_WEEK_FINALIZE, mainChild.last_to_last_week_finalized);
                values.put(DataBaseTables.UserTable.COLUMN_IS_USAGE_RESTRICTED, checkBoolean(mainChild.is_usage_restricted));
                values.put(DataBaseTables.UserTable.COLUMN_UNLOCK_TIME, mainChild.unlock_at);
                values.put(DataBaseTables.UserTable.COLUMN_UNLOCK_TYPE, mainChild.type);
                values.put(DataBaseTables.UserTable.COLUMN_DAILY_BONUS, mainChild.child_bonus);
                values.put(DataBaseTables.UserTable.COLUMN_CURRENT_BONUS, mainChild.current_week_deduction_time);
                values.put(DataBaseTables.UserTable.COLUMN_DAILY_DEDUCTION, mainChild.child_deduction);
                values.put(DataBaseTables.UserTable.COLUMN_PREVIOUS_BONUS, mainChild.previous_week_deduction_time);

                db.insert(DataBaseTables.UserTable.TABLE_USER, null, values);
            }

            mDbHelper.closeDataBase();
            // Returns true in every case because the per-row insert results are not examined.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (mDataListener != null) {
                mDataListener.onDataComplete(INSERT_CHILD, aBoolean);
            }


        }
    }

    /**
     * Deletes the rows for a list of user ids in the background, then tells the data listener
     * under DELETE_CHILD.
     */
    public class DeleteChild extends AsyncTask<String, Void, Boolean> {
        ArrayList<String> childIdList;

        public DeleteChild(ArrayList<String> list) {
            childIdList = list;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            // Each id gets its own delete. Ids with no row delete nothing, and the task still
            // returns true, including for an empty list.
            for (int i = 0; i < childIdList.size(); i++) {
                db.delete(DataBaseTables.UserTable.TABLE_USER, DataBaseTables.UserTable.COLUMN_USER_ID + " = ?",
                        new String[]{"" + childIdList.get(i)});
            }
            mDbHelper.closeDataBase();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mDataListener != null) {
                mDataListener.onDataComplete(DELETE_CHILD, aBoolean);
            }

        }
    }

    /**
     * Reads one user's restriction flag, unlock time and unlock type in the background, and
     * delivers them to the query listener.
     */
    public class GetRestrictStatus extends AsyncTask<String, Void, JsonModels.RestrictModel> {

        String userId;

        public GetRestrictStatus(String id) {
            userId = id;
        }

        @Override
        protected JsonModels.RestrictModel doInBackground(String... params) {
            SQLiteDatabase db = mDbHelper.openDataBase();

            Cursor cursor = db.query(DataBaseTables.UserTable.TABLE_USER, null,
                    DataBaseTables.UserTable.COLUMN_USER_ID + " = ?", new String[]{"" + userId}, null, null, null);
            // The model is created before the row check, so an unknown id yields a model with
            // default field values rather than null.
            JsonModels.RestrictModel model = new JsonModels.RestrictModel();
            if (cursor.moveToFirst()) {
                model.is_restricted = checkString(cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_IS_USAGE_RESTRICTED)));
                model.unlock_at = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_UNLOCK_TIME));
                model.type = cursor.getString(cursor.getColumnIndex(DataBaseTables.UserTable.COLUMN_UNLOCK_TYPE));
            }
            cursor.close();
            mDbHelper.closeDataBase();
            return model;
        }

        @Override
        protected void onPostExecute(JsonModels.RestrictModel restrictModel) {
            super.onPostExecute(restrictModel);
            if (mQueryListener != null) {
                // The GET code is shared with GetAllUserData. Listeners tell the two apart by
                // whether the payload is a RestrictModel or a list.
                mQueryListener.onQueryComplete(GET, restrictModel);
            }
        }
    }
}
