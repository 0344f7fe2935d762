/*
 * Drives the parent-account screens under Robolectric against the test backend, one screen at a
 * time. Each test builds an activity, clicks its views, then takes the intent it started from the
 * shadow and builds the next screen from it. Child screens' results are handed back by hand
 * through receiveResult, because separately built activities are not linked. signedIn creates a
 * verified parent on the backend and copies its token, ids, email and subscriptions into
 * AppPreferences; most tests then post that user as a sticky event on the default EventBus for the
 * screens to read. setUp calls TestSupport.reset and drops both bus singletons before each test.
 */
package com.app.mytime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.SettingHelper;
import com.app.mytime.activities.*;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.services.DataSyncService;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static com.app.mytime.TestSupport.await;
import static com.app.mytime.TestSupport.awaitNext;
import static com.app.mytime.TestSupport.call;

/** Parent account, settings, store and help (jobs J20-J28), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Robolectric's application context, used where a test opens the settings database directly.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.reset();
        // Screens of earlier tests stay subscribed to the default bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Nulling the singleton makes the next getInstance build a fresh LocalBroadcastManager, so
        // receivers registered by earlier screens are dropped too.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * The preference store shared by the tests and the screens; it is fetched on each call rather
     * than kept in a field.
     */
    static AppPreferences prefs() {
        return AppPreferences.getPreferenceInstance(RuntimeEnvironment.getApplication());
    }

    /** A verified parent (PIN 1234) with the given children, signed in on this device. */
    static JsonModels.UserDataModel signedIn(String... children) throws Exception {
        // nanoTime makes the address unique per call, so repeated sign-ups on the shared backend
        // do not collide.
        String email = "p" + System.nanoTime() + "@example.com";
        // Sign-up answers with a token that is only used here to verify the email and add
        // children; the PIN 1234 is sent as the password.
        String token = new Gson().fromJson(call("POST", "sign-up/", null, "{\"email\":\"" + email
                + "\",\"first_name\":\"Pat\",\"last_name\":\"Lee\",\"password\":\"1234\"}"), JsonModels.UserDataModel.class).token;
        // The verification code is the one the backend last issued for this address, so no mail
        // has to be read.
        call("POST", "verify-otp/", token, "{\"email\":\"" + email + "\",\"otp\":\"" + TestSupport.backend().lastCode(email) + "\"}");
        // Each name becomes one child created as the parent; with no names the account has no
        // children.
        for (String child : children)
            call("POST", "children/?is_parent=true", token, "{\"first_name\":\"" + child + "\"}");
        // A separate sign-in with a device name yields the token and ids the app stores; that
        // device name is the one the rename test later expects in the list.
        JsonModels.UserDataModel user = new Gson().fromJson(call("POST", "sign-in/?is_child_active=true", null,
                "{\"email\":\"" + email + "\",\"password\":\"1234\",\"device_name\":\"Pixel\"}"), JsonModels.UserDataModel.class);
        // The same sign-in token fills both the auth token and the user token.
        prefs().setAuthToken(user.token);
        prefs().setUserToken(user.token);
        prefs().setUserId(user.id);
        prefs().setMAUId(user.mau_user_id);
        prefs().setParentEmail(user.email, user.first_name, user.last_name);
        // Stores the subscriptions the sign-in returned, so gold checks in the screens see this
        // account's subscription state.
        BaseActivity.saveSubscriptionDetail(RuntimeEnvironment.getApplication(), user.subscriptions);
        return user;
    }

    /**
     * Clicks a button inside whichever dialog was shown last, so the caller must have just opened
     * that dialog.
     */
    static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Depth-first search for the first EditText: returns view itself if it is one, otherwise the
     * first hit among its children in order, or null when there is none or view is not a
     * ViewGroup.
     */
    static EditText edit(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (edit(((ViewGroup) view).getChildAt(i)) != null)
                return edit(((ViewGroup) view).getChildAt(i));
        return null;
    }

    /**
     * Reads a TextView's text by id; another view type throws ClassCastException and an absent id
     * throws NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidParentKeepsGoldOffAndStoreBuysNothing() throws Exception {
        // The user is posted sticky before the screen is built, so it is already there when the
        // screen registers on the bus.
        EventBus.getDefault().postSticky(signedIn());
        prefs().setIsParentLogin(true);
        GlobalSettingsActivity menu = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        SwitchCompat gold = menu.findViewById(R.id.gold_slider);
        // The trial state is read first, so the check holds whether the switch starts on or off.
        boolean trialGold = gold.isChecked();
        gold.performClick();
        // For an unpaid parent the click must not change the switch; a prompt appears instead.
        assertEquals(trialGold, gold.isChecked());
        // Accepting the prompt is what opens the store.
        clickDialog(R.id.btn_positive);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), store.getComponent().getClassName());
        SubscriptionActivity shop = Robolectric.buildActivity(SubscriptionActivity.class, store).setup().get();
        // Products load asynchronously, so the test waits for their container to show before
        // picking the monthly plan.
        await(() -> shop.findViewById(R.id.product_container).getVisibility() == View.VISIBLE);
        shop.findViewById(R.id.main_month_radio_btn).performClick();
        shop.findViewById(R.id.payment).performClick();
        // Runs everything the payment click posted to the main looper, so the asserts see its
        // outcome: still unpaid and the store still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getIsPaidSubscription());
        assertFalse(shop.isFinishing());
    }

    /** The store shows the end date the server sent, its six-digit fraction read as microseconds. */
    @Test
    public void storeShowsEndDate() throws Exception {
        // The pattern writes a literal six-digit fraction, so the string has the server's shape
        // while the time itself is in whole minutes.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.999999Z'", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The calendar is built in the default zone and the string is written in UTC, as the
        // server sends it.
        String end = utc.format(new java.util.GregorianCalendar(2030, 0, 1, 23, 50).getTime());
        // The end date reaches the store only through the expireTime extra.
        SubscriptionActivity shop = Robolectric.buildActivity(SubscriptionActivity.class, new Intent().putExtra("expireTime", end)).setup().get();
        assertEquals(shop.getString(R.string.free_end, "1 Jan 2030"), text(shop, R.id.expire_time));
    }

    @Test
    public void profileChangesEmailWithCodeAndStoresNewPin() throws Exception {
        EventBus.getDefault().postSticky(signedIn());
        GlobalSettingsActivity menu = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        menu.findViewById(R.id.parent).performClick();
        // The profile screen is built from the intent the menu click started.
        ParentActivity profile = Robolectric.buildActivity(ParentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("Pat Lee", text(profile, R.id.parent_name));
        String email = "n" + System.nanoTime() + "@example.com";
        ((EditText) profile.findViewById(R.id.enter_email)).setText(email);
        profile.findViewById(R.id.change_email).performClick();
        // awaitNext waits for the profile to start its next activity, which is the code step.
        Intent codeStep = awaitNext(profile);
        ChangeEmailOtpActivity otp = Robolectric.buildActivity(ChangeEmailOtpActivity.class, codeStep).setup().get();
        ((EditText) otp.findViewById(R.id.enter_otp)).setText(TestSupport.backend().lastCode(email));
        // Menu item 100 submits the entered code; the test then waits for the screen to finish.
        shadowOf(otp).clickMenuItem(100);
        await(otp::isFinishing);
        // Robolectric does not pass results between these separately built activities, so the code
        // step's result is fed to the profile by hand before the stored email is checked.
        shadowOf(profile).receiveResult(codeStep, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        assertEquals(email, prefs().getParenEmail());
        profile.findViewById(R.id.change_pin).performClick();
        Intent pinStep = shadowOf(profile).getNextStartedActivity();
        // The PIN step must be opened in parent mode.
        assertTrue(pinStep.getBooleanExtra("isParent", false));
        ChangePinActivity pin = Robolectric.buildActivity(ChangePinActivity.class, pinStep).setup().get();
        ((EditText) pin.findViewById(R.id.old_pin_edit)).setText("1234");
        ((EditText) pin.findViewById(R.id.pin_edit)).setText("4321");
        ((EditText) pin.findViewById(R.id.pin_edit_confrim)).setText("4321");
        shadowOf(pin).clickMenuItem(100);
        await(pin::isFinishing);
        // As with the email, the PIN step's result is passed to the profile by hand.
        shadowOf(profile).receiveResult(pinStep, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertEquals("4321", prefs().getParentPin());
        // The new PIN is also the account's password on the server: signing in with the new email
        // and PIN returns a token.
        assertTrue(call("POST", "sign-in/", null, "{\"email\":\"" + email + "\",\"password\":\"4321\"}").contains("\"token\""));
    }

    /** The new name goes to the server (PATCH me/), and the profile shows and keeps what it answers. */
    @Test
    public void profileChangesName() throws Exception {
        String token = signedIn().token;
        // The profile is built without posting the user to the bus.
        ParentActivity profile = Robolectric.buildActivity(ParentActivity.class).setup().get();
        profile.findViewById(R.id.parent_name).performClick();
        Intent step = shadowOf(profile).getNextStartedActivity();
        ChangeNameActivity name = Robolectric.buildActivity(ChangeNameActivity.class, step).setup().get();
        ((EditText) name.findViewById(R.id.enter_first_name)).setText("Mira");
        ((EditText) name.findViewById(R.id.enter_last_name)).setText("Lindqvist");
        shadowOf(name).clickMenuItem(100);
        await(name::isFinishing);
        // The name step's result is fed to the profile by hand, after which the profile shows the
        // new name.
        shadowOf(profile).receiveResult(step, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("Mira Lindqvist", text(profile, R.id.parent_name));
        // The server's copy holds the new last name, so the change was not only local.
        assertTrue(call("GET", "me/", token, null).contains("\"last_name\":\"Lindqvist\""));
    }

    @Test
    public void settingsRenameThisDevice() throws Exception {
        EventBus.getDefault().postSticky(signedIn());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.manage_device).performClick();
        ManageDeviceName manage = Robolectric.buildActivity(ManageDeviceName.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = manage.findViewById(R.id.device_list);
        // The device list fills from the server asynchronously; its single entry is the device
        // signedIn used.
        await(() -> list.getCount() == 1);
        // showEditDialog is called directly for position 0 instead of through a list click.
        manage.showEditDialog(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by searching its decor view with edit.
        EditText name = edit(dialog.getWindow().getDecorView());
        assertEquals("Pixel", name.getText().toString());
        name.setText("Kitchen tablet");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the list's first item carries the new name, showing that the rename came
        // back into the adapter.
        await(() -> "Kitchen tablet".equals(((JsonModels.DeviceNameModel) list.getItemAtPosition(0)).device_name));
    }

    @Test
    public void notificationSwitchGoesToServerAndReportsChange() throws Exception {
        JsonModels.UserDataModel user = signedIn();
        // The user's settings go into the local settings database before the screen opens; the
        // finalize switch must start checked.
        new SettingHelper(ctx).insertUserSetting(user.id, user.settings);
        EventBus.getDefault().postSticky(user);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        SwitchCompat finalize = screen.findViewById(R.id.finalize_switch);
        assertTrue(finalize.isChecked());
        finalize.performClick();
        // Setting type 3 in the database turns false once the screen has handled the click; the
        // switch state is checked only after that.
        await(() -> !new SettingHelper(ctx).getUserSettingOfType(user.id, "3"));
        assertFalse(finalize.isChecked());
        // Leaving with back reports RESULT_OK to the caller.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void reportIsMailedToParent() throws Exception {
        // One child, so the report has a line to mention.
        JsonModels.UserDataModel user = signedIn("Sam");
        EventBus.getDefault().postSticky(user);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.findViewById(R.id.report).performClick();
        await(() -> ctx.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        // The backend log records the mail: it is addressed to the parent and names the child with
        // 0 usage.
        assertTrue(TestSupport.backend().log().stream().anyMatch(l -> l.startsWith("MAIL to=" + user.email) && l.contains("Sam used 0")));
    }

    /** Opened without the user's data, the report and settings screens leave the event bus when they close. */
    @Test
    public void screensWithoutUserDataLeaveTheBus() {
        // No user is posted, and setUp dropped the old bus; each screen is run through its whole
        // lifecycle to destroy.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().pause().stop().destroy().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(report));
        assertFalse(EventBus.getDefault().isRegistered(settings));
    }

    @Test
    public void helpOpensFaqAndAboutShowsVersion() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.faq).performClick();
        // The FAQ click starts a chooser; the address it opens is in the wrapped EXTRA_INTENT.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals("http://www.company.example/faqs/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", text(about, R.id.version));
    }

    @Test
    public void signOutSyncsFirstThenLeavesTheAccount() throws Exception {
        EventBus.getDefault().postSticky(signedIn());
        GlobalSettingsActivity menu = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        menu.findViewById(R.id.sign_out).performClick();
        // Confirming sign-out starts the sync service first, flagged as coming from sign-out.
        clickDialog(R.id.btn_positive);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(sync.getBooleanExtra("isFromSignOut", false));
        // Robolectric does not run started services, so the test creates the service and delivers
        // its start command itself; the menu leaves only after this sync.
        Robolectric.buildService(DataSyncService.class, sync).create().startCommand(0, 1);
        Intent exit = awaitNext(menu);
        assertEquals(DeviceChooseActivity.class.getName(), exit.getComponent().getClassName());
        // After sign-out the stored auth token is empty.
        assertEquals("", prefs().getAuthToken());
    }

    @Test
    public void sampleShowsTimeZone() {
        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        // The sample screen shows the device's default time zone ID.
        assertTrue(text(sample, R.id.sample_name).contains("Time Zone ID is : " + java.util.TimeZone.getDefault().getID()));
    }
}
