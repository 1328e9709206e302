/*
 * Stand-in for Firebase Analytics (only AndroidX builds are served): keeps the events it is given
 * instead of sending them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<String, Bundle>(name, params));
    }

    public List<Pair<String, Bundle>> getEvents() {
        return events;
    }
}
