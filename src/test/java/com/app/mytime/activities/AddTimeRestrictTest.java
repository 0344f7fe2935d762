/*
 * Drives the add-time and restrict-usage screens against the backend server. child() writes
 * today's allowance window and an optional restriction on the server, then syncs. ready() waits
 * for the screen to load, and pick() enters a time through the picker and confirms it. Each test
 * then checks one outcome: the latest toast, the latest dialog, the restriction the server
 * reports, or the alarms Robolectric records. Order matters: the child must exist on the server
 * before the screen opens, and ready must run before pick.
 */
package com.app.mytime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.mytime.ChildTest;
import com.app.mytime.Database.DatabaseHelper;
import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Adding time today (J11) and restricting now (J12): the rules on the picked time. */
@RunWith(RobolectricTestRunner.class)
public class AddTimeRestrictTest extends ChildTest {

    /** A child whose window today runs from start to end (HH:mm), restricted as given ("" not), on this device. */
    JsonModels.childModel child(String start, String end, String restrict) throws Exception {
        JsonModels.childModel child = parent("Ann");
        String today = TimeUtils.getTodayDate(), path = "children/" + child.id;
        // The allowance day is Calendar's DAY_OF_WEEK mapped by AppUtils.getDayNumber. Start and
        // end are today's date joined to the given HH:mm, so start "00:00" becomes today's date
        // followed by "T00:00:00.000000Z".
        call("PUT", path + "/daily_allowances/?past=true&is_parent=true", "{\"daily_allowance\":[{\"day\":"
                + AppUtils.getDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) + ",\"start_time\":\"" + today + "T" + start
                + ":00.000000Z\",\"end_time\":\"" + today + "T" + end + ":00.000000Z\"}]}");
        // An empty restrict string skips this call, leaving the child unrestricted; otherwise the
        // string is posted as the JSON body.
        if (!restrict.isEmpty()) call("POST", path + "/restrict_usage/?is_parent=true", restrict);
        // sync is called only after both server writes have been made.
        return sync();
    }

    static <T extends Activity> T ready(T activity) throws InterruptedException {
        // A visible card_view is the sign the screen has loaded. The cast means any activity
        // passed here must extend BaseActivity.
        await(() -> activity.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);
        ((BaseActivity) activity).dismissIconDialog();
        return activity;
    }

    /**
     * The steps must run in this order. The picker must be the latest dialog when it is read, and
     * the positive button commits the time before confirm_btn submits it.
     */
    static void pick(Activity activity, int hour, int minute) {
        activity.findViewById(R.id.duration_text).performClick();
        // The cast fails if something other than a TimePickerDialog is the latest dialog after the
        // click.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.confirm_btn).performClick();
    }

    /**
     * This reads whichever dialog was shown last, so call it right after the action that should
     * show the expected dialog.
     */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    /** Added time must end by 23:59; outside today's window the parent is asked first. */
    @Test
    public void addTimeFitsTheDayAndWindow() throws Exception {
        // A window of 00:00 to 00:01 leaves almost any picked time outside it.
        AddTimeActivity activity = ready(open(AddTimeActivity.class, child("00:00", "00:01", ""), new Intent()));
        pick(activity, 23, 59);
        assertEquals(activity.getString(R.string.available_time_error), ShadowToast.getTextOfLatestToast());
        // A one-minute pick passes the end-of-day check but still falls outside the one-minute
        // window. The parent is therefore asked in a dialog that names the child.
        pick(activity, 0, 1);
        assertEquals(activity.getString(R.string.outside_window_msg, "Ann"), dialogText());
    }

    /** Turned after taking its child, the screen gets no child again but leaves the event bus when it closes. */
    @Test
    public void turnedScreenLeavesTheBus() throws Exception {
        // Posting the child as a sticky event before the activity is built lets the screen take it
        // from the bus on setup, with no intent extra.
        EventBus.getDefault().postSticky(parent("Ann"));
        ActivityController<AddTimeActivity> screen = Robolectric.buildActivity(AddTimeActivity.class).setup();
        ready(screen.get());
        // recreate turns the screen. The pause, stop and destroy then act on the new instance,
        // which screen.get() now returns, so the assertion checks that instance.
        screen.recreate().pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    /** A child restricted until unlocked gets no time. */
    @Test
    public void noTimeUntilUnlocked() throws Exception {
        // Type 1 restricts until unlocked. The window covers the whole day, so the window check
        // cannot be what rejects the pick.
        AddTimeActivity activity = ready(open(AddTimeActivity.class, child("00:00", "23:59", "{\"type\":\"1\"}"), new Intent()));
        pick(activity, 0, 1);
        assertEquals(activity.getString(R.string.add_time_until_error), ShadowToast.getTextOfLatestToast());
    }

    /** Restricted until a time, the parent is asked before the time is added. */
    @Test
    public void askedWhenRestrictedUntilATime() throws Exception {
        Calendar soon = Calendar.getInstance();
        // An unlock_at two minutes ahead keeps the restriction in the future while the test runs.
        soon.add(Calendar.MINUTE, 2);
        AddTimeActivity activity = ready(open(AddTimeActivity.class, child("00:00", "23:59", "{\"type\":\"2\",\"unlock_at\":\""
                + TimeUtils.getLocalTimeString(soon.getTime()) + "\"}"), new Intent()));
        // Clearing earlier dialogs ensures the dialog found afterwards can only come from this
        // pick.
        ShadowDialog.reset();
        pick(activity, 0, 1);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
    }

    /** Waits until the server holds the child restricted with this type. */
    void awaitType(String type) throws InterruptedException {
        await(() -> {
            try {
                // Only the first child of me/ is read, so this assumes the test created exactly
                // one child. Any failure during the call counts as not yet, and await keeps
                // polling until it times out.
                JsonObject c = call("GET", "me/?is_child_active=true", null).getAsJsonArray("children").get(0).getAsJsonObject();
                return c.get("is_usage_restricted").getAsBoolean() && c.get("type").getAsString().equals(type);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The unlock time must be later than now; one inside today's window restricts the child until then, with an alarm that goes when restricted until unlocked. */
    @Test
    public void restrictUntilATimeInTheWindow() throws Exception {
        // A whole-day window puts both picked times inside it.
        JsonModels.childModel child = child("00:00", "23:59", "");
        RestrictUsageActivity activity = ready(open(RestrictUsageActivity.class, child, new Intent()));
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, -2);
        pick(activity, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        assertEquals(activity.getString(R.string.restrict_time_higher), ShadowToast.getTextOfLatestToast());
        // Adding 4 to the earlier minus 2 gives two minutes after the starting time, which is
        // later than now and should be accepted.
        time.add(Calendar.MINUTE, 4);
        pick(activity, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        awaitType("2");
        // Alarms are compared to the exact millisecond, but the picker sets only hours and
        // minutes. If the test starts at 10:15:37, the pick is 10:17 and the compared time is
        // 10:17:00.000.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        await(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == time.getTimeInMillis()));
        // Ticking check_box and confirming again switches the restriction to type 1. The alarm at
        // the unlock time must then disappear.
        activity.findViewById(R.id.check_box).performClick();
        activity.findViewById(R.id.confirm_btn).performClick();
        awaitType("1");
        await(() -> alarms.getScheduledAlarms().stream().noneMatch(a -> a.getTriggerAtMs() == time.getTimeInMillis()));
    }

    /** With no allowance for today, the picked unlock time is sent as it is. */
    @Test
    public void restrictWithNoWindowToday() throws Exception {
        JsonModels.childModel child = child("00:00", "23:59", "");
        // Deleting this child's rows from deviceAllowanceTable removes today's window on the
        // device only; the server still holds it. closeDataBase releases the helper before the
        // screen opens.
        DatabaseHelper.getInstance(ctx).openDataBase().delete("deviceAllowanceTable", "childId=?", new String[]{child.id});
        DatabaseHelper.getInstance(ctx).closeDataBase();
        RestrictUsageActivity activity = ready(open(RestrictUsageActivity.class, child, new Intent()));
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, 2);
        pick(activity, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        awaitType("2");
    }
}
