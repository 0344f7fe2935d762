package com.app.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.app.mytime.Database.DatabaseHelper;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.listeners.ApiRequestListener;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared by the tests: one backend stand-in per JVM (the app reads its base URL once), waiting on the main looper. */
final class TestSupport {

    static Backend backend() throws Exception {
        Object b = System.getProperties().get("test.backend");
        if (b == null) {
            b = Backend.start(0);
            System.getProperties().put("test.backend", b);
            System.setProperty("mytime.base_url", ((Backend) b).baseUrl());
        }
        return (Backend) b;
    }

    /** Drops the singletons that keep the previous test's application. */
    static void reset() {
        AppPreferences.instance = null;
        DatabaseHelper.sInstance = null;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The app's listener type; keeps what the request ended with. */
    static class Reply<T> extends ApiRequestListener<T> {
        T body;
        VolleyError error;

        @Override
        public void onRequestCompleted(T response) {
            body = response;
        }

        @Override
        public void onRequestError(VolleyError ve) {
            error = ve;
        }

        T ok() throws InterruptedException {
            await(() -> body != null || error != null);
            assertNull(error);
            return body;
        }

        VolleyError failed(int status) throws InterruptedException {
            await(() -> body != null || error != null);
            assertEquals(status, error.networkResponse.statusCode);
            return error;
        }
    }
}
