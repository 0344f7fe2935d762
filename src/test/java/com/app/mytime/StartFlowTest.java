/*
 * Robolectric tests for start-up routing, the device-role and permission gates, sign-up with email
 * verification, sign-in and the Home screen. They run against the backend that TestSupport starts
 * and resets before each test. Helpers create verified accounts on the server, start the splash
 * screen and return where it routes, fill fields and read the latest dialog. Screens are driven by
 * clicks and menu items, and server replies are awaited through toasts, dialogs and started
 * activities.
 */
package com.app.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.app.mytime.TestSupport.await;
import static com.app.mytime.TestSupport.awaitNext;
import static com.app.mytime.TestSupport.backend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.activities.*;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.receivers.DeviceAdminsReceiver;
import com.app.mytime.services.AppLockService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** Start-up, device gates, sign up, sign in and Home (jobs J1-J7), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * The tests click the done action by this menu id, so it must match the id the sign-up screens
     * give their done item.
     */
    private static final int MENU_DONE = Menu.FIRST + 99;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend();
        TestSupport.reset();
    }

    private AppPreferences prefs() {
        return AppPreferences.getPreferenceInstance(ctx);
    }


    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Returns null when no dialog exists, when the latest one is not showing, or when it has no
     * dialog_msg view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_msg);
        return text == null ? null : text.getText().toString();
    }

    private static JsonObject call(String method, String path, String token, String body) throws Exception {
        return JsonParser.parseString(TestSupport.call(method, path, token, body)).getAsJsonObject();
    }

    /** A verified account with PIN 1234 and the given children (PIN 0000 each). */
    private static String account(String... children) throws Exception {
        // The nanoTime suffix keeps each account's email unique on the shared backend. Password
        // 1234 becomes the parent PIN, and every child is created with PIN 0000.
        String email = "p" + System.nanoTime() + "@example.com";
        String token = call("POST", "sign-up/", null, "{\"email\":\"" + email + "\",\"first_name\":\"Pat\",\"last_name\":\"Lee\",\"password\":\"1234\"}")
                .get("token").getAsString();
        // Verifies the email with the last code the backend issued for it, so the account counts
        // as verified.
        call("POST", "verify-otp/", token, "{\"email\":\"" + email + "\",\"otp\":\"" + backend().lastCode(email) + "\"}");
        for (String child : children)
            call("POST", "children/?is_parent=true", token, "{\"first_name\":\"" + child + "\"}");
        return email;
    }

    private Intent splashNext(Bundle bundle) {
        Intent intent = new Intent(ctx, SplashActivity.class);
        if (bundle != null)
            intent.putExtra("bundle", bundle);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Advances the main looper by 200 ms so the splash's delayed routing runs before the check
        // that it finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchRoutesByAccountState() {
        // Each step adds one piece of account state. With nothing set, the app goes to
        // DeviceChoose; with a token, to EmailVerification, carrying the token; once verified, to
        // SetChildName; and once a child is set up, to Home.
        assertEquals(DeviceChooseActivity.class.getName(), name(splashNext(null)));
        prefs().setAuthToken("abc");
        Intent verify = splashNext(null);
        assertEquals(EmailVerificationActivity.class.getName(), name(verify));
        assertEquals("abc", verify.getStringExtra("token"));
        prefs().setIsOtpVerified(true);
        assertEquals(SetChildNameActivity.class.getName(), name(splashNext(null)));
        prefs().setIsChildSetUp(true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromNotification", true);
        bundle.putBoolean("navigateStore", true);
        Intent home = splashNext(bundle);
        assertEquals(HomeActivity.class.getName(), name(home));
        // The notification bundle given to the splash must reach Home unchanged.
        assertTrue(home.getBundleExtra("bundle").getBoolean("navigateStore"));
    }

    @Test
    public void deviceRoleThenAccessibilityAndAdminGatesThenSignUp() {
        DeviceChooseActivity choose = Robolectric.buildActivity(DeviceChooseActivity.class).setup().get();
        // Choosing the child device stores device type false and opens the intro.
        choose.findViewById(R.id.child_device).performClick();
        assertFalse(prefs().getDeviceType());
        Intent intro = shadowOf(choose).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), name(intro));

        ActivityController<AccessibilityActivity> access = Robolectric.buildActivity(AccessibilityActivity.class).setup();
        access.get().findViewById(R.id.enable_btn).performClick();
        // The accessibility screen sends the user to system settings and stays open until the
        // service is enabled.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(access.get()).getNextStartedActivity().getAction());
        assertFalse(access.get().isFinishing());
        // Marks AppLockService as an enabled accessibility service, the way the system would.
        // Resuming the screen must then finish it with RESULT_OK.
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(ctx, AppLockService.class).flattenToString());
        access.pause().resume();
        assertTrue(access.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(access.get()).getResultCode());

        // Each OK result moves the role screen on: the intro leads to the device-admin intro, and
        // once the admin is active, to registration. The registration result finishes the role
        // screen.
        shadowOf(choose).receiveResult(intro, Activity.RESULT_OK, null);
        Intent admin = shadowOf(choose).getNextStartedActivity();
        assertEquals(DeviceAdminIntroActivity.class.getName(), name(admin));
        shadowOf(ctx.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(ctx, DeviceAdminsReceiver.class));
        shadowOf(choose).receiveResult(admin, Activity.RESULT_OK, null);
        Intent registration = shadowOf(choose).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), name(registration));
        shadowOf(choose).receiveResult(registration, Activity.RESULT_OK, null);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void exitAfterAccountDeletionUninstalls() {
        Bundle bundle = new Bundle();
        // This flag in the bundle makes the role screen start the system uninstall for this
        // package right away.
        bundle.putBoolean("KEY_INTENT_IS_FROM_DELETE", true);
        DeviceChooseActivity choose = Robolectric.buildActivity(DeviceChooseActivity.class,
                new Intent(ctx, DeviceChooseActivity.class).putExtra("bundle", bundle)).setup().get();
        Intent delete = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + ctx.getPackageName(), delete.getDataString());
    }

    @Test
    public void signUpThroughEmailVerification() throws Exception {
        String email = "new" + System.nanoTime() + "@example.com";
        // Starts with empty email and PIN extras, so sign-up begins from blank fields.
        ParentEmailActivity parentEmail = Robolectric.buildActivity(ParentEmailActivity.class, new Intent(ctx, ParentEmailActivity.class)
                .putExtra("Device", "Pixel").putExtra("email", "").putExtra("pin", "")).setup().get();
        type(parentEmail, R.id.enter_email, email);
        // With only the email typed, the first-name check fails and the toast shows that error.
        shadowOf(parentEmail).clickMenuItem(MENU_DONE);
        assertEquals(ctx.getString(R.string.first_name_empty), ShadowToast.getTextOfLatestToast());
        type(parentEmail, R.id.first_name, "Ann");
        type(parentEmail, R.id.last_name, "Lee");
        shadowOf(parentEmail).clickMenuItem(MENU_DONE);
        // Once the names are filled in, the next screen is the parent PIN step, carrying the first
        // name.
        Intent pinStep = awaitNext(parentEmail);
        assertEquals(SetParentPinActivity.class.getName(), name(pinStep));
        assertEquals("Ann", pinStep.getStringExtra("firstName"));

        SetParentPinActivity pin = Robolectric.buildActivity(SetParentPinActivity.class, pinStep).setup().get();
        type(pin, R.id.enter_pin, "1234");
        type(pin, R.id.confirm_pin, "1234");
        shadowOf(pin).clickMenuItem(MENU_DONE);
        Intent verifyStep = awaitNext(pin);
        assertEquals(EmailVerificationActivity.class.getName(), name(verifyStep));

        EmailVerificationActivity verify = Robolectric.buildActivity(EmailVerificationActivity.class, verifyStep).setup().get();
        // A wrong code gets the server's rejection toast and leaves the OTP unverified.
        type(verify, R.id.enter_otp, "000000");
        shadowOf(verify).clickMenuItem(MENU_DONE);
        await(() -> "The code is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getIsOTPVerified());
        // The real code moves on to the first child's name with isFromEmail set, marks the OTP
        // verified and sets RESULT_OK.
        type(verify, R.id.enter_otp, backend().lastCode(email));
        shadowOf(verify).clickMenuItem(MENU_DONE);
        Intent firstChild = awaitNext(verify);
        assertEquals(SetChildNameActivity.class.getName(), name(firstChild));
        assertTrue(firstChild.getBooleanExtra("isFromEmail", false));
        assertTrue(prefs().getIsOTPVerified());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    /** Signs in through LoginSignUpActivity: a wrong PIN first, then the right one. */
    private void signIn(String email) throws Exception {
        LoginSignUpActivity login = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
        type(login, R.id.enter_email, email);
        // PIN 9999 must be rejected with the server's message before the correct 1234 is tried.
        type(login, R.id.pin_edit, "9999");
        login.findViewById(R.id.sign_in_btn).performClick();
        await(() -> "Incorrect PIN. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.pin_edit, "1234");
        login.findViewById(R.id.sign_in_btn).performClick();
        // A successful sign-in opens Home and marks a child as set up; every caller's account has
        // at least one child.
        assertEquals(HomeActivity.class.getName(), name(awaitNext(login)));
        assertTrue(prefs().getIsChildSetup());
    }

    @Test
    public void signInWithWrongThenRightPinAndForgotPin() throws Exception {
        String email = account("Mia");
        signIn(email);
        LoginSignUpActivity login = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
        type(login, R.id.enter_email, email);
        // Forgot PIN needs only the email. Success is shown in a dialog, and the backend's last
        // code for the email equals the PIN 1234.
        login.findViewById(R.id.forgot_pin).performClick();
        await(() -> ctx.getString(R.string.pin_sent).equals(dialogText()));
        assertEquals("1234", backend().lastCode(email));
    }

    /** The connection is lost on the sign-in itself, so no reply comes: the screen says so. */
    @Test
    public void signInWithoutReplyShowsNetworkError() throws Exception {
        String email = account();
        ProxySelector system = ProxySelector.getDefault();
        // Sends only the sign-in request through a proxy at port 1 on the loopback address, so
        // that request gets no reply. Every other request goes direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.getPath().equals("/sign-in/") ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            // Left empty so that failed connections are reported only to the app, through its own
            // error handling.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            LoginSignUpActivity login = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
            type(login, R.id.enter_email, email);
            type(login, R.id.pin_edit, "1234");
            login.findViewById(R.id.sign_in_btn).performClick();
            await(() -> ctx.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so later tests see the original proxy selector even if this one
            // fails.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void homeListsTheChildrenAndLogsAChildInWithItsPin() throws Exception {
        signIn(account("Mia", "Leo"));
        ArrayList<String> apps = new ArrayList<>();
        // Collects the allowed-app list sent when a child logs in, and adds "sent" as a marker
        // that the broadcast arrived.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                apps.addAll(intent.getStringArrayListExtra("AppsList"));
                apps.add("sent");
            }
        }, new IntentFilter("ChildLoggedIn"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Two children give the pager two pages.
        await(() -> pager.getAdapter().getCount() == 2);

        home.findViewById(R.id.login_btn).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = chooser.getListView();
        // With two children the chooser has three rows. Picking row 1 and entering PIN 0000 logs
        // in Leo, as the status text confirms.
        assertEquals(3, rows.getAdapter().getCount());
        shadowOf(chooser).clickOnItem(1);
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pinDialog.findViewById(R.id.pin_edit)).setText("0000");
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the child-login flag and the broadcast. Parent login must then be off,
        // and the pager shrinks to one page.
        await(() -> prefs().getIsChildLogin() && apps.contains("sent"));
        assertFalse(prefs().getIsParentLogin());
        await(() -> pager.getAdapter().getCount() == 1);
        assertEquals(ctx.getString(R.string.logged_in_as, "Leo"), ((TextView) home.findViewById(R.id.login_status)).getText().toString());
    }

    @Test
    public void selectChildKeepsEveryChildWhenTheMauRowIsMissing() throws Exception {
        prefs().setUserId("1");
        // MAU id 2 has no row of its own. The three inserted rows are the signed-in user 1 and two
        // others.
        prefs().setMAUId("2");
        UserHelperClass users = new UserHelperClass(ctx);
        for (String[] u : new String[][]{{"1", "Pat"}, {"5", "Ann"}, {"6", "Bob"}})
            users.insertUserData("t", u[0], u[1], "", "0000", "", "", "1", "true", "false", "false", "", "", "", "", "", "");
        SelectChildActivity select = Robolectric.buildActivity(SelectChildActivity.class).setup().get();
        ListView list = select.findViewById(R.id.child_list);
        await(() -> list.getAdapter() != null);
        // The list must show two entries, and the first must not be null, even though the MAU row
        // does not exist.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getItem(0));
    }
}
