package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics, which can't be had here: it keeps what it is handed and logs it
 * (tag "FirebaseAnalytics"), so a run can show it.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> events = new ArrayList<>();
    public final Map<String, String> userProperties = new LinkedHashMap<>();
    public String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(params == null ? name : name + " " + params);
        Log.i("FirebaseAnalytics", "logEvent " + events.get(events.size() - 1));
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.i("FirebaseAnalytics", "setUserProperty " + name + "=" + value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i("FirebaseAnalytics", "setUserId " + id);
    }
}
