/*
 * Holds the SQLite schema as string constants: each nested class gives one table's name, its
 * column names and a ready-made create statement built from those names. Other code is expected to
 * run each create statement once when the database is made, and to use the same column constants
 * when reading or writing rows, so the names stay in step with the schema. Every column is
 * declared as text except the day column of the device allowance table, which is integer; numbers
 * kept in text columns compare as strings, so "10" sorts before "9". Several tables use a unique
 * key with on conflict replace: inserting a row whose key already exists deletes the old row and
 * stores the new one.
 */
package com.app.mytime.Database;

/**
 * Only static nested classes live here; the outer class is never given state and serves as a
 * namespace.
 */
public class DataBaseTables {

    /**
     * Describes activities, one row per activityId.
     */
    public static class ActivityTable {
        public static String TABLE_ACTIVITY = "activityTable";
        public static String COLUMN_ACTIVITY_ID = "activityId";
        public static String COLUMN_NAME = "name";
        public static String COLUMN_TYPE = "type";
        public static String COLUMN_IS_ACTIVE = "isActive";
        public static String COLUMN_USER_ID = "userId";

        /**
         * The create string is built once, when the class is initialised, from the name fields
         * above; reassigning a name field later changes neither this string nor the table already
         * created.
         */
        public static String CREATE_ACTIVITY_TABLE = "create table "
                + TABLE_ACTIVITY + "("
                + COLUMN_ACTIVITY_ID + " text not null, "
                + COLUMN_NAME + " text not null, "
                + COLUMN_TYPE + " text not null, "
                + COLUMN_IS_ACTIVE + " text not null, "
                + COLUMN_USER_ID + " text not null, "
                + "unique(" + COLUMN_ACTIVITY_ID + ") " + "on conflict replace);";
    }

    /**
     * Rows tie an activity to a child, and the name and type of the activity are repeated in each
     * row under the same column names the activity table uses.
     */
    public static class ChildResponsibilityTable {
        public static String TABLE_CHILD_ACTIVITY = "childActivityTable";
        public static String COLUMN_ACTIVITY_ID = "activityId";
        public static String COLUMN_DATE = "date";
        public static String COLUMN_CHILD_ID = "childId";
        public static String COLUMN_OBJECT_ID = "objectId";
        public static String COLUMN_ANY_DAY = "anyDay";
        public static String COLUMN_IS_FINALIZED = "isFinalized";
        public static String COLUMN_CHILD_STATUS = "childStatus";
        public static String COLUMN_PARENT_STATUS = "parentStatus";

        public static String COLUMN_IS_ACTIVE = "isActive";
        public static String COLUMN_ACTIVITY_NAME = "name";
        public static String COLUMN_ANYDAY_DATE = "anyDayDate";
        public static String COLUMN_ACTIVITY_TYPE = "type";
        public static String COLUMN_IS_DISABLE = "isDisable";

        /**
         * The unique key is objectId, not activityId, so one activity can have many rows here, for
         * different dates or children, while re-sending a row with an existing objectId replaces
         * it. Columns appear in a different order from the fields above, so any positional cursor
         * index must follow this order, not the field order.
         */
        public static String CREATE_CHILD_ACTIVITY_TABLE = "create table "
                + TABLE_CHILD_ACTIVITY + "("
                + COLUMN_ACTIVITY_ID + " text not null, "
                + COLUMN_DATE + " text, "
                + COLUMN_CHILD_ID + " text not null, "
                + COLUMN_OBJECT_ID + " text not null, "
                + COLUMN_ANY_DAY + " text, "
                + COLUMN_IS_FINALIZED + " text, "
                + COLUMN_CHILD_STATUS + " text, "
                + COLUMN_PARENT_STATUS + " text, "
                + COLUMN_ACTIVITY_NAME + " text, "
                + COLUMN_ACTIVITY_TYPE + " text, "
                + COLUMN_ANYDAY_DATE + " text, "
                + COLUMN_IS_ACTIVE + " text, "
                + COLUMN_IS_DISABLE + " text, "
                + "unique(" + COLUMN_OBJECT_ID + ") " + "on conflict replace);";
    }

