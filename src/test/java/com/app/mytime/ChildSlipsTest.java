package com.app.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.app.mytime.activities.LocationActivity;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.services.AlarmManagerClass;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Slips mended in the child screens. */
@RunWith(RobolectricTestRunner.class)
public class ChildSlipsTest extends ChildTest {

    /** The restrict alarm's cancel now matches the alarm it set. */
    @Test
    public void restrictAlarmCancels() {
        AlarmManagerClass alarms = new AlarmManagerClass();
        alarms.setOnetimeTimer(ctx, System.currentTimeMillis() + 60000, 7, "restrictAlarm", "5");
        int scheduled = shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
        alarms.CancelAlarm(ctx, 7);
        assertEquals(scheduled - 1, shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    /** The map screen consumes the location it was sent, and leaves the child others posted. */
    @Test
    public void locationScreenTakesItsOwnEvent() {
        EventBus.getDefault().postSticky(new JsonModels.childModel());
        JsonModels.LocationDeviceData data = new JsonModels.LocationDeviceData();
        data.devices = new ArrayList<>();
        open(LocationActivity.class, data, new Intent());
        assertNull(EventBus.getDefault().getStickyEvent(JsonModels.LocationDeviceData.class));
        assertNotNull(EventBus.getDefault().getStickyEvent(JsonModels.childModel.class));
    }
}
