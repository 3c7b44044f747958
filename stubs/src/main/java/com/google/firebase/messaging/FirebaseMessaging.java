package com.google.firebase.messaging;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, which can't be had here: the token is generated once per
 * install and kept in the app's preferences, and getToken delivers it after a short delay, as the
 * real service answers after a round trip.
 */
public final class FirebaseMessaging {
    private static final long DELAY_MILLIS = 300;
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                source.setResult(token());
            } catch (Exception e) {
                source.setException(e);
            }
        }, DELAY_MILLIS);
        return source.getTask();
    }

    private static synchronized String token() throws ReflectiveOperationException {
        // Firebase finds the app through its own start-up provider; the stand-in asks the process.
        Application application = (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        SharedPreferences preferences = application.getSharedPreferences("firebase_messaging_stand_in", 0);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
