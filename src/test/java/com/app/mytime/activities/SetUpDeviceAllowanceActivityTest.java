package com.app.mytime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.R;
import com.app.mytime.data.ChildDataHolder;
import com.app.mytime.network.dataModels.JsonModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SetUpDeviceAllowanceActivityTest {

    static String pick(View cell, int hour, int minute) {
        cell.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ((TextView) cell).getText().toString();
    }

    /** Set-up: picks show as pending values, the window and the maximum rules hold, Done moves on. */
    @Test
    public void weekInSetUp() {
        ChildDataHolder.getUniqueInstance(RuntimeEnvironment.getApplication()).setNull();
        SetUpDeviceAllowanceActivity activity = Robolectric.buildActivity(SetUpDeviceAllowanceActivity.class,
                new Intent().putExtra("anotherChild", true)).setup().get();
        View monday = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("8:00am", ((TextView) monday.findViewById(R.id.text_start_time)).getText().toString());
        assertEquals("9:30am", pick(monday.findViewById(R.id.text_start_time), 9, 30));
        assertEquals("8:00pm", pick(monday.findViewById(R.id.text_end_time), 7, 0));
        assertEquals(activity.getString(R.string.start_before_end), ShadowToast.getTextOfLatestToast());
        assertEquals("3:00", pick(monday.findViewById(R.id.text_daily_allowance), 3, 0));
        assertEquals("3:00", ((TextView) monday.findViewById(R.id.text_max_allowance)).getText().toString());
        // The maximum is gold only: not gold, the tap offers the store instead of a picker.
        monday.findViewById(R.id.text_max_allowance).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);

        shadowOf(activity).clickMenuItem(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllocateResponsibilityActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("anotherChild", false));
        ArrayList<JsonModels.DailyTimeLogModel> week = ChildDataHolder.getUniqueInstance(activity).mDeviceUsageList;
        assertTrue(week.get(0).start_time.contains("T09:30"));
        assertEquals("10800", week.get(0).max_daily_allowance);
        assertEquals("5400", week.get(1).daily_allowance);
    }
}
