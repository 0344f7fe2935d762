/*
 * Groups plain data holders as public static nested classes with public fields and no logic, apart
 * from the copy constructor in ResponsibilityModel. Models nest into trees: DeviceData holds
 * DevicesLogged entries, each holding Devices, and UserDataModel holds childModel entries, which
 * in turn hold settings, responsibilities, bonuses, apps and daily allowances. Many numbers, times
 * and flags are kept as strings, so callers must parse them. Most list fields start as empty
 * lists, so a fresh object can be iterated without a null check.
 */
package com.app.mytime.network.dataModels;

import java.util.ArrayList;

/**
 * This class contains data models. Some of them are being used for sending
 * parameters with the request, and some for deserializing response received
 */
public class JsonModels {

    /**
     * A single reward entry, with every field, timestamps included, kept as a String.
     */
    public static class RewardModel{
        public String reward;
        public String child;
        public String id;
        public String created_at;
        public String updated_at;
    }

    /**
     * Unlike most list fields here, rewards starts null, so code that reads it must check it.
     */
    public static class RewardList{
        public ArrayList<RewardModel> rewards;
    }

    /**
     * Restriction state; unlock_at defaults to an empty string and type to the string "2", so an
     * unset object still carries both values.
     */
    public static class RestrictModel {
        public boolean is_restricted;
        public String unlock_at = "";
        public String type = "2";
    }

    /**
     * One login entry for a child and a date, wrapping a Devices list together with add-time and
     * usage-restriction flags; type also defaults to "2", and devices starts null.
     */
    public static class DevicesLogged {
        public ArrayList<Devices> devices;
        public String child;
        public String date;
        public String type = "2";
        public boolean is_add_time;
        public boolean is_usage_restricted;
        public String unlock_at;
    }

    /**
     * Per-device record whose latitude, longitude and time are strings; the two *_applied flags
     * are the per-device counterparts of the flags in DevicesLogged.
     */
    public static class Devices {
        public String device_name;
        public String latitude;
        public String time;
        public String longitude;
        public String id;
        public String device_id;
        public boolean is_add_time_applied;
        public boolean is_restricted_applied;
    }

    public static class DeviceData {
        public ArrayList<DevicesLogged> login_devices;
    }

    /**
     * Reuses Devices for location results and adds the is_old_device_loc flag, a time string and a
     * message.
     */
    public static class LocationDeviceData {
        public ArrayList<Devices> devices;
        public boolean is_old_device_loc;
        public String last_device_location_at;
        public String message;
    }

    /**
     * A lighter device record with only the name and the two identifiers, listed by
     * ManageDeviceData.
     */
    public static class DeviceNameModel {
        public String device_name;
        public String id;
        public String device_id;
    }

    public static class ManageDeviceData {
        public ArrayList<DeviceNameModel> devices;
    }

    /**
     * One day's allowance entry, shared by ResponsibilitiesData, DeviceUsageData and childModel.
     * Both allowances default to the string "0", so parsing an unset entry gives zero instead of
     * the NumberFormatException that Integer.parseInt throws on null. The temp_* fields start
     * null.
     */
    public static class DailyTimeLogModel {
        public String daily_allowance = "0";
        public String max_daily_allowance = "0";
        public String date;
        public int day;
        public String id;
        public String start_time;
        public String end_time;
        public String temp_daily_allowance;
        public String temp_max_daily_allowance;
        public String temp_start_time;
        public String temp_end_time;
    }

    /**
     * Both lists start empty; error_bool and bonus_type are plain booleans that default to false.
     */
    public static class ResponsibilitiesData {
        public ArrayList<ResponsibilityModel> responsibilities = new ArrayList<>();
        public ArrayList<DailyTimeLogModel> daily_allowance = new ArrayList<>();
        public boolean error_bool;
        public boolean bonus_type;
    }

    public static class DeviceUsageData {
        public ArrayList<DailyTimeLogModel> daily_allowance = new ArrayList<>();
    }

    /**
     * Carries a date range, an app name and a user id, all as strings.
     */
    public static class DeviceUsageModel {
        public String startDate;
        public String endDate;
        public String appName;
        public String userId;
    }

