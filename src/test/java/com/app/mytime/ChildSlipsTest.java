/*
 * Two Robolectric checks on child screens, run after ChildTest's reset. One schedules a one-time
 * restrict alarm and cancels it with the same request code 7, expecting one fewer scheduled alarm.
 * The other opens LocationActivity with a sticky location event. It checks that the screen removes
 * only that event, leaving the posted child, and that tapping the map's first child view puts the
 * formatted time at the end of the address text.
 */
package com.app.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mytime.activities.LocationActivity;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.services.AlarmManagerClass;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

/** Slips mended in the child screens. */
@RunWith(RobolectricTestRunner.class)
public class ChildSlipsTest extends ChildTest {

    /** The restrict alarm's cancel now matches the alarm it set. */
    @Test
    public void restrictAlarmCancels() {
        AlarmManagerClass alarms = new AlarmManagerClass();
        alarms.setOnetimeTimer(ctx, System.currentTimeMillis() + 60000, 7, "restrictAlarm", "5");
        // Counted after scheduling, so the cancel must remove exactly the alarm that was just set.
        int scheduled = shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
        alarms.CancelAlarm(ctx, 7);
        assertEquals(scheduled - 1, shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    /** The map screen consumes the location it was sent, leaves the child others posted, and a marker shows its time. */
    @Test
    public void locationScreenTakesItsOwnEvent() {
        // Posted before the screen opens, so the test can check that this child event outlives the
        // screen's start.
        EventBus.getDefault().postSticky(new JsonModels.childModel());
        JsonModels.LocationDeviceData data = new JsonModels.LocationDeviceData();
        JsonModels.Devices device = new JsonModels.Devices();
        device.latitude = "51.5";
        device.longitude = "-0.1";
        // The timestamp has half a second of fraction, while the expected text below has whole
        // seconds only.
        device.time = "2030-01-01T10:00:00.500000Z";
        data.devices = new ArrayList<>(Arrays.asList(device));
        // open() posts the location data as a sticky event, and the screen is expected to remove
        // it once consumed.
        LocationActivity screen = open(LocationActivity.class, data, new Intent());
        assertNull(EventBus.getDefault().getStickyEvent(JsonModels.LocationDeviceData.class));
        assertNotNull(EventBus.getDefault().getStickyEvent(JsonModels.childModel.class));
        // Runs pending main-thread work so the map fragment has built its view before the first
        // child view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0).performClick();
        // The expected time is in the device's default zone, with the fractional seconds dropped.
        String shown = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.parse("2030-01-01T10:00:00Z"));
        assertTrue(((TextView) screen.findViewById(R.id.address)).getText().toString().endsWith(shown));
    }
}