    /**
     * Holds per-user settings; a user has at most one row per settingId.
     */
    public static class UserSettingTable {
        public static String TABLE_USER_SETTING = "userSettingTable";
        public static String COLUMN_USER_ID = "userId";
        public static String COLUMN_SETTING_ID = "settingId";
        public static String COLUMN_NAME = "name";
        public static String COLUMN_ID = "id";
        public static String COLUMN_STATUS = "status";

        /**
         * Because the key is the pair (userId, settingId), inserting the same setting for the same
         * user overwrites its status, id and name instead of adding a second row.
         */
        public static String CREATE_SETTING_TABLE = "create table " + TABLE_USER_SETTING + "("
                + COLUMN_USER_ID + " text not null, "
                + COLUMN_SETTING_ID + " text not null, "
                + COLUMN_STATUS + " text not null, "
                + COLUMN_ID + " text not null, "
                + COLUMN_NAME + " text not null, "
                + "unique(" + COLUMN_USER_ID + "," + COLUMN_SETTING_ID + ") " + "on conflict replace);";
    }

    /**
     * Records app entries per user, keyed by the pair of user and appId.
     */
    public static class UserAppsTable {
        public static String TABLE_USER_APPS = "appTable";
        public static String COLUMN_APP_ID = "appId";
        public static String COLUMN_STATUS = "status";
        public static String COLUMN_USER_ID = "userId";
        public static String COLUMN_APP_NAME = "appName";
        public static String COLUMN_PACKAGE_NAME = "packageName";

        /**
         * Only appName may be null here; packageName and status are required, so an insert lacking
         * either fails rather than storing a partial row.
         */
        public static String CREATE_USER_APP_TABLE = "create table " + TABLE_USER_APPS + "("
                + COLUMN_USER_ID + " text not null, "
                + COLUMN_APP_NAME + " text, "
                + COLUMN_APP_ID + " text not null, "
                + COLUMN_STATUS + " text not null, "
                + COLUMN_PACKAGE_NAME + " text not null ,"
                + "unique(" + COLUMN_USER_ID + "," + COLUMN_APP_ID + ") " + "on conflict replace);";
    }

    /**
     * Links parents to children as a many-to-many pair table.
     */
    public static class ParentChildTable {
        public static String TABLE_PARENT_CHILD = "parentChildTable";
        public static String COLUMN_PARENT_ID = "parentId";
        public static String COLUMN_CHILD_ID = "childId";

        /**
         * For example this evaluates to "create table parentChildTable(parentId text not null,
         * childId text not null, unique(parentId,childId) on conflict replace);", so inserting an
         * existing pair again just replaces it and never duplicates the link.
         */
        public static String CREATE_PARENT_CHILD_TABLE = "create table " + TABLE_PARENT_CHILD + "("
                + COLUMN_PARENT_ID + " text not null, "
                + COLUMN_CHILD_ID + " text not null, "
                + "unique(" + COLUMN_PARENT_ID + "," + COLUMN_CHILD_ID + ") " + "on conflict replace);";
    }

    /**
     * Stores a value per screen for the help dialog.
     */
    public static class HelpDialogTable {
        public static String TABLE_HELP = "HelpTable";
        /**
         * The constant is called COLUMN_NAME but the column it names is screen.
         */
        public static String COLUMN_NAME = "screen";
        public static String COLUMN_VALUE = "value";

        /**
         * There is no unique key, so inserting the same screen twice leaves two rows; callers that
         * want one row per screen must delete or update first.
         */
        public static String CREATE_HELP_TABLE = "create table " + TABLE_HELP + "("
                + COLUMN_NAME + " text, "
                + COLUMN_VALUE + " text not null);";
    }

    /**
     * Holds one row per user for the limit notification.
     */
    public static class NewLimitNotifTable {
        public static String TABLE_NOTIF = "NotifTable";
        /**
         * The constant is called COLUMN_STATUS but the column it names is isShownAt.
         */
        public static String COLUMN_STATUS = "isShownAt";
        public static String COLUMN_USER_ID = "userId";

