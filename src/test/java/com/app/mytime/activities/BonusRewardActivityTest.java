/*
 * Drives BonusRewardActivity under Robolectric against the server that call reaches. One test has
 * a parent add, rename and delete a reward through the screen's dialogs, checking the server's
 * reward list after the rename and after the delete. The other posts a reward directly and checks
 * that the child sees it without edit or add controls. row and answer are the shared steps: row
 * flushes the main looper before reading the list's first row, and answer fills in and confirms
 * the newest alert dialog, so it must come right after the click that opened that dialog.
 */
package com.app.mytime.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.ChildTest;
import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BonusRewardActivityTest extends ChildTest {

    static View row(BonusRewardActivity activity) {
        // Idling the main looper first runs posted work such as adapter updates, so the
        // RecyclerView's rows match the latest list. With an empty list, getChildAt(0) gives null,
        // which the tests use as "no row".
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
    }

    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // Only the positive button click submits the typed text to the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A parent adds a reward, renames it and deletes it, each on the server. */
    @Test
    public void parentKeepsTheRewards() throws Exception {
        JsonModels.childModel child = parent("Ann");
        BonusRewardActivity activity = open(BonusRewardActivity.class, child, new Intent().putExtra("isparent", true));
        // The empty view must show before the first add, so the row awaited next can only be the
        // reward added here.
        await(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.add_reward).performClick();
        answer("Ice cream");
        await(() -> row(activity) != null);
        // The rename goes through the same answer step as the add, because it opens the same kind
        // of text dialog, here reached from the row's edit icon.
        row(activity).findViewById(R.id.edit_icon).performClick();
        answer("Cinema");
        await(() -> ((TextView) row(activity).findViewById(R.id.name)).getText().toString().equals("Cinema"));
        // The rename is also checked on the server: the first reward listed for this child must
        // carry the new name, not only the row on screen.
        assertEquals("Cinema", call("GET", "rewards/?child=" + child.id, null).getAsJsonArray("rewards").get(0).getAsJsonObject().get("reward").getAsString());
        row(activity).findViewById(R.id.delete_view).performClick();
        // The delete confirmation is a custom dialog, so it is found through ShadowDialog by its
        // btn_positive view rather than through an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> row(activity) == null);
        // An empty rewards array for the child shows the delete reached the server, not only the
        // list on screen.
        assertEquals(0, call("GET", "rewards/?child=" + child.id, null).getAsJsonArray("rewards").size());
    }

    /** The child sees the rewards and can change none. */
    @Test
    public void childOnlySeesThem() throws Exception {
        JsonModels.childModel child = parent("Ben");
        // The reward is made straight on the server with is_parent=true, since the child's screen
        // offers no add control to make one.
        call("POST", "rewards/?is_parent=true", "{\"reward\":\"Zoo\",\"child\":\"" + child.id + "\"}");
        BonusRewardActivity activity = open(BonusRewardActivity.class, child, new Intent().putExtra("isparent", false));
        await(() -> row(activity) != null);
        assertEquals("Zoo", ((TextView) row(activity).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, row(activity).findViewById(R.id.edit_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_reward).getVisibility());
    }
}
