/*
 * Exercises the responsibility allocation screen in two modes: settings mode, set by the issetting
 * extra, and child set-up. row() idles the main looper before reading a RecyclerView child, so
 * each read sees the adapter changes caused by the previous click. Tests tick rows, answer
 * dialogs, press menu item 100, and then check the server's activities list, the child model or
 * the next started activity.
 */
package com.app.mytime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.ChildTest;
import com.app.mytime.R;
import com.app.mytime.data.ChildDataHolder;
import com.app.mytime.network.dataModels.JsonModels;
import com.google.gson.JsonElement;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts from a parent made through ChildTest, with or without a child.
 */
@RunWith(RobolectricTestRunner.class)
public class AllocateResponsibilityActivityTest extends ChildTest {

    static View row(Activity activity, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt returns null when fewer rows are laid out. The awaits use this both to wait
        // for a row to appear and to wait for one to vanish.
        return ((RecyclerView) activity.findViewById(list)).getChildAt(position);
    }

    static boolean ticked(Activity activity, int tick) {
        // This always reads the first row of recycler_allocate, the only allocated responsibility
        // in these checks.
        return ((CheckBox) row(activity, R.id.recycler_allocate, 0).findViewById(tick)).isChecked();
    }

    /**
     * A parent gives the child a responsibility (any day first, then Monday; the last day stays),
     * adds a behaviour, deletes a responsibility and saves the week on the server.
     */
    @Test
    public void parentGivesResponsibilities() throws Exception {
        JsonModels.childModel child = parent("Ann");
        AllocateResponsibilityActivity activity = open(AllocateResponsibilityActivity.class, child, new Intent().putExtra("issetting", true));
        activity.dismissIconDialog();
        // Row 3 existing means at least four responsibilities have loaded. With none ticked yet,
        // allocate_layout stays hidden.
        await(() -> row(activity, R.id.recycler_activity, 3) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.allocate_layout).getVisibility());
        View beKind = row(activity, R.id.recycler_activity, 0);
        assertEquals("Be kind", ((TextView) beKind.findViewById(R.id.name)).getText().toString());
        // Ticking the responsibility adds it to the allocate list, where any day is ticked first.
        beKind.findViewById(R.id.check_box).performClick();
        assertTrue(ticked(activity, R.id.anyday_tick));
        row(activity, R.id.recycler_allocate, 0).findViewById(R.id.monday_tick).performClick();
        assertTrue(ticked(activity, R.id.monday_tick));
        // Ticking one weekday clears any day.
        assertFalse(ticked(activity, R.id.anyday_tick));
        // Clicking Monday again would leave no day ticked, so the click is refused with a toast
        // and the tick stays.
        row(activity, R.id.recycler_allocate, 0).findViewById(R.id.monday_tick).performClick();
        assertEquals(activity.getString(R.string.one_day_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(ticked(activity, R.id.monday_tick));

        activity.findViewById(R.id.add_behaviour).performClick();
        // answer fills in the dialog that add_behaviour opened.
        BonusRewardActivityTest.answer("Share toys");
        await(() -> row(activity, R.id.recycler_behaviour, 0) != null);
        row(activity, R.id.recycler_activity, 1).findViewById(R.id.delete_view).performClick(); // Brush teeth
        // The confirmation dialog appears after the click is handled, so its positive button is
        // awaited before it is pressed.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Row 3 disappearing means the activity list shrank by one after the delete.
        await(() -> row(activity, R.id.recycler_activity, 3) == null);

        shadowOf(activity).clickMenuItem(100);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        StringBuilder names = new StringBuilder();
        // Each name is followed by ';', so contains matches a name up to its end.
        for (JsonElement item : call("GET", "children/" + child.id + "/activities/?is_parent=true", null).getAsJsonArray("responsibilities"))
            names.append(item.getAsJsonObject().get("name").getAsString()).append(';');
        assertTrue(names.toString(), names.toString().contains("Be kind;") && names.toString().contains("Share toys;"));
    }

    /** Saturday and Sunday ticked, then Sunday unticked: the server and the app keep the responsibility on Saturday alone. */
    @Test
    public void weekdaysChosenComeBackAlone() throws Exception {
        JsonModels.childModel child = parent("Rosa");
        AllocateResponsibilityActivity activity = open(AllocateResponsibilityActivity.class, child, new Intent().putExtra("issetting", true));
        activity.dismissIconDialog();
        await(() -> row(activity, R.id.recycler_activity, 3) != null);
        row(activity, R.id.recycler_activity, 0).findViewById(R.id.check_box).performClick(); // Be kind
        // Sunday is clicked twice, on and then off, which leaves only Saturday ticked.
        for (int tick : new int[]{R.id.saturday_tick, R.id.sunday_tick, R.id.sunday_tick})
            row(activity, R.id.recycler_allocate, 0).findViewById(tick).performClick();
        shadowOf(activity).clickMenuItem(100);
        await(activity::isFinishing);
        StringBuilder days = new StringBuilder();
        // Reading the model passed to open checks the app's copy. Each "Be kind" entry's date
        // yields its weekday, so a single Saturday entry gives "SATURDAY;".
        for (JsonModels.ResponsibilityModel item : child.responsibilities)
            if ("Be kind".equals(item.name)) days.append(LocalDate.parse(item.date).getDayOfWeek()).append(';');
        assertEquals("SATURDAY;", days.toString());
    }

    /** In child set-up Done creates the child from what the steps kept, with the default responsibilities, and completes the set-up. */
    @Test
    public void setUpCreatesTheChild() throws Exception {
        // parent(null) makes no child. The name is placed in ChildDataHolder, where earlier set-up
        // steps would keep it.
        parent(null);
        ChildDataHolder.getUniqueInstance(ctx).setName("Cal");
        AllocateResponsibilityActivity activity = open(AllocateResponsibilityActivity.class, null, new Intent());
        activity.dismissIconDialog();
        await(() -> row(activity, R.id.recycler_allocate, 1) != null);
        shadowOf(activity).clickMenuItem(100);
        Intent[] next = new Intent[1];
        // The lambda stores each round's result, so next[0] holds the intent that ended the wait.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SetUpCompleteActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Cal", next[0].getStringExtra("name"));
        // The new child's id comes from the intent extra. "Do homework" on the server shows the
        // default responsibilities were created with it.
        assertTrue(call("GET", "children/" + next[0].getStringExtra("id") + "/activities/?is_parent=true", null).toString().contains("Do homework"));
    }
}
