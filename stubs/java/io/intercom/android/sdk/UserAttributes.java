// Stand-in for the Intercom Android SDK: attributes of the signed-in user, by name.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public final class UserAttributes {
    private final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static final class Builder {
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withName(String name) {
            return withCustomAttribute("name", name);
        }

        public Builder withEmail(String email) {
            return withCustomAttribute("email", email);
        }

        public Builder withCustomAttribute(String key, Object value) {
            attributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new HashMap<>(attributes));
        }
    }
}
