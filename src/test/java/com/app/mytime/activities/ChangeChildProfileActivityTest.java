/*
 * Tests ChangeChildProfileActivity in both roles. As parent, it renames the child, picks female,
 * turns on the profile-edit switch and saves through menu item 100, then checks the result code,
 * the childModel that was passed in (which must change in place) and the child record on the
 * server. As child, it only checks that the permission switch row is hidden.
 */
package com.app.mytime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.mytime.ChildTest;
import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeChildProfileActivityTest extends ChildTest {

    /** A parent renames the child and lets them edit the profile: the caller's model and the server change. */
    @Test
    public void parentEditsTheProfile() throws Exception {
        JsonModels.childModel child = parent("Ann");
        ChangeChildProfileActivity activity = open(ChangeChildProfileActivity.class, child, new Intent().putExtra("isparent", true));
        EditText name = activity.findViewById(R.id.child_name);
        // The name field starts filled from the passed model, so the edit below replaces "Ann"
        // rather than typing into an empty field.
        assertEquals("Ann", name.getText().toString());
        name.setText("Annie");
        activity.findViewById(R.id.btn_female).performClick();
        activity.findViewById(R.id.profile_switch).performClick();
        // Menu item 100 is the save action; the activity finishes only after the save completes,
        // so the checks below wait on isFinishing first.
        shadowOf(activity).clickMenuItem(100);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Annie", child.first_name);
        // Tapping btn_female must store gender as the single letter "F" on the model.
        assertEquals("F", child.gender);
        assertTrue(child.is_allow_profile_edit);
        // The server copy is read from the parent's me/ answer, taking the first listed child as
        // Ann's record.
        JsonObject onServer = call("GET", "me/?is_child_active=true", null).getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals("Annie", onServer.get("first_name").getAsString());
        assertTrue(onServer.get("is_allow_profile_edit").getAsBoolean());
    }

    /** The child edits only the profile itself: what the child may do stays the parent's. */
    @Test
    public void childSeesNoPermissions() throws Exception {
        // In the child role only the layout is checked; nothing is saved.
        ChangeChildProfileActivity activity = open(ChangeChildProfileActivity.class, parent("Ben"), new Intent().putExtra("isparent", false));
        assertEquals(View.GONE, activity.findViewById(R.id.switch_layout).getVisibility());
    }
}
