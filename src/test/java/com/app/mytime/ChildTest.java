package com.app.mytime;


import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.data.AppPreferences;
import com.app.mytime.data.ChildDataHolder;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.services.DataSyncService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** For the child screens' tests: the backend stand-in (one per JVM), a parent signed in on it, waiting for replies. */
public abstract class ChildTest {
    protected final Context ctx = RuntimeEnvironment.getApplication();
    protected String token;

    @Before
    public void reset() throws Exception {
        TestSupport.backend();
        TestSupport.reset();
        ChildDataHolder.getUniqueInstance(ctx).setNull();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Calls the stand-in directly, as another device would. */
    public JsonObject call(String method, String path, String body) throws Exception {
        return JsonParser.parseString(TestSupport.call(method, path, token, body)).getAsJsonObject();
    }

    /** A verified parent, signed in here as the parent, with a child of that name (null: none). */
    public JsonModels.childModel parent(String child) throws Exception {
        String email = "p" + System.nanoTime() + "@example.com";
        token = null;
        JsonObject user = call("POST", "sign-up/", "{\"email\":\"" + email + "\",\"first_name\":\"Pat\",\"last_name\":\"Lee\",\"password\":\"1234\"}");
        token = user.get("token").getAsString();
        call("POST", "verify-otp/", "{\"email\":\"" + email + "\",\"otp\":\"" + TestSupport.backend().lastCode(email) + "\"}");
        AppPreferences prefs = AppPreferences.getPreferenceInstance(ctx);
        prefs.setAuthToken(token);
        prefs.setUserToken(token);
        prefs.setUserId(user.get("id").getAsString());
        prefs.setIsParentLogin(true);
        return child == null ? null : child(call("POST", "children/?is_parent=true", "{\"first_name\":\"" + child + "\"}"));
    }

    public static JsonModels.childModel child(JsonObject json) {
        return new Gson().fromJson(json, JsonModels.childModel.class);
    }

    /** Fills this device's tables from the server, as a sync does, and returns the first child. */
    public JsonModels.childModel sync() throws Exception {
        boolean[] done = new boolean[1];
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter("syncCompleted"));
        Robolectric.buildService(DataSyncService.class).create().startCommand(0, 1);
        await(() -> done[0]);
        return child(call("GET", "me/?is_child_active=true", null).getAsJsonArray("children").get(0).getAsJsonObject());
    }

    /** Starts the screen with the child as the sticky event its callers post. */
    public static <T extends Activity> T open(Class<T> screen, Object sticky, Intent intent) {
        if (sticky != null) EventBus.getDefault().postSticky(sticky);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        TestSupport.await(done);
    }
}
