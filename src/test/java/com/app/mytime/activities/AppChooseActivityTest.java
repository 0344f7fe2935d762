package com.app.mytime.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.ChildTest;
import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Always-available apps (J15). */
@RunWith(RobolectricTestRunner.class)
public class AppChooseActivityTest extends ChildTest {

    /** An always-available app taken off is saved on the server, the progress ends and the screen closes. */
    @Test
    public void appTakenOffIsSaved() throws Exception {
        JsonModels.childModel child = parent("Ann");
        String apps = "children/" + child.id + "/apps/?is_parent=true";
        call("POST", apps, "[{\"app_name\":\"Maps\",\"package_name\":\"com.example.maps\",\"is_available\":true}]");
        AppChooseActivity activity = open(AppChooseActivity.class, child, new Intent().putExtra("issetting", true));
        RecyclerView available = activity.findViewById(R.id.recycler_always);
        await(() -> available.getChildCount() > 0);
        activity.dismissIconDialog();
        available.getChildAt(0).findViewById(R.id.anonymous_toggle).performClick();
        shadowOf(activity).clickMenuItem(100);
        await(activity::isFinishing);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(call("GET", apps, null).getAsJsonArray("child_apps").get(0).getAsJsonObject().get("is_available").getAsBoolean());
    }
}
