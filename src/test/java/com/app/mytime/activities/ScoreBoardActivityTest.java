/*
 * Runs a whole scoreboard week for one child. The test looks up the "Be kind" activity on the
 * server, assigns it for Monday and Tuesday of this week, records the child's done answer for
 * Monday, and stores the resulting entries in the local ChildResponsibilityHelper database. It
 * then opens ScoreBoardActivity, enters edit mode, ticks Tuesday, saves, finalizes the week and
 * confirms the summary. Finally it checks on the server that every entry is finalized and that
 * both carry the parent's done status. thisWeekRow finds the first row of the page at position 1,
 * which the test treats as this week.
 */
package com.app.mytime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.ChildTest;
import com.app.mytime.Database.ChildResponsibilityHelper;
import com.app.mytime.R;
import com.app.mytime.fragments.ScoreBoardWeekFragment;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScoreBoardActivityTest extends ChildTest {

    static View thisWeekRow(ScoreBoardActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only fragments already added to the manager are searched; while the week page does not
        // exist yet, null comes back and the callers retry through await.
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof ScoreBoardWeekFragment && ((ScoreBoardWeekFragment) page).getPosition() == 1)
                return ((RecyclerView) page.getView().findViewById(R.id.recycler_weekly_activities)).getChildAt(0);
        return null;
    }

    /**
     * "Be kind" on Monday and Tuesday this week, done on Monday by the child's word: the parent marks Tuesday in edit
     * mode and saves, then finalizes the week taking the child's answers for the rest.
     */
    @Test
    public void parentMarksAndFinalizesTheWeek() throws Exception {
        JsonModels.childModel child = parent("Ann");
        String beKind = null;
        // Assignments name the activity by id, so the id of the one called "Be kind" is looked up;
        // beKind stays null if no activity has that name.
        for (JsonElement item : call("GET", "activities/?is_parent=true", null).getAsJsonArray("responsibilities"))
            if (item.getAsJsonObject().get("name").getAsString().equals("Be kind")) beKind = item.getAsJsonObject().get("id").getAsString();
        // One path serves the POST, PUT and GET below, so all three address this child's entries
        // with the same query flags.
        String path = "children/" + child.id + "/activities/?is_parent=true&past=true&mode=false";
        // given holds the JSON shared by both entries; each entry then ends with its own date and
        // a closing brace.
        String monday = TimeUtils.getCurrentWeekStartDate(), given = "{\"any_day\":false,\"activity\":\"" + beKind + "\",\"date\":\"";
        // LocalDate.parse(monday).plusDays(1) gives the Tuesday, so the two entries cover this
        // week's Monday and Tuesday.
        JsonObject week = call("POST", path, "{\"responsibilities\":[" + given + monday + "\"}," + given + LocalDate.parse(monday).plusDays(1) + "\"}]}");
        // Only the Monday entry gets child_status "2" (done). week is replaced by the PUT's
        // answer, and the model below is built from that answer.
        for (JsonElement item : week.getAsJsonArray("responsibilities"))
            if (item.getAsJsonObject().get("date").getAsString().equals(monday))
                week = call("PUT", path, "{\"responsibilities\":[{\"id\":\"" + item.getAsJsonObject().get("id").getAsString() + "\",\"child_status\":\"2\"}]}");
        // The server's entries are copied onto the model so that the local store matches the
        // server before the screen reads it.
        child.responsibilities = new Gson().fromJson(week, JsonModels.ResponsibilitiesData.class).responsibilities;
        ArrayList<JsonModels.childModel> children = new ArrayList<>();
        children.add(child);
        boolean[] stored = new boolean[1];
        ChildResponsibilityHelper helper = new ChildResponsibilityHelper(ctx);
        // The listener sets the flag once the insert reports it is complete; awaiting the flag
        // keeps the screen from opening before the rows are stored.
        helper.setOnDataCompleteListener((which, value) -> stored[0] = true);
        helper.insertAllChildResponsibility(children);
        await(() -> stored[0]);

        ScoreBoardActivity activity = open(ScoreBoardActivity.class, child, new Intent());
        activity.dismissIconDialog();
        await(() -> thisWeekRow(activity) != null);
        // Position 1 is expected to be the this_week page, which the title confirms before the row
        // is used.
        assertEquals(activity.getString(R.string.this_week), ((TextView) activity.findViewById(R.id.week_title)).getText().toString());
        assertEquals("Be kind", ((TextView) thisWeekRow(activity).findViewById(R.id.text_activity_name)).getText().toString());

        // The first click on menu item 100 switches the rows into edit mode, which the following
        // await detects through the Tuesday tick becoming enabled.
        shadowOf(activity).clickMenuItem(100);
        await(() -> thisWeekRow(activity) != null && thisWeekRow(activity).findViewById(R.id.tuesday_tick).isEnabled());
        thisWeekRow(activity).findViewById(R.id.tuesday_tick).performClick();
        // The second click on the same item saves the ticks and leaves edit mode, so the Tuesday
        // tick is disabled again.
        shadowOf(activity).clickMenuItem(100);
        await(() -> thisWeekRow(activity) != null && !thisWeekRow(activity).findViewById(R.id.tuesday_tick).isEnabled());

        View finalize = activity.findViewById(R.id.btn_finalize);
        // The finalize button must already be visible, since the week has entries that are not yet
        // finalized.
        assertEquals(View.VISIBLE, finalize.getVisibility());
        finalize.performClick();
        // Confirming this custom dialog starts the finalize. The summary alert appears only after
        // that, so the await below matches it by its finalize_title rather than taking any latest
        // alert.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.finalize_title).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The week_finalized toast marks the end of the finalize, so the server can then be read.
        await(() -> activity.getString(R.string.week_finalized).equals(ShadowToast.getTextOfLatestToast()));

        int done = 0;
        for (JsonElement item : call("GET", path, null).getAsJsonArray("responsibilities")) {
            JsonObject entry = item.getAsJsonObject();
            assertTrue(entry.get("is_finalized").getAsBoolean());
            if (entry.get("parent_status").getAsString().equals("2")) done++;
        }
        // Two done entries: Tuesday as ticked by the parent, and Monday taking the child's done
        // answer when the week was finalized.
        assertEquals(2, done);
    }
}
