// Stand-in for the Intercom Android SDK: a support-chat client with no chat. It shows and sends
// nothing; client() works whether or not initialize was called.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public final class Intercom {
    private static final Intercom CLIENT = new Intercom();

    private Intercom() {}

    public static void initialize(Application application, String apiKey, String appId) {}

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {}

    public void updateUser(UserAttributes userAttributes) {}

    public void logout() {}
}
