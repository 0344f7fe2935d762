/*
 * Tests the week allowance editor in both of its uses. In set-up (no child, anotherChild set), the
 * test checks that picked times show at once, that an end before the start is refused with a
 * toast, that the maximum follows the daily value, and that the gold-only maximum offers no
 * picker. It also checks that Done stores the week in ChildDataHolder and moves on. In settings,
 * Done must send the change, set RESULT_OK and update the child's model from the server's answer.
 * cell and pick reach a row of the list by its position and a view in that row by its id.
 */
package com.app.mytime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.ChildTest;
import com.app.mytime.R;
import com.app.mytime.data.ChildDataHolder;
import com.app.mytime.network.dataModels.JsonModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SetUpDeviceAllowanceActivityTest extends ChildTest {

    static TextView cell(Activity activity, int row, int id) {
        // Idling first runs pending binds, so the row at that position exists; a row that is not
        // laid out would make getChildAt return null and the lookup throw.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(id);
    }

    /** Picks a time for the cell and returns what the cell then shows. */
    static String pick(Activity activity, int row, int id, int hour, int minute) {
        cell(activity, row, id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is a 24-hour value: (9, 30) shows as 9:30am, and (7, 0) is 7:00am, not pm.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cell is looked up again after the dialog closes, rather than reusing the view
        // clicked above.
        return cell(activity, row, id).getText().toString();
    }

    /** Set-up: picks show as pending values, the window and the maximum rules hold, Done moves on. */
    @Test
    public void weekInSetUp() {
        SetUpDeviceAllowanceActivity activity = Robolectric.buildActivity(SetUpDeviceAllowanceActivity.class,
                new Intent().putExtra("anotherChild", true)).setup().get();
        activity.dismissIconDialog(); // the first-visit help
        // Row 0 is Monday, and the rows go on day by day, so row 4 below is Friday.
        assertEquals("Monday", cell(activity, 0, R.id.text_day).getText().toString());
        assertEquals("8:00am", cell(activity, 0, R.id.text_start_time).getText().toString());
        assertEquals("9:30am", pick(activity, 0, R.id.text_start_time, 9, 30));
        // 7:00am ends before the 9:30am start picked just above, so the pick is refused and the
        // end keeps its 8:00pm.
        assertEquals("8:00pm", pick(activity, 0, R.id.text_end_time, 7, 0));
        assertEquals(activity.getString(R.string.start_before_end), ShadowToast.getTextOfLatestToast());
        // After the daily allowance is picked as 3:00, the maximum cell must show 3:00 too, so the
        // maximum is never below the daily value.
        assertEquals("3:00", pick(activity, 0, R.id.text_daily_allowance, 3, 0));
        assertEquals("3:00", cell(activity, 0, R.id.text_max_allowance).getText().toString());
        // The maximum is gold only: not gold, the tap offers the store instead of a picker.
        cell(activity, 0, R.id.text_max_allowance).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);

        // Done (menu item 100) in set-up mode starts AllocateResponsibilityActivity and passes the
        // anotherChild flag on.
        shadowOf(activity).clickMenuItem(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllocateResponsibilityActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("anotherChild", false));
        ArrayList<JsonModels.DailyTimeLogModel> week = ChildDataHolder.getUniqueInstance(activity).mDeviceUsageList;
        // Times are kept as timestamps, so the 9:30 pick shows up as T09:30 inside start_time.
        assertTrue(week.get(0).start_time.contains("T09:30"));
        // Allowances are kept as seconds: 3:00 is 3 × 3600 = 10800, and Tuesday's untouched 1:30
        // is 5400.
        assertEquals("10800", week.get(0).max_daily_allowance);
        assertEquals("5400", week.get(1).daily_allowance);
    }

    /** Settings: Done sends the changed day, and the child's own model takes the week the server answers. */
    @Test
    public void weekInSettings() throws Exception {
        JsonModels.childModel child = parent("Ann");
        SetUpDeviceAllowanceActivity activity = open(SetUpDeviceAllowanceActivity.class, child, new Intent().putExtra("issetting", true));
        activity.dismissIconDialog();
        // Row 4 is Friday; 1:45 becomes 105 × 60 = 6300 seconds.
        assertEquals("1:45", pick(activity, 4, R.id.text_daily_allowance, 1, 45));
        shadowOf(activity).clickMenuItem(100);
        // The activity finishes only once the save is done, so the model is read after isFinishing
        // turns true.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        for (JsonModels.DailyTimeLogModel day : child.daily_allowance)
            assertEquals(day.day == 4 ? "6300" : day.day < 5 ? "5400" : "10800", day.daily_allowance);
    }

    /** A day left unset ("--") whose pending values came back empty shows "--". */
    @Test
    public void unsetDayShowsDashes() throws Exception {
        JsonModels.childModel child = parent("Ann");
        // Monday's start time and daily allowance are both set to "--" on the model before the
        // screen opens, the way an unset day is marked.
        child.daily_allowance.get(0).start_time = child.daily_allowance.get(0).daily_allowance = "--";
        SetUpDeviceAllowanceActivity activity = open(SetUpDeviceAllowanceActivity.class, child, new Intent().putExtra("issetting", true));
        assertEquals("--", cell(activity, 0, R.id.text_start_time).getText().toString());
        assertEquals("--", cell(activity, 0, R.id.text_daily_allowance).getText().toString());
    }
}