        /**
         * The unique key on userId means each new insert for a user replaces the earlier row,
         * keeping only the latest value.
         */
        public static String CREATE_NOTIF_TABLE = "create table " + TABLE_NOTIF + "("
                + COLUMN_STATUS + " text not null, "
                + COLUMN_USER_ID + " text not null, "
                + "unique(" + COLUMN_USER_ID + ") " + "on conflict replace);";
    }

    /**
     * Stores a bonus for a child over a fromDate to toDate range.
     */
    public static class ChildBonusTable {
        public static String TABLE_USER_BONUS = "userBonusTable";
        public static String COLUMN_CHILD_ID = "childId";
        public static String COLUMN_TO_DATE = "toDate";
        public static String COLUMN_FROM_DATE = "fromDate";
        public static String COLUMN_BONUS = "weekBonus";

        /**
         * No unique key is declared, so the same child and range can be inserted more than once
         * and each insert adds a row.
         */
        public static String CREATE_BONUS_TABLE = "create table " + TABLE_USER_BONUS + "("
                + COLUMN_CHILD_ID + " text not null, "
                + COLUMN_TO_DATE + " text not null, "
                + COLUMN_FROM_DATE + " text not null, "
                + COLUMN_BONUS + " text not null);";
    }

    /**
     * Stores rewards for a child; like the bonus table it has no unique key, so repeated inserts
     * accumulate rows.
     */
    public static class ChildRewardTable {
        public static String TABLE_USER_REWARD = "userRewardTable";
        public static String COLUMN_CHILD_ID = "childId";
        public static String COLUMN_ID = "id";
        public static String COLUMN_REWARD = "reward";

        public static String CREATE_REWARD_TABLE = "create table " + TABLE_USER_REWARD + "("
                + COLUMN_CHILD_ID + " text not null, "
                + COLUMN_ID + " text not null, "
                + COLUMN_REWARD + " text not null);";
    }

    /**
     * Keeps the profile and usage-control fields of each user, one row per userId.
     */
    public static class UserTable {
        public static String TABLE_USER = "userTable";
        public static String COLUMN_USER_ID = "userId";
        public static String COLUMN_FIRST_NAME = "firstName";
        public static String COLUMN_LAST_NAME = "lastName";
        public static String COLUMN_GENDER = "gender";
        public static String COLUMN_DOB = "dob";
        public static String COLUMN_EMAIL = "email";
        public static String COLUMN_PIN = "pin";
        public static String COLUMN_IMAGE_URL = "image";
        public static String COLUMN_TOKEN = "token";
        public static String COLUMN_USER_TYPE = "userType";
        public static String COLUMN_IS_MYTIME_ENABLE = "isMyTimeEnable";
        public static String COLUMN_IS_ALLOW_PROFILE_EDIT = "isProfileEditAllow";
        public static String COLUMN_IS_ALLOW_LOCATION_FETCH = "isLocationAllow";
        public static String COLUMN_IS_ACTIVE = "isActive";
        public static String COLUMN_IS_OFFLINE_MYTIME_ENABLE = "isOfflineEnable";
        public static String COLUMN_IS_LAST_WEEK_FINALIZE = "isLastFinalize";
        public static String COLUMN_IS_LAST_TO_LAST_WEEK_FINALIZE = "isLasttoLastFinalize";
        public static String COLUMN_FINALIZE_AT = "finalizeAt";
        public static String COLUMN_IS_USAGE_RESTRICTED = "isRestricted";
        public static String COLUMN_UNLOCK_TYPE = "unlockType";
        public static String COLUMN_UNLOCK_TIME = "unlockAt";
        public static String COLUMN_DAILY_BONUS = "dailyBonus";
        public static String COLUMN_DAILY_DEDUCTION = "dailyDeduction";
        /**
         * The constant is called COLUMN_CURRENT_BONUS but the column it names is
         * currentWeekDeduction.
         */
        public static String COLUMN_CURRENT_BONUS = "currentWeekDeduction";
        public static String COLUMN_PREVIOUS_BONUS = "previousWeekBonus";