    /**
     * Keeps two separate SubscriptionModel lists, both starting empty.
     */
    public static class SubscriptionList {
        public ArrayList<SubscriptionModel> subscriptions = new ArrayList<>();
        public ArrayList<SubscriptionModel> report_subscriptions = new ArrayList<>();
    }

    public static class AppAvailableData {
        public ArrayList<AppAvailableModel> child_apps = new ArrayList<>();
    }

    /**
     * One app entry keyed by package name; is_available is false until it is set.
     */
    public static class AppAvailableModel {
        public String package_name;
        public String app_name;
        public String id;
        public boolean is_available;
    }

    /**
     * A child profile with its nested settings, responsibilities, bonuses, apps and daily
     * allowances. The defaults keep an unset profile usable: pin is "0000", last_name and
     * finalized_time are empty, the two week-finalized strings are "0", type is "2",
     * is_mytime_enabled is true, and is_offline_enabled and is_child_selected are false.
     */
    public static class childModel {
        public ArrayList<SettingModel> settings = new ArrayList<>();
        public ArrayList<ResponsibilityModel> responsibilities = new ArrayList<>();
        public ArrayList<BonusModel> bonus = new ArrayList<>();
        public ArrayList<AppAvailableModel> child_apps = new ArrayList<>();
        public ArrayList<DailyTimeLogModel> daily_allowance = new ArrayList<>();
        public String id;
        public String previous_time;
        public String child_bonus;
        public String child_deduction;
        public String current_week_deduction_time;
        public String previous_week_deduction_time;
        public String email;
        public String first_name;
        public String last_name = "";
        public String dob;
        public String gender;
        public String token;
        public String user_type;
        public String pin = "0000";
        public String profile_picture;
        public boolean is_active;
        public boolean is_grey;
        public String finalized_time = "";
        public String type = "2";
        public String previous_week_finalized = "0";
        public String last_to_last_week_finalized = "0";
        public String duration_used;
        public String unlock_at;
        public boolean is_usage_restricted;
        public boolean is_allow_profile_edit;
        public boolean is_allow_location_fetch;
        public boolean is_mytime_enabled = true;
        public boolean is_offline_enabled = false;
        public boolean is_child_selected = false;
    }

    public static class BonusModel {
        public String week_bonus;
        public String from_date;
        public String to_date;
        public String child_id;
    }

    /**
     * Pairs a child id with two durations kept as strings, both defaulting to "0".
     */
    public static class ChildUsageModel {
        public String childId;
        public String serverDuration = "0";
        public String localDuration = "0";
    }

    /**
     * The account record; children holds childModel entries, and subscriptions starts null, unlike
     * the two lists.
     */
    public static class UserDataModel {
        public String id;
        public String first_name;
        public String last_name = "";
        public String dob;
        public String email;
        public String user_type;
        public String token;
        public ArrayList<childModel> children = new ArrayList<>();
        public String is_otp_verified;
        public String gender;
        public String pin;
        public String profile_picture;
        public boolean is_android_user_only;
        public userSubscription subscriptions;
        public ArrayList<SettingModel> settings = new ArrayList<>();
        public boolean is_child_device_exists;
        public String mau_user_id;
    }

    /**
     * Groups a main and a report SubscriptionModel with a child_subscriptions list that starts
     * null.
     */
    public static class userSubscription {
        public SubscriptionModel main_subscription;
        public SubscriptionModel report_subscription;
        public ArrayList<SubscriptionModel> child_subscriptions;
    }

    /**
     * Per-child, per-date record whose isMyTimeEnabled and isOfflineEnabled defaults match
     * childModel's is_mytime_enabled and is_offline_enabled, though the field names are in
     * camelCase rather than childModel's underscore style.
     */
    public static class PreviousDataModel {
        public String child_id;
        public String date;
        public String addTime;
        public String deviceUsage;
        public boolean isRestricted;
        public String restrict_unlock_time;
        public String restrict_type;
        public boolean isMyTimeEnabled = true;
        public boolean isOfflineEnabled = false;
    }

    /**
     * A smaller responsibility shape with only id, activity and four flags; any_day and is_active
     * default to true, and is_finalized and is_disabled to false.
     */
    public static class postResponsibilityModel {
        public boolean any_day = true;
        public boolean is_finalized = false;
        public boolean is_active = true;
        public boolean is_disabled = false;
        public String id;
        public String activity;
    }

