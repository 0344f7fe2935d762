/*
 * Stores, reads and deletes per-child reward rows in the local SQLite reward table. Reading a
 * child's rewards, bulk inserting and deleting all of a child's rewards run as AsyncTasks. Their
 * onPostExecute reports back on the main thread through the one shared listener, tagged
 * GET_REWARD, INSERT_REWARD or DELETE_REWARD, so a single listener can tell the results apart.
 * Updating, inserting or deleting a single reward runs synchronously on the caller's thread. Each
 * operation gets the database from the shared DatabaseHelper and releases it before returning.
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

public class RewardHelper {

    /**
     * Obtained from DatabaseHelper.getInstance and used by every method and inner task of this
     * class.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Receives every async result; while it is null, async results are computed but not delivered
     * anywhere.
     */
    private ListenerClass.onDataCompleteListener mDataListener;

    public RewardHelper(Context context) {
        mDbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * A null argument is ignored, so a listener once set cannot be cleared here; a later non-null
     * listener replaces the earlier one.
     */
    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener listener) {
        if (listener != null)
            this.mDataListener = listener;
    }

    /**
     * Runs synchronously and rewrites only the reward text of the row whose id equals rewardId; if
     * no row matches, nothing changes.
     */
    public void updateChildReward(String reward, String rewardId) {

        // Unlike the other methods, this one opens through getWritableDatabase and releases with
        // db.close() rather than the openDataBase/closeDataBase pair.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DataBaseTables.ChildRewardTable.COLUMN_REWARD, reward);
        db.update(DataBaseTables.ChildRewardTable.TABLE_USER_REWARD, contentValues,
                DataBaseTables.ChildRewardTable.COLUMN_ID + " = ?", new String[]{"" + rewardId});
        db.close();
    }

    /**
     * Inner (non-static) task, so it reads the outer helper and listener; the child id arrives as
     * the first execute argument.
     */
    public class GetChildReward extends AsyncTask<String, Void, ArrayList<JsonModels.RewardModel>> {
        ArrayList<JsonModels.RewardModel> rewardList;
        SQLiteDatabase db;

        @Override
        protected ArrayList<JsonModels.RewardModel> doInBackground(String... arg) {
            rewardList = new ArrayList<>();
            // Without a helper the task returns the empty list rather than null, so the listener
            // still receives a list.
            if (mDbHelper != null) {
                db = mDbHelper.openDataBase();
                Cursor cursor = db.query(DataBaseTables.ChildRewardTable.TABLE_USER_REWARD, null, DataBaseTables.ChildRewardTable.COLUMN_CHILD_ID + "=?", new String[]{arg[0]}, null, null, null);
                // moveToFirst is false for an empty result, which skips the loop and leaves the
                // list empty.
                if (cursor.moveToFirst()) {

                    do {
                        JsonModels.RewardModel rewardModel = new JsonModels.RewardModel();
                        rewardModel.id = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildRewardTable.COLUMN_ID));
                        rewardModel.reward = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildRewardTable.COLUMN_REWARD));
                        rewardModel.child = cursor.getString(cursor.getColumnIndex(DataBaseTables.ChildRewardTable.COLUMN_CHILD_ID));

                        rewardList.add(rewardModel);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed before the database is released.
                cursor.close();
                mDbHelper.closeDataBase();
            }
            return rewardList;
        }

        @Override
        protected void onPostExecute(ArrayList<JsonModels.RewardModel> arrayList) {
            super.onPostExecute(arrayList);
            // onPostExecute runs on the main thread, so the listener may update the UI directly.
            if (mDataListener != null)
                mDataListener.onDataComplete(AppConstants.GET_REWARD, arrayList);

        }
    }

    /**
     * Returns at once; the rows reach the listener later under GET_REWARD.
     */
    public void getChildReward(String childId) {
        new GetChildReward().execute(childId);
    }

    /**
     * Synchronous; the row id comes from the model, and the value returned by insert is not read,
     * so the caller cannot tell whether the row was added.
     */
    public void addSingleReward(JsonModels.RewardModel rewardModel) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DataBaseTables.ChildRewardTable.COLUMN_REWARD, rewardModel.reward);
        contentValues.put(DataBaseTables.ChildRewardTable.COLUMN_CHILD_ID, rewardModel.child);
        contentValues.put(DataBaseTables.ChildRewardTable.COLUMN_ID, rewardModel.id);

        db.insert(DataBaseTables.ChildRewardTable.TABLE_USER_REWARD, null, contentValues);
        mDbHelper.closeDataBase();
    }

    /**
     * Synchronous; any exception from delete is printed and swallowed, and the database is still
     * released afterwards.
     */
    public void deleteReward(String rewardId) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        try {
            db.delete(DataBaseTables.ChildRewardTable.TABLE_USER_REWARD, DataBaseTables.ChildRewardTable.COLUMN_ID + " = ?", new String[]{"" + rewardId});

        } catch (Exception e) {
            e.printStackTrace();
        }

        mDbHelper.closeDataBase();


    }


    /**
     * Every row gets its child column from childId, not from each model's child field.
     */
    public class InsertChildReward extends AsyncTask<String, Void, Boolean> {
        ArrayList<JsonModels.RewardModel> rewardList;
        String childId;

        public InsertChildReward(ArrayList<JsonModels.RewardModel> rewardList, String childId) {
            this.rewardList = rewardList;
            this.childId = childId;
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            // An empty list performs no inserts and still reports true.
            for (int x = 0; x < rewardList.size(); x++) {
                JsonModels.RewardModel rewardModel = rewardList.get(x);
                ContentValues contentValues = new ContentValues();
                contentValues.put(DataBaseTables.ChildRewardTable.COLUMN_CHILD_ID, childId);
                contentValues.put(DataBaseTables.ChildRewardTable.COLUMN_REWARD, rewardModel.reward);
                contentValues.put(DataBaseTables.ChildRewardTable.COLUMN_ID, rewardModel.id);

                db.insert(DataBaseTables.ChildRewardTable.TABLE_USER_REWARD, null, contentValues);
            }

            mDbHelper.closeDataBase();


            // True is returned whatever the individual inserts returned.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (mDataListener != null)
                mDataListener.onDataComplete(AppConstants.INSERT_REWARD, success);

        }
    }


    /**
     * Returns at once; completion is reported to the listener as INSERT_REWARD.
     */
    public void insertChildReward(ArrayList<JsonModels.RewardModel> rewardList, String childId) {
        new InsertChildReward(rewardList, childId).execute();
    }

    /**
     * Removes every reward of the child in the background; completion is reported as
     * DELETE_REWARD.
     */
    public void deleteChildRewards(String childId) {
        new DeleteRewards().execute(childId);
    }

    public class DeleteRewards extends AsyncTask<String, Void, Boolean> {
        SQLiteDatabase db;

        @Override
        protected Boolean doInBackground(String... arg) {
            db = mDbHelper.openDataBase();
            try {
                db.delete(DataBaseTables.ChildRewardTable.TABLE_USER_REWARD, DataBaseTables.ChildRewardTable.COLUMN_CHILD_ID + " = ?", new String[]{"" + arg[0]});

            } catch (Exception e) {
                e.printStackTrace();
            }

            mDbHelper.closeDataBase();

            // Reports true even when the delete threw, because the exception is caught above.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (mDataListener != null)
                mDataListener.onDataComplete(AppConstants.DELETE_REWARD, success);

        }
    }

}