        /**
         * Only userId, firstName and email are required; every other column may be null. The
         * dailyDeduction column is placed last, after the bonus columns, even though its field is
         * declared earlier. Saving a user whose userId already exists replaces the whole row, so
         * any column left out of that insert becomes null rather than keeping its old value.
         */
        public static String CREATE_USER_TABLE = "create table " + TABLE_USER + "("
                + COLUMN_USER_ID + " text not null, "
                + COLUMN_FIRST_NAME + " text not null, "
                + COLUMN_LAST_NAME + " text, "
                + COLUMN_GENDER + " text, "
                + COLUMN_DOB + " text, "
                + COLUMN_EMAIL + " text not null, "
                + COLUMN_PIN + " text, "
                + COLUMN_IMAGE_URL + " text, "
                + COLUMN_TOKEN + " text, "
                + COLUMN_USER_TYPE + " text, "
                + COLUMN_IS_MYTIME_ENABLE + " text, "
                + COLUMN_IS_ALLOW_PROFILE_EDIT + " text, "
                + COLUMN_IS_ALLOW_LOCATION_FETCH + " text, "
                + COLUMN_IS_ACTIVE + " text, "
                + COLUMN_IS_OFFLINE_MYTIME_ENABLE + " text, "
                + COLUMN_IS_LAST_WEEK_FINALIZE + " text, "
                + COLUMN_IS_LAST_TO_LAST_WEEK_FINALIZE + " text, "
                + COLUMN_FINALIZE_AT + " text, "
                + COLUMN_IS_USAGE_RESTRICTED + " text, "
                + COLUMN_UNLOCK_TYPE + " text, "
                + COLUMN_UNLOCK_TIME + " text, "
                + COLUMN_DAILY_BONUS + " text, "
                + COLUMN_CURRENT_BONUS + " text, "
                + COLUMN_PREVIOUS_BONUS + " text, "
                + COLUMN_DAILY_DEDUCTION + " text, "
                + "unique(" + COLUMN_USER_ID + ") " + "on conflict replace);";
    }

    /**
     * Holds usage data for earlier days per user and date.
     */
    public static class PreviousDaysUsageTable {
        public static String TABLE_PREVIOUS_USAGE = "previousUsageTable";
        public static String COLUMN_USER_ID = "userId";
        public static String COLUMN_DATE = "date";
        public static String COLUMN_TOTAL_USAGE = "totalTime";
        public static String COLUMN_ADD_TIME = "addTime";
        public static String COLUMN_IS_RESTRICT = "isRestrict";
        public static String COLUMN_RESTRICT_TYPE = "restrictType";
        public static String COLUMN_RESTRICT_TIME = "restrictTime";
        public static String COLUMN_IS_MY_TIME_ENABLED = "isMytimeEnabled";
        public static String COLUMN_IS_OFFLINE_ENABLED = "isOfflineEnabled";

        /**
         * No unique key covers (userId, date), so writing the same day twice stores two rows;
         * isRestrict is the only required column beyond userId and date.
         */
        public static String CREATE_PREVIOUS_DAYS_USAGE_TABLE = "create table " + TABLE_PREVIOUS_USAGE + "("
                + COLUMN_USER_ID + " text not null, "
                + COLUMN_DATE + " text not null, "
                + COLUMN_ADD_TIME + " text, "
                + COLUMN_IS_MY_TIME_ENABLED + " text, "
                + COLUMN_IS_OFFLINE_ENABLED + " text, "
                + COLUMN_TOTAL_USAGE + " text, "
                + COLUMN_IS_RESTRICT + " text not null, "
                + COLUMN_RESTRICT_TIME + " text, "
                + COLUMN_RESTRICT_TYPE + " text);";
    }

    /**
     * Holds one running usage duration per user for the current day.
     */
    public static class ChildTodayUsageTable {
        public static String TABLE_CHILD_TODAY_USAGE = "childTodayUsageTable";
        public static String COLUMN_USER_ID = "userId";
        public static String COLUMN_DURATION = "duration";
        public static String COLUMN_SERVER_SENT_DURATION = "serverSentDuration";

