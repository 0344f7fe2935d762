package com.app.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.app.mytime.Database.DatabaseHelper;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.constants.NetworkConstants;
import com.app.mytime.network.listeners.ApiRequestListener;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import sun.misc.Unsafe;

/** Shared by the tests: one backend stand-in per Robolectric sandbox (its app classes read the base URL once), waiting on the main looper. */
final class TestSupport {

    static Backend backend() throws Exception {
        String key = "test.backend@" + System.identityHashCode(Backend.class.getClassLoader());
        Object b = System.getProperties().get(key);
        if (b == null) {
            allowPatch();
            b = Backend.start(0);
            System.getProperties().put(key, b);
            System.setProperty("mytime.base_url", ((Backend) b).baseUrl());
            assertEquals(((Backend) b).baseUrl(), NetworkConstants.BASE_URL);
        }
        return (Backend) b;
    }

    /** Android's HttpURLConnection sends PATCH; the JVM's takes it once it is in the class's list of methods. */
    private static void allowPatch() throws Exception {
        Field methods = HttpURLConnection.class.getDeclaredField("methods"), theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Object base = unsafe.staticFieldBase(methods);
        long offset = unsafe.staticFieldOffset(methods);
        List<String> list = new ArrayList<>(Arrays.asList((String[]) unsafe.getObject(base, offset)));
        if (!list.contains("PATCH") && list.add("PATCH"))
            unsafe.putObject(base, offset, list.toArray(new String[0]));
    }

    /** Drops the singletons that keep the previous test's application. */
    static void reset() {
        AppPreferences.instance = null;
        DatabaseHelper.sInstance = null;
        // Robolectric's MediaPlayer needs to be told about the sounds the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Idles the main looper until done holds; done is asked once a round, so it may take what it finds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    static Intent awaitNext(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Calls the stand-in directly, as another device would; returns the reply's body. */
    static String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("device", "tablet-1");
        if (token != null)
            c.setRequestProperty("Authorization", "Token " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
