// Stand-in for the in-app billing helper: a bought product. None is ever made, as nothing can be
// bought.
package com.app.mytime.iab_utils;

public class Purchase {
    private String sku;
    private String packageName;
    private String token;
    private String developerPayload;

    private Purchase() {}

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
