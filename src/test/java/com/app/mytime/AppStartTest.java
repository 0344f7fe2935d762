/*
 * Checks the state MyTimeApplication leaves once Robolectric has created it as the app's
 * Application, and the SettingHelper database round trip. Each test starts with TestSupport's
 * backend started and reset.
 */
package com.app.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.app.mytime.Database.SettingHelper;
import com.app.mytime.TestSupport.Reply;
import com.app.mytime.app.MyTimeApplication;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The build: the application starts as Android starts it, and the local database works. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.reset();
    }

    @Test
    public void applicationStartsImageLoaderRequestQueueAndWeeklyAlarms() throws Exception {
        assertTrue(app instanceof MyTimeApplication);
        assertSame(app, MyTimeApplication.getApp());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(AppPreferences.getPreferenceInstance(app).getIsSundayAlarmEnable());
        // Exactly two alarms are scheduled at start, alongside the Sunday alarm flag checked
        // above.
        assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        Reply<Empty> version = new Reply<>();
        // A version check with this build's version name must come back successful against the
        // backend.
        RequestApi.getInstance().checkCurrentVersionRequest(AppUtils.getVersionName(app), app, version);
        version.ok();
    }

    @Test
    public void settingsAreWrittenAndReadThroughTheAppDatabase() {
        SettingHelper settings = new SettingHelper(app);
        // One setting of type 10, stored as off, for user 1.
        settings.insertUserSetting("1", new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "{id:'9',name:'Gold version',status:false,setting_id:'10'}", JsonModels.SettingModel.class))));
        assertFalse(settings.getUserSettingOfType("1", "10"));
        assertTrue("a missing setting counts as on", settings.getUserSettingOfType("1", "4"));
        // updateStatus takes the row id looked up for user and type, not the type itself.
        settings.updateStatus(settings.getUserSettingIdValue("1", "10"), true);
        assertTrue(settings.getUserSettingOfType("1", "10"));
        // The id lookup gives null for a user who has no rows.
        assertNull(settings.getUserSettingIdValue("2", "10"));
    }
}
