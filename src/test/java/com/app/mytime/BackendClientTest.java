/*
 * Calls RequestApi the way screens do, with an AboutActivity as the context, and reads each result
 * from a Reply. Success is taken with ok() and failure with failed(status); error text comes from
 * the screen's getErrorMsg, so the messages checked are the ones users see. One test walks from
 * sign-up to reading a child back; the other forces an update-required answer and follows the
 * prompt it raises.
 */
package com.app.mytime;

import static com.app.mytime.TestSupport.await;
import static com.app.mytime.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.app.mytime.TestSupport.Reply;
import com.app.mytime.activities.AboutActivity;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** RequestApi as the screens call it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {

    private AboutActivity screen;
    private RequestApi api;

    @Before
    public void setUp() throws Exception {
        backend();
        TestSupport.reset();
        screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        api = RequestApi.getInstance();
    }

    /**
     * Expects the reply to fail with the given status and returns the screen's message for that
     * error.
     */
    private String failed(Reply<?> r, int status) throws InterruptedException {
        return screen.getErrorMsg(r.failed(status));
    }

    @Test
    public void signUpVerifySignInCreateAChildAndReadItBack() throws Exception {
        // A mixed-case address; the server answers with it lowercased.
        String email = "C" + System.nanoTime() + "@Example.com";
        Reply<JsonModels.UserDataModel> signUp = new Reply<>();
        api.sendSignUpRequest(false, screen, email, "1234", "Ann", "Lee", "Pixel", signUp);
        String token = signUp.ok().token;
        Reply<JsonModels.UserDataModel> verify = new Reply<>();
        api.sendVerifyEmail(token, email, backend().lastCode(email), screen, verify);
        assertEquals("true", verify.ok().is_otp_verified);

        Reply<JsonModels.UserDataModel> wrong = new Reply<>();
        // A wrong PIN fails with 400, and the server's detail becomes the message.
        api.sendSignInRequest("Pixel", email, "9999", true, screen, wrong);
        assertEquals("Incorrect PIN. Please try again.", failed(wrong, 400));
        Reply<JsonModels.UserDataModel> signIn = new Reply<>();
        api.sendSignInRequest("Pixel", email, "1234", true, screen, signIn);
        // Later calls need the token, so it is stored before the child is created.
        AppPreferences.getPreferenceInstance(screen).setAuthToken(signIn.ok().token);
        assertEquals(email.toLowerCase(), signIn.body.email);

        Reply<JsonModels.childModel> child = new Reply<>();
        api.sendChildCreationRequest("{\"first_name\":\"Mia\",\"gender\":\"F\"}", screen, child);
        String id = child.ok().id;
        Reply<Empty> duplicate = new Reply<>();
        // The name check ignores case: MIA clashes with the existing Mia and gives 409.
        api.sendChildNameRequest(screen, "MIA", duplicate);
        assertEquals("A child named Mia already exists. Please choose another name.", failed(duplicate, 409));

        Reply<JsonModels.UserDataModel> me = new Reply<>();
        api.sendMeRequest(screen, me);
        assertEquals(1, me.ok().children.size());
        assertEquals(id, me.body.children.get(0).id);
        assertEquals("Mia", me.body.children.get(0).first_name);
    }

    @Test
    public void anOldAppVersionShowsTheUpdatePrompt() throws Exception {
        // A parent login selects the parent wording of the update prompt.
        AppPreferences.getPreferenceInstance(screen).setIsParentLogin(true);
        Reply<Empty> check = new Reply<>();
        // A minimum version above this build forces a 426 answer.
        backend().setMinVersion("9999");
        try {
            api.checkCurrentVersionRequest(AppUtils.getVersionName(screen), screen, check);
            check.failed(426);
        } finally {
            // Runs even if the call fails, so later tests on the shared backend see no minimum.
            backend().setMinVersion("");
        }
        assertTrue(screen.isVersionUpdateError(check.error));
        // The prompt appears asynchronously, so the test waits for it to show.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.update_app_parent_login), ((TextView) update.findViewById(R.id.txt_update_msg)).getText().toString());
        update.findViewById(R.id.yes_btn).performClick();
        // Yes opens this package's page in the store app.
        assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
