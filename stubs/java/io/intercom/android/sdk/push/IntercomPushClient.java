// Stand-in for the Intercom Android SDK: push handling. With no chat service no push can be
// Intercom's, so isIntercomPush is false for every message and handlePush does nothing.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {
    public boolean isIntercomPush(Map<String, String> message) {
        return false;
    }

    public void handlePush(Application application, Map<String, String> message) {}
}
