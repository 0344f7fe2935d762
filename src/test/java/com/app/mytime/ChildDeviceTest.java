/*
 * Robolectric tests that drive the child side of the app: the child settings and PIN screens, push
 * handling in FcmMessagingService, the AppLockService accessibility service, DataSyncService, the
 * date-change receiver and the restrict alarm. Each test then checks the outcome in preferences,
 * in userTable rows or on the server. Every test starts from the state AccountTest.setUp leaves,
 * and the statically imported AccountTest members supply signedIn, prefs and text. Small static
 * helpers build child models, insert them and read single columns back. Many checks poll with
 * await because inserts and server replies finish asynchronously.
 */
package com.app.mytime;

import static com.app.mytime.AccountTest.*;
import static com.app.mytime.TestSupport.await;
import static com.app.mytime.TestSupport.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.ChildDeviceUsageHelper;
import com.app.mytime.Database.DatabaseHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.activities.ChangePinActivity;
import com.app.mytime.activities.ChildSettingsActivity;
import com.app.mytime.activities.CustomDialogActivity;
import com.app.mytime.activities.RedirectActivity;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.receivers.DateChangeReceiver;
import com.app.mytime.receivers.NetworkReceiver;
import com.app.mytime.services.*;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Child device and background work (jobs J29-J33): lock, pushes, sync, day rollover and alarms. */
@RunWith(RobolectricTestRunner.class)
public class ChildDeviceTest {

    /**
     * Shared by the system-service shadows below, such as the notification and alarm managers, and
     * by the started-activity and started-service queues.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reuses the account tests' reset, so preferences, tables and the backend start in the same
     * state those tests expect.
     */
    @Before
    public void setUp() throws Exception {
        new AccountTest().setUp();
    }

    /**
     * Returns the first matching row's value as a string, or null when no row has that userId. The
     * column name is pasted into the SQL, so callers pass only literal column names. The finally
     * block closes the database through the helper even if the query throws.
     */
    static String column(String id, String column) {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDataBase();
        try (Cursor c = db.rawQuery("select " + column + " from userTable where userId=?", new String[]{id})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDataBase();
        }
    }

    /**
     * The insert reports completion through its listener rather than by returning, so the flag is
     * set in the callback and await polls until it flips. A one-element array is used because the
     * lambda can only capture an effectively final variable.
     */
    static void insertChildren(ArrayList<JsonModels.childModel> children) throws InterruptedException {
        UserHelperClass helper = new UserHelperClass(RuntimeEnvironment.getApplication());
        boolean[] done = new boolean[1];
        helper.setOnDataCompleteListener((which, value) -> done[0] = true);
        helper.insertChildUser(children, true);
        await(() -> done[0]);
    }

    /**
     * Builds a usage-restricted child with an empty email and an unlock time in 2030. The caller
     * chooses the id and type; the tests below pass types "2" and "1".
     */
    static JsonModels.childModel child(String id, String type) {
        JsonModels.childModel child = new JsonModels.childModel();
        child.id = id;
        child.first_name = "Kid" + id;
        child.email = "";
        child.is_usage_restricted = true;
        child.type = type;
        child.unlock_at = "2030-01-01T10:00:00.000000Z";
        return child;
    }

    /**
     * The class name pkg + ".Main" matches the launcher activities that the lock test registers
     * for the same packages.
     */
    static AccessibilityEvent window(String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        return event;
    }

