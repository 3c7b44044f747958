package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics, which can't be had here: it keeps what it is handed and logs
 * it (tag "FirebaseCrashlytics"), so a run can show it.
 */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<String> logs = new ArrayList<>();
    public final Map<String, String> customKeys = new LinkedHashMap<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        logs.add(message);
        Log.i("FirebaseCrashlytics", "log " + message);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }

    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.i("FirebaseCrashlytics", "recordException " + throwable);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i("FirebaseCrashlytics", "setUserId " + id);
    }
}
