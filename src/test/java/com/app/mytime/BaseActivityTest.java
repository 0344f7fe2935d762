/*
 * Exercises BaseActivity's shared helpers through an AboutActivity instance, plus the local
 * database helpers whose listeners report a tag and a result. store is handed to those helpers as
 * their listener; reported waits for a result, checks its tag and clears it, so each call consumes
 * one report and the next waits afresh. json, list and error build Gson models and Volley errors
 * from literal text. Each test starts from TestSupport.reset and a newly built screen.
 */
package com.app.mytime;

import static com.app.mytime.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.app.mytime.Database.AvailableAppHelper;
import com.app.mytime.Database.ChildBonusHelper;
import com.app.mytime.Database.ChildDeviceUsageHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.activities.AboutActivity;
import com.app.mytime.activities.SubscriptionActivity;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/** The shared rules of BaseActivity, run on an existing screen, and the local tables jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private AboutActivity screen;
    private AppPreferences prefs;
    /**
     * Last tag and result reported by a helper's listener; reported reads them and clears result.
     */
    private String tag;
    private Object result;

    @Before
    public void setUp() {
        TestSupport.reset();
        screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        prefs = AppPreferences.getPreferenceInstance(screen);
    }

    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    private static <T> ArrayList<T> list(String json, Class<T> type) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /**
     * An error carrying an HTTP status and a UTF-8 body with no headers, the way Volley reports a
     * server answer.
     */
    private static VolleyError error(int status, String body) {
        return new VolleyError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), Collections.emptyMap(), false));
    }

    /** Waits for the helper's listener to report the given tag. */
    @SuppressWarnings("unchecked")
    private <T> T reported(String tag) throws InterruptedException {
        // Blocks until a listener has stored a result.
        await(() -> result != null);
        assertEquals(tag, this.tag);
        Object r = result;
        // Clearing it makes the next reported call wait for a new report rather than reuse this
        // one.
        result = null;
        return (T) r;
    }

    private void store(String tag, Object value) {
        this.tag = tag;
        result = value;
    }

    @Test
    public void remainingTimeIsTodaysAllowanceCappedAtItsMaximumLessLocalAndServerUse() throws Exception {
        // Today's day number as the app computes it, so the first entry is today's; the second is
        // tomorrow's, wrapped mod 7, and must be ignored.
        int today = AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        JsonModels.childModel child = json("{id:'7',daily_allowance:[{day:" + today + ",daily_allowance:'9000',max_daily_allowance:'3600'},"
                + "{day:" + (today + 1) % 7 + ",daily_allowance:'60',max_daily_allowance:'60'}]}", JsonModels.childModel.class);
        TodayUsageHelper usage = new TodayUsageHelper(screen);
        usage.setOnDataCompleteListener(this::store);
        // Usage figures 600 and 1200 are recorded for child 7 before the calculation.
        usage.insertChildTodayUsage("7", "600", "1200");
        reported("insertChildTodayUsage");
        TextView hours = new TextView(screen), minutes = new TextView(screen);
        screen.calculateRemainingTime(child, hours, minutes, false);
        assertEquals("0", hours.getText().toString());
        // Today's 9000 is capped at its maximum 3600, and 3600 - 600 - 1200 = 1800 seconds remain,
        // shown as 0 hours and 30 minutes.
        assertEquals("30", minutes.getText().toString());
        // Now 3600 - 3000 - 1200 = -600.
        usage.insertChildTodayUsage("7", "3000", "1200");
        reported("insertChildTodayUsage");
        // With the last flag true the result goes into one view as h:mm, so the minutes view may
        // be null.
        screen.calculateRemainingTime(child, hours, null, true);
        assertEquals("never below zero", "0:00", hours.getText().toString());
    }

    @Test
    public void currentWeekHelpersMoveAllowanceDaysAndKeepThisWeeksResponsibilities() {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY), sunday = monday.plusDays(6);
        // Logged days move to the same weekday of the current week, keeping their times of day;
        // each timestamp takes its entry's new date even when its old date was a different day.
        ArrayList<JsonModels.DailyTimeLogModel> days = screen.updateCurrentWeekDate(list("[{date:'2019-07-08',start_time:'2019-07-08T08:00:00.000001Z'},"
                + "{date:'2019-07-14',start_time:'2019-07-08T07:00:00.000001Z',end_time:'2019-07-14T20:00:00.000001Z'}]", JsonModels.DailyTimeLogModel.class));
        assertEquals(monday.toString(), days.get(0).date);
        assertEquals(monday + "T08:00:00.000001Z", days.get(0).start_time);
        assertEquals(sunday.toString(), days.get(1).date);
        assertEquals(sunday + "T07:00:00.000001Z", days.get(1).start_time);
        assertEquals(sunday + "T20:00:00.000001Z", days.get(1).end_time);

        // Responsibilities outside this week's Monday to Sunday are dropped and order is kept: the
        // one a day before Monday goes.
        ArrayList<JsonModels.ResponsibilityModel> week = screen.getCurrentWeekActivity(list("[{id:'1',date:'" + sunday + "'},{id:'2',date:'"
                + monday.minusDays(1) + "'},{id:'3',date:'" + monday + "'}]", JsonModels.ResponsibilityModel.class));
        assertEquals(2, week.size());
        assertEquals("1", week.get(0).id);
        assertEquals("3", week.get(1).id);
    }

    @Test
    public void errorsAreClassifiedByStatusAndShowTheirDetail() {
        VolleyError update = error(426, "{}"), expired = error(403, "{}"), bad = error(400, "{\"detail\":\"Bad name.\"}");
        // 426 counts as a version-update error and 403 as a subscription error, each only as its
        // own kind.
        assertTrue(screen.isVersionUpdateError(update));
        assertFalse(screen.isSubscriptionError(update));
        assertTrue(screen.isSubscriptionError(expired));
        assertFalse(screen.isVersionUpdateError(expired));
        // A 400 is not among the errors to be ignored.
        assertFalse(screen.avoidError(bad));
        assertEquals("Bad name.", screen.getErrorMsg(bad));
        // An error with no response falls back to the network error string.
        assertEquals(screen.getString(R.string.network_error), screen.getErrorMsg(new VolleyError()));
    }

    @Test
    public void settingPositionAndStatusByType() {
        ArrayList<JsonModels.SettingModel> settings = list("[{setting_id:'4',status:true},{setting_id:'10',status:false}]", JsonModels.SettingModel.class);
        // Position is the list index of the matching setting_id, or -1 when absent.
        assertEquals(1, screen.returnSettingPosition(settings, "10"));
        assertFalse(screen.returnSettingStatus(settings, "10"));
        assertTrue(screen.returnSettingStatus(settings, "4"));
        assertEquals(-1, screen.returnSettingPosition(settings, "6"));
        // A missing type reads as off here, unlike SettingHelper, where a missing setting counts
        // as on.
        assertFalse(screen.returnSettingStatus(settings, "6"));
    }

    @Test
    public void anUnpaidParentAskingForGoldGetsTheStoreNotTheFeature() {
        prefs.setUserId("1");
        prefs.setIsParentLogin(true);
        prefs.setMainSubsProductId("12monthssubscription");
        prefs.setIsPaidSubscription(false);
        // An unpaid parent gets false and a prompt explaining the gold feature.
        assertFalse(screen.checkForGoldUser(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.gold_feature_msg), ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        ShadowActivity.IntentForResult store = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), store.intent.getComponent().getClassName());
        // The store is started for a result with request code 522.
        assertEquals(522, store.requestCode);
        assertFalse(screen.checkForGoldSubscriptionUser());

        prefs.setIsPaidSubscription(true);
        // Once paid, the same check passes.
        assertTrue(screen.checkForGoldUser(screen));
    }

    @Test
    public void availableAppsKeepOnlyAvailableRowsOfTheChild() throws Exception {
        AvailableAppHelper apps = new AvailableAppHelper(screen);
        // Two children's apps; one of child 7's apps is unavailable.
        apps.insertAllAppStatus(list("[{id:'7',child_apps:[{id:'1',app_name:'Maps',package_name:'a.maps',is_available:true},"
                + "{id:'2',app_name:'Game',package_name:'a.game',is_available:false}]},"
                + "{id:'8',child_apps:[{id:'3',app_name:'Chat',package_name:'a.chat',is_available:true}]}]", JsonModels.childModel.class));
        apps.setOnQueryCompleteListener(this::store);
        apps.getAllChildApps("7");
        // Only child 7's available app comes back, under the getApp tag.
        ArrayList<JsonModels.AppAvailableModel> got = reported("getApp");
        assertEquals(1, got.size());
        assertEquals("a.maps", got.get(0).package_name);
    }

    @Test
    public void childBonusesAreReadBackPerChild() throws Exception {
        ChildBonusHelper bonus = new ChildBonusHelper(screen);
        bonus.setOnDataCompleteListener(this::store);
        bonus.insertAllChildBonus(list("[{id:'7',bonus:[{week_bonus:'600',from_date:'2026-01-05',to_date:'2026-01-11'}]},"
                + "{id:'8',bonus:[{week_bonus:'60',from_date:'2026-01-05',to_date:'2026-01-11'}]}]", JsonModels.childModel.class));
        // The insert reports true under insertBonus before anything is read back.
        assertEquals(true, reported("insertBonus"));
        bonus.getChildBonus("7");
        // Only child 7's bonus row is returned.
        ArrayList<JsonModels.BonusModel> got = reported("getBonus");
        assertEquals(1, got.size());
        assertEquals("600", got.get(0).week_bonus);
        assertEquals("2026-01-05", got.get(0).from_date);
    }

    @Test
    public void deviceUsageWaitsUnsyncedUntilTheSentRowsAreCleared() throws Exception {
        ChildDeviceUsageHelper log = new ChildDeviceUsageHelper(screen);
        log.setOnQueryCompleteListener(this::store);
        log.insertDeviceUsage(json("{userId:'7',appName:'a.game',startDate:'2026-01-05 10:00:00',endDate:'2026-01-05 10:30:00'}", JsonModels.DeviceUsageModel.class));
        // The one stored row is read as unsynced.
        log.getUnsyncedDeviceUsage();
        ArrayList<JsonModels.DeviceUsageModel> sent = reported("getDeviceUsage");
        assertEquals(1, sent.size());
        assertEquals("a.game", sent.get(0).appName);
        log.insertDeviceUsage(json("{userId:'7',appName:'a.chat',startDate:'2026-01-05 11:00:00',endDate:'2026-01-05 11:05:00'}", JsonModels.DeviceUsageModel.class));
        // Clearing removes only the rows that were sent; the row added after the read stays
        // unsynced.
        log.clearSyncedDeviceUsage(sent);
        log.getUnsyncedDeviceUsage();
        ArrayList<JsonModels.DeviceUsageModel> left = reported("getDeviceUsage");
        assertEquals(1, left.size());
        assertEquals("a.chat", left.get(0).appName);
    }
}