    /**
     * Full responsibility record; the temp_* fields and is_temp_selected sit beside their
     * committed counterparts, is_changed and is_saved start false, and is_selected defaults to
     * "1".
     */
    public static class ResponsibilityModel {
        public String id;
        public String activity;
        public String name;
        public String type;
        public String date;
        public String created_by;
        public String created_for;
        public String created_at;
        public int position;
        public String child_status;
        public String parent_status;
        public String temp_child_status = "";
        public String temp_parent_status = "";
        public boolean is_finalized;
        public boolean is_active;
        public boolean is_changed = false;
        public boolean is_saved = false;
        public boolean is_disabled;
        public boolean any_day;
        public String is_selected = "1";
        public String is_temp_selected = "";

        public ResponsibilityModel() {
        }

        /**
         * Copies all 21 fields, so edits to the copy leave the source untouched; every field is a
         * String, boolean or int, so a field-by-field copy is enough. Any field added to the class
         * must also be added here, or copies will lose it.
         */
        public ResponsibilityModel(ResponsibilityModel oldObj) {   //copy constructor
            this.id = oldObj.id;
            this.activity = oldObj.activity;
            this.name = oldObj.name;
            this.type = oldObj.type;
            this.is_finalized = oldObj.is_finalized;
            this.is_active = oldObj.is_active;
            this.is_disabled = oldObj.is_disabled;
            this.is_selected = oldObj.is_selected;
            this.is_temp_selected = oldObj.is_temp_selected;
            this.any_day = oldObj.any_day;
            this.is_changed = oldObj.is_changed;
            this.is_saved = oldObj.is_saved;
            this.date = oldObj.date;
            this.position = oldObj.position;
            this.child_status = oldObj.child_status;
            this.parent_status = oldObj.parent_status;
            this.temp_child_status = oldObj.temp_child_status;
            this.temp_parent_status = oldObj.temp_parent_status;
            this.created_at = oldObj.created_at;
            this.created_by = oldObj.created_by;
            this.created_for = oldObj.created_for;
        }
    }

    /**
     * A named setting with a boolean status and both an id and a setting_id.
     */
    public static class SettingModel {
        public String id;
        public String name;
        public boolean status;
        public String setting_id;
    }

    /**
     * Subscription detail in which even flags such as is_paid and auto_renewing are strings,
     * unlike the booleans in SubscriptionModel.
     */
    public static class MainSubscription {
        public String id;
        public String name;
        public String expire_time;
        public String start_time;
        public String expiry_message;
        public String amount;
        public String aud_amount;
        public String reciept_number;
        public String reciept_data;
        public String is_paid;
        public String is_extended;
        public String user;
        public String transaction_id;
        public String product_id;
        public String subscription;
        public String ios_product_id;
        public String auto_renewing;
        public String discount_noti;
        public String created_at;
        public String updated_at;
        public String token;
    }

    /**
     * Declares no fields, so a report_subscription in ActiveSubscription tells only whether it is
     * present or null.
     */
    public static class ReportSubscription {
    }

    public static class ActiveSubscription {
        public MainSubscription main_subscription;
        public ReportSubscription report_subscription;
    }

    /**
     * Subscription and subscriptionData both expose a field named subscriptions: the first leads
     * to ActiveSubscription and MainSubscription, the second to userSubscription and
     * SubscriptionModel.
     */
    public static class Subscription {
        public ActiveSubscription subscriptions;
    }

    public static class subscriptionData {
        public userSubscription subscriptions;
    }

    /**
     * Subscription entry; currency and country_code default to empty strings, and the other
     * strings start null.
     */
    public static class SubscriptionModel {
        public String id;
        public String name;
        public String type;
        public String product_id;
        public String start_time;
        public String expire_time;
        public String purchased_at;
        public String reciept_number;
        public String amount;
        public String aud_amount;
        public String currency = "";
        public String country_code = "";
        public boolean is_paid;
        public boolean auto_renewing;
        public boolean is_recurring;
        public boolean is_expired;
        public boolean is_selected;
        public String package_name;
        public String token;
    }

    /**
     * One location point with a date, coordinates and child id, all kept as strings.
     */
    public static class OfflineLocationModel {
        public String date;
        public String latitude;
        public String longitude;
        public String child;
    }

}
