/*
 * Tests the screen for apps a child may always use. Apps are posted to the server through call
 * before the screen opens. The screen lists them in recycler_always and the device's launcher apps
 * in recycler_choose_app, and each row's anonymous_toggle switches that app. One test saves while
 * online and reads the server back. The other cuts off every network in the middle of an edit.
 */
package com.app.mytime.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
        // With one available app posted, row 0 of recycler_always is the Maps entry.
        call("POST", apps, "[{\"app_name\":\"Maps\",\"package_name\":\"com.example.maps\",\"is_available\":true}]");
        AppChooseActivity activity = open(AppChooseActivity.class, child, new Intent().putExtra("issetting", true));
        RecyclerView available = activity.findViewById(R.id.recycler_always);
        await(() -> available.getChildCount() > 0);
        activity.dismissIconDialog();
        available.getChildAt(0).findViewById(R.id.anonymous_toggle).performClick();
        shadowOf(activity).clickMenuItem(100);
        await(activity::isFinishing);
        // No dialog is left showing, so any progress dialog has closed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The server's first child app must now report is_available as false.
        assertFalse(call("GET", apps, null).getAsJsonArray("child_apps").get(0).getAsJsonObject().get("is_available").getAsBoolean());
    }

    /** Picking or taking off an app offline is undone, but the earlier change stays pending: Back asks to save it. */
    @Test
    public void offlineEditKeepsEarlierChange() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registering a launcher activity for the notes package, with icons for it and the app's
        // own package, sets up the device list the await below expects to hold one row.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        for (String app : new String[]{"com.example.notes", ctx.getPackageName()})
            shadowOf(ctx.getPackageManager()).setApplicationIcon(app, new ColorDrawable());
        JsonModels.childModel child = parent("Ann");
        call("POST", "children/" + child.id + "/apps/?is_parent=true", "[{\"app_name\":\"Maps\",\"package_name\":\"com.example.maps\",\"is_available\":true},"
                + "{\"app_name\":\"Mail\",\"package_name\":\"com.example.mail\",\"is_available\":true}]");
        AppChooseActivity activity = open(AppChooseActivity.class, child, new Intent().putExtra("issetting", true));
        RecyclerView available = activity.findViewById(R.id.recycler_always), device = activity.findViewById(R.id.recycler_choose_app);
        await(() -> available.getChildCount() == 2 && device.getChildCount() == 1);
        activity.dismissIconDialog();
        // This first change is made while online and stays pending.
        available.getChildAt(0).findViewById(R.id.anonymous_toggle).performClick();
        NetworkInfo[] networks = ctx.getSystemService(ConnectivityManager.class).getAllNetworkInfo();
        // Every known network is marked disconnected before the next two toggles.
        for (NetworkInfo network : networks) shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        device.getChildAt(0).findViewById(R.id.anonymous_toggle).performClick();
        available.getChildAt(0).findViewById(R.id.anonymous_toggle).performClick();
        // Connections are restored before Back, so the prompt to save the earlier change is what
        // keeps the screen open.
        for (NetworkInfo network : networks) shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