    /** Logged in as the child: a wrong old PIN gets the server's message; the right one changes the PIN there and here. */
    @Test
    public void childSettingsShowChildAndChangeItsPin() throws Exception {
        // Logs in as the child through the server, using the child's id in the email field and PIN
        // 0000 with is_parent false. The reply's token then becomes the user token.
        JsonModels.childModel sam = signedIn("Sam").children.get(0);
        JsonModels.UserDataModel child = new Gson().fromJson(call("POST", "login/", prefs().getAuthToken(),
                "{\"email\":\"" + sam.id + "\",\"password\":\"0000\",\"is_parent\":false}"), JsonModels.UserDataModel.class);
        prefs().setUserToken(child.token);
        prefs().setIsChildLogin(true);
        // ChildSettingsActivity takes its child from this sticky event. The PIN result later
        // mutates this same object, which is why sam.pin can be checked at the end.
        EventBus.getDefault().postSticky(sam);
        ChildSettingsActivity settings = Robolectric.buildActivity(ChildSettingsActivity.class).setup().get();
        assertEquals("Sam", text(settings, R.id.child_name));
        settings.findViewById(R.id.reset_pin_text).performClick();
        Intent step = shadowOf(settings).getNextStartedActivity();
        // The default is true, so the check fails both when the extra is missing and when it is
        // true.
        assertFalse(step.getBooleanExtra("isParent", true));
        ChangePinActivity pin = Robolectric.buildActivity(ChangePinActivity.class, step).setup().get();
        // First a wrong old PIN, then the right one. Each pass waits until the screen either
        // finishes or shows the server's rejection toast.
        for (String old : new String[]{"1111", "0000"}) {
            ((EditText) pin.findViewById(R.id.child_old_pin_edit)).setText(old);
            ((EditText) pin.findViewById(R.id.child_pin_edit)).setText("2468");
            ((EditText) pin.findViewById(R.id.child_pin_edit_confrim)).setText("2468");
            pin.findViewById(R.id.img_done).performClick();
            await(() -> pin.isFinishing() || "The current PIN is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        }
        // On the second pass, the first pass's toast is still the latest one, so that pass's await
        // can return at once. This wait makes sure the PIN change really finished.
        await(pin::isFinishing);
        // Hands the change screen's result back to settings, the way the system would deliver it.
        shadowOf(settings).receiveResult(step, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertEquals("2468", sam.pin);
        // Proves the server now accepts the new PIN 2468 for the child.
        assertTrue(call("POST", "login/", prefs().getAuthToken(), "{\"email\":\"" + sam.id + "\",\"password\":\"2468\",\"is_parent\":false}").contains("\"token\""));
    }

    /** Opened without its child (after the process was gone) the settings screen stays empty and takes a PIN result; turned, it keeps the child. */
    @Test
    public void childSettingsWithoutChildAndTurned() throws Exception {
        // No child was posted, so the screen starts empty. The test passes if a PIN result with
        // request code 500 is handled without throwing.
        shadowOf(Robolectric.buildActivity(ChildSettingsActivity.class).setup().get()).callOnActivityResult(500, Activity.RESULT_OK, new Intent().putExtra("pin", "2468"));
        EventBus.getDefault().postSticky(signedIn("Sam").children.get(0));
        // recreate() rebuilds the activity as a rotation would; the sticky child must survive it.
        ChildSettingsActivity turned = Robolectric.buildActivity(ChildSettingsActivity.class).setup().recreate().get();
        assertEquals("Sam", text(turned, R.id.child_name));
    }

    /** A five-minute push, then a rate-us push: each notification's tap keeps its own extras. */
    @Test
    public void notificationsKeepTheirOwnTapExtras() throws Exception {
        String id = signedIn("Sam").children.get(0).id;
        prefs().setIsChildLogin(true);
        prefs().setChildId(id);
        FcmMessagingService fcm = Robolectric.setupService(FcmMessagingService.class);
        // The first push carries user_id and a message, the second carries only a message. Both
        // must stay shown.
        fcm.onMessageReceived(new RemoteMessage.Builder("fcm").addData("setting", "6").addData("user_id", id).addData("msg", "Five minutes left").build());
        fcm.onMessageReceived(new RemoteMessage.Builder("fcm").addData("setting", "45").addData("msg", "Rate us").build());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications mean the second push did not replace the first.
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            Bundle tap = shadowOf(n.contentIntent).getSavedIntent().getBundleExtra("bundle");
            // The big text is used as the failure message. Only the "Rate us" notification's tap
            // bundle may carry navigateStore true; the other must have no bundle or a false flag.
            assertEquals(shadowOf(n).getBigText().toString(), "Rate us".contentEquals(shadowOf(n).getBigText()), tap != null && tap.getBoolean("navigateStore"));
        }
    }

    /**
     * Sets up a logged-in child device whose local usage, 60, already equals the daily limit of
     * 60. One app is launchable but restricted; the other is on the allowed list.
     */
    @Test
    public void lockBlocksRestrictedAppOnceTimeIsUsedButLetsAllowedAppRun() {
        AppPreferences p = prefs();
        p.setAuthToken("t");
        p.setIsChildSetUp(true);
        p.setDeviceType(true);
        p.setIsChildLogin(true);
        p.setChildId("7");
        p.setChildStartAllowanceTime("2020-01-01T00:00:00.000000Z");
        p.setChildEndAllowanceTime("2020-01-01T23:59:59.000000Z");
        p.setChildCurrentDailyLimit(60);
        p.setChildCurrentMaxLimit(90);
        p.setLocalChildUsage(60);
        // Registers both packages as launcher activities so the package manager can resolve them.
        for (String pkg : new String[]{"com.game", "com.school"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        // The system's end of the service connection, which onServiceConnected reads its settings from.
        AppLockService lock = Robolectric.setupService(AppLockService.class);
        // Gives the service a connection id of 42 and registers a proxy connection under that id.
        // The proxy answers getServiceInfo with an empty AccessibilityServiceInfo and returns null
        // for every other call, so onServiceConnected can read and set its settings.
        ReflectionHelpers.setField(lock, "mConnectionId", 42);
        AccessibilityInteractionClient.addConnection(42, (IAccessibilityServiceConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IAccessibilityServiceConnection.class}, (proxy, m, args) -> m.getName().equals("getServiceInfo") ? new AccessibilityServiceInfo() : null), false);
        // Called by reflection because the test cannot invoke this callback directly.
        ReflectionHelpers.callInstanceMethod(lock, "onServiceConnected");
        // The synchronous send delivers the allowed-app list before the window events below are
        // fed in.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("ChildLoggedIn").putStringArrayListExtra("AppsList", new ArrayList<>(Arrays.asList("com.school"))));

        // A window from the game, with time used up, must open RedirectActivity. Its message is
        // the unauthorized-time string formatted with an empty argument.
        lock.onAccessibilityEvent(window("com.game"));
        Intent blocked = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), blocked.getComponent().getClassName());
        assertEquals(String.format(app.getString(R.string.time_finish_unauthorized_msg), ""), blocked.getStringExtra("msg"));
        // The allowed app's window starts nothing.
        lock.onAccessibilityEvent(window("com.school"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushesRestrictUnlockAndShowNewLimits() throws Exception {
        JsonModels.UserDataModel user = signedIn("Sam");
        String id = user.children.get(0).id;
        // The child must be in the local table for column() to find its row.
        insertChildren(user.children);
        FcmMessagingService fcm = Robolectric.setupService(FcmMessagingService.class);
        // A setting "12" push with an unlock time and type marks the child's row restricted and
        // starts DataSyncService. A setting "15" push then clears the row again.
        fcm.onMessageReceived(new RemoteMessage.Builder("fcm").addData("setting", "12").addData("child", id)
                .addData("unlock_at", "2030-01-01T10:00:00.000000Z").addData("type", "2").build());
        assertEquals("true", column(id, "isRestricted"));
        assertEquals(DataSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        fcm.onMessageReceived(new RemoteMessage.Builder("fcm").addData("setting", "15").addData("child", id).build());
        assertEquals("false", column(id, "isRestricted"));
        // The setting "7" dialog is checked while logged in as this child, first in the background
        // and then in the foreground.
        prefs().setIsChildLogin(true);
        prefs().setChildId(id);
        ActivityManager.RunningAppProcessInfo process = app.getSystemService(ActivityManager.class).getRunningAppProcesses().get(0);
        // With the app process marked cached, the same push must start no activity.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        fcm.onMessageReceived(new RemoteMessage.Builder("fcm").addData("setting", "7").addData("user_id", id).addData("msg", "New limits").build());
        assertNull(shadowOf(app).getNextStartedActivity());
        // In the foreground, the push opens CustomDialogActivity, which shows the push's msg as
        // its title.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        fcm.onMessageReceived(new RemoteMessage.Builder("fcm").addData("setting", "7").addData("user_id", id).addData("msg", "New limits").build());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomDialogActivity.class.getName(), dialog.getComponent().getClassName());
        CustomDialogActivity shown = Robolectric.buildActivity(CustomDialogActivity.class, dialog).setup().get();
        assertEquals("New limits", text(shown, R.id.dialog_title));
    }

    @Test
    public void syncSendsUsageAndRebuildsFromServer() throws Exception {
        JsonModels.UserDataModel user = signedIn("Sam");
        String id = user.children.get(0).id;
        prefs().setIsChildLogin(true);
        prefs().setChildId(id);
        // Local usage is 150. The today-usage row holds 120, and a two-minute game session is
        // queued.
        prefs().setLocalChildUsage(150);
        new TodayUsageHelper(app).insertChildTodayUsage(id, "120", "0");
        JsonModels.DeviceUsageModel session = new JsonModels.DeviceUsageModel();
        session.userId = id;
        session.appName = "com.game";
        session.startDate = "2026-01-01T10:00:00Z";
        session.endDate = "2026-01-01T10:02:00Z";
        new ChildDeviceUsageHelper(app).insertDeviceUsage(session);
        // The today-usage insert completes asynchronously, so the test waits until it can be read
        // back.
        await(() -> "120".equals(new TodayUsageHelper(app).getChildUsageOnMainThread(id).localDuration));
        Intent[] result = new Intent[1];
        // Captures the syncCompleted broadcast so the results can be inspected after the sync.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter("syncCompleted"));

        // Starts the sync, then delivers a connectivity change through NetworkReceiver. The check
        // below requires that no service was stopped by then.
        Robolectric.buildService(DataSyncService.class).create().startCommand(0, 1);
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStoppedService());
        await(() -> result[0] != null);
        // A sync not caused by sign-out reports isFromSignOut false; the default is true, so a
        // missing extra fails too.
        assertFalse(result[0].getBooleanExtra("isFromSignOut", true));
        // The server now reports 120 as the child's duration_used, taken from the today-usage row.
        assertEquals("120", new Gson().fromJson(call("GET", "me/?is_child_active=true", user.token, null),
                JsonModels.UserDataModel.class).children.get(0).duration_used);
        assertEquals(120, prefs().getServerSentUsage());
        // Only the usage the server has not counted stays local: 150 - 120 = 30.
        assertEquals(30, prefs().getLocalChildUsage());
        assertFalse(prefs().getIsSyncInProgress());
        // The user row was rebuilt from the server reply, and the today-usage row was reset to
        // "0".
        assertEquals("Sam", column(id, "firstName"));
        assertEquals("0", new TodayUsageHelper(app).getChildUsageOnMainThread(id).localDuration);
    }

    @Test
    public void dateChangeResetsUsageAndLiftsDayRestriction() throws Exception {
        // Child 7 has type "2" and child 8 has type "1". Both are inserted restricted, with an
        // unlock time.
        insertChildren(new ArrayList<>(Arrays.asList(child("7", "2"), child("8", "1"))));
        prefs().setLocalChildUsage(50);
        prefs().setServerSentUsage(30);
        prefs().setIsChildRestricted(true);
        prefs().setIsChildRestrictedType("2");
        new DateChangeReceiver().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        // Both usage counters, 50 local and 30 server-sent, must be back to zero.
        assertEquals(0, prefs().getLocalChildUsage() + prefs().getServerSentUsage());
        assertFalse(prefs().getIsChildRestricted());
        // The receiver hands the table work to DateChangeActionService, which is run here by hand
        // until it stops itself.
        Intent rollover = shadowOf(app).getNextStartedService();
        assertEquals(DateChangeActionService.class.getName(), rollover.getComponent().getClassName());
        DateChangeActionService service = Robolectric.buildService(DateChangeActionService.class, rollover).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        // Only the type "2" child's restriction is lifted; the type "1" child stays restricted.
        assertEquals("false", column("7", "isRestricted"));
        assertEquals("true", column("8", "isRestricted"));
    }

    @Test
    public void restrictAlarmFiresAtUnlockAndLiftsRestriction() throws Exception {
        // The open child has no unlock time and is passed first. Scheduling must cope with it and
        // still set an alarm for kid's unlock time.
        JsonModels.childModel kid = child("7", "2"), open = child("6", "2");
        open.unlock_at = "";
        insertChildren(new ArrayList<>(Arrays.asList(kid)));
        AppUtils.cancelAndSetRestrictAlarm(app, new ArrayList<>(Arrays.asList(open, kid)));
        // The expected trigger time is the unlock string converted to epoch milliseconds by the
        // same TimeUtils calls.
        long unlock = TimeUtils.getMilliseconds(TimeUtils.getDateTime(kid.unlock_at));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == unlock));
        prefs().setIsChildLogin(true);
        prefs().setChildId("7");
        // The logged-in child 7 starts out restricted, so the alarm's effect is visible.
        prefs().setIsChildRestricted(true);
        AlarmService alarm = Robolectric.setupService(AlarmService.class);
        // onHandleWork is called by reflection with the extras the restrict alarm carries. It must
        // clear both the preference and the row's isRestricted column.
        ReflectionHelpers.callInstanceMethod(alarm, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent().putExtra("isFrom", "restrictAlarm").putExtra("id", "7")));
        assertFalse(prefs().getIsChildRestricted());
        assertEquals("false", column("7", "isRestricted"));
    }
}
