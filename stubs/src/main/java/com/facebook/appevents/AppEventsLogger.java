package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's app events logger, which can't be had here: it keeps the events it is
 * handed and logs them (tag "AppEventsLogger"), so a run can show them.
 */
public final class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        String event = eventName + " " + valueToSum + (parameters == null ? "" : " " + parameters);
        synchronized (events) {
            events.add(event);
        }
        Log.i("AppEventsLogger", "logEvent " + event);
    }
}
