/*
 * Checks the child set-up screens and the parent's controls for one child. Naming a child must
 * refuse an empty name with a toast, and a given name must create the child on the server, mark
 * set-up done in AppPreferences and start SetUpCompleteActivity with the name. Then come the
 * completion texts, picking a bonus time in settings mode, EventBus unregistration across a
 * recreate, and which ParentSettingsActivity rows open screens and which offer the gold upgrade.
 */
package com.app.mytime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.mytime.ChildTest;
import com.app.mytime.R;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a child (J8), the bonus time (J10) and the parent's controls for one child (J14). */
@RunWith(RobolectricTestRunner.class)
public class ChildSetUpTest extends ChildTest {

    /** A name is needed; then the child is created with the defaults, stored here, and the set-up completes. */
    @Test
    public void namedChildIsCreated() throws Exception {
        // Only the parent's session is needed; the child comes from the screen, so no name is
        // passed and the returned model is not used.
        parent(null);
        SetChildNameActivity activity = open(SetChildNameActivity.class, null, new Intent());
        shadowOf(activity).clickMenuItem(100);
        // Saving with an empty name must only show the child_empty toast.
        assertEquals(activity.getString(R.string.child_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.child_name)).setText("Ben");
        shadowOf(activity).clickMenuItem(100);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one array slot keeps the
        // intent found inside the await lambda for the checks that follow.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SetUpCompleteActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Ben", next[0].getStringExtra("name"));
        // The set-up flag is stored on the device, so it is read from AppPreferences with the
        // test's context rather than from the server.
        assertTrue(AppPreferences.getPreferenceInstance(ctx).getIsChildSetup());
        JsonObject child = call("GET", "me/?is_child_active=true", null).getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals("Ben", child.get("first_name").getAsString());
        // Seven allowance entries, one for each day of the week, show the child was created with a
        // full default week.
        assertEquals(7, child.getAsJsonArray("daily_allowance").size());
    }

    /** The set-up-complete screen gives the child's name with one possessive. */
    @Test
    public void setUpCompleteNamesRosaOnce() throws Exception {
        parent(null);
        SetUpCompleteActivity activity = open(SetUpCompleteActivity.class, null, new Intent().putExtra("name", "Rosa"));
        // The name comes only from the intent's "name" extra; the exact text checks that "'s" is
        // added once, not twice.
        assertEquals("Rosa's profile is set up!", ((TextView) activity.findViewById(R.id.complete_msg)).getText().toString());
        assertEquals("Rosa's PIN is 0000 until it is changed.", ((TextView) activity.findViewById(R.id.default_msg)).getText().toString());
    }

    /** In settings the picked bonus goes to the server and into the child's model. */
    @Test
    public void bonusChangedInSettings() throws Exception {
        JsonModels.childModel child = parent("Ann");
        SetUpChildBonusActivity activity = open(SetUpChildBonusActivity.class, child, new Intent().putExtra("issetting", true));
        activity.dismissIconDialog();
        // With issetting true the set-up page indicator is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.page_indicate_layout).getVisibility());
        activity.findViewById(R.id.bonus_time_text).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime(0, 10) is 0 hours and 10 minutes, which the label shows as "0:10" and which
        // is stored as seconds.
        dialog.updateTime(0, 10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0:10", ((TextView) activity.findViewById(R.id.bonus_time_text)).getText().toString());
        // Menu item 100 saves; the finish waited on next marks the end of that save.
        shadowOf(activity).clickMenuItem(100);
        await(activity::isFinishing);
        // The passed-in model and the server hold the same seconds string: 10 × 60 = 600.
        assertEquals("600", child.child_bonus);
        assertEquals("600", call("GET", "me/?is_child_active=true", null).getAsJsonArray("children").get(0).getAsJsonObject().get("child_bonus").getAsString());
    }

    /** Turned in settings after taking its child, the bonus screen gets no child again but leaves the event bus when it closes. */
    @Test
    public void turnedBonusScreenLeavesTheBus() throws Exception {
        // The child is posted as a sticky event before the screen exists, so the screen can take
        // it from the bus when it registers.
        EventBus.getDefault().postSticky(parent("Ann"));
        ActivityController<SetUpChildBonusActivity> screen = Robolectric.buildActivity(SetUpChildBonusActivity.class, new Intent().putExtra("issetting", true));
        // recreate replaces the activity with a new instance; the chain then drives that new
        // instance through to destroy, so screen.get() below returns the recreated one.
        screen.setup().recreate().pause().stop().destroy();
        // A screen left registered after destroy would stay reachable from the default bus and
        // keep receiving later events.
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    /** The allowance row opens the week editor for the child (511); responsibilities stay gold, so an unpaid parent gets the store offer. */
    @Test
    public void parentSettingsRows() throws Exception {
        ParentSettingsActivity activity = open(ParentSettingsActivity.class, parent("Ann"), new Intent());
        activity.findViewById(R.id.responsibilty).performClick();
        // A null next intent proves the responsibilities tap opened no screen; the dialog text
        // checked next shows the gold offer was given instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.gold_feature_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        activity.findViewById(R.id.usage).performClick();
        // The allowance editor is started for a result, so the result variant is read to check its
        // request code (511) along with the issetting extra.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetUpDeviceAllowanceActivity.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBooleanExtra("issetting", false));
        assertEquals(511, next.requestCode);
    }
}