        /**
         * userId is nullable yet unique; SQLite treats each null as distinct, so rows without a
         * userId are never replaced by this key. A row inserted without a duration gets the text
         * '0'.
         */
        public static String CREATE_CHILD_TODAY_USAGE_TABLE = "create table " + TABLE_CHILD_TODAY_USAGE + "("
                + COLUMN_USER_ID + " text, "
                + COLUMN_SERVER_SENT_DURATION + " text, "
                + COLUMN_DURATION + " text default '0', UNIQUE(" + COLUMN_USER_ID + ")ON CONFLICT REPLACE);";
    }

    /**
     * Logs app usage sessions with start and end times and a sync status.
     */
    public static class DeviceUsageTable {
        public static String TABLE_DEVICE_USAGE = "deviceUsageTable";
        public static String COLUMN_USER_ID = "userId";
        public static String COLUMN_APP_NAME = "appName";
        public static String COLUMN_START_TIME = "startTime";
        public static String COLUMN_END_TIME = "endTime";
        public static String COLUMN_SYNC_STATUS = "syncStatus";

        /**
         * Every column is required and there is no key, so each session insert appends a new row.
         */
        public static String CREATE_DEVICE_USAGE_TABLE = "create table " + TABLE_DEVICE_USAGE + "("
                + COLUMN_USER_ID + " text not null, "
                + COLUMN_APP_NAME + " text not null, "
                + COLUMN_START_TIME + " text not null, "
                + COLUMN_END_TIME + " text not null, "
                + COLUMN_SYNC_STATUS + " text not null);";
    }

    /**
     * Stores the daily allowance settings of a child per date.
     */
    public static class DeviceAllowance {
        public static String TABLE_DEVICE_ALLOWANCE = "deviceAllowanceTable";
        public static String COLUMN_CHILD_ID = "childId";
        public static String COLUMN_DATE = "date";
        public static String COLUMN_DAY = "day";
        public static String COLUMN_ID = "id";
        public static String COLUMN_START_TIME = "startTime";
        public static String COLUMN_END_TIME = "endTime";
        public static String COLUMN_DAILY_LIMIT = "dailyLimit";
        public static String COLUMN_MAX_LIMIT = "maxLimit";

        /**
         * day is the only integer column in the schema. The key (childId, date) keeps one
         * allowance row per child per date; a second insert for that date replaces all its limits
         * and times.
         */
        public static String CREATE_DEVICE_ALLOWANCE_TABLE = "create table " + TABLE_DEVICE_ALLOWANCE + "("
                + COLUMN_CHILD_ID + " text not null, "
                + COLUMN_DATE + " text not null, "
                + COLUMN_DAY + " integer not null, "
                + COLUMN_ID + " text not null, "
                + COLUMN_START_TIME + " text not null, "
                + COLUMN_END_TIME + " text not null, "
                + COLUMN_DAILY_LIMIT + " text not null, "
                + COLUMN_MAX_LIMIT + " text not null, "
                + "unique(" + COLUMN_CHILD_ID + "," + COLUMN_DATE + ") " + "on conflict replace);";
    }

    /**
     * Stores location readings of a child for later sending.
     */
    public static class OfflineChildLocationRecordTable {
        public static String TABLE_OFFLINE_LOCATION_RECORD = "userOfflineTable";
        public static String COLUMN_CHILD_ID = "childId";
        public static String COLUMN_LATITUDE = "latitude";
        public static String COLUMN_LONGITUDE = "longitude";
        /**
         * The constant is called COLUMN_DATE but the column it names is timestamp.
         */
        public static String COLUMN_DATE = "timestamp";

        /**
         * Because childId alone is unique, each new reading replaces the previous one, so at most
         * one location per child is kept rather than a history.
         */
        public static String CREATE_OFFLINE_LOCATION_RECORD_TABLE = "create table "
                + TABLE_OFFLINE_LOCATION_RECORD + "("
                + COLUMN_CHILD_ID + " text not null, "
                + COLUMN_LATITUDE + " text not null, "
                + COLUMN_LONGITUDE + " text not null, "
                + COLUMN_DATE + " text not null, "
                + "unique(" + COLUMN_CHILD_ID + ") " + "on conflict replace);";
    }
}
