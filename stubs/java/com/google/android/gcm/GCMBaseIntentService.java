/*
 * Stand-in for the GCM client library, which is not served: an IntentService that hands each
 * message broadcast to onMessage, and registration results to onRegistered / onUnregistered /
 * onError.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (GCMBroadcastReceiver.RECEIVE.equals(action)) {
            // Every received broadcast goes to onMessage here, including deleted-messages notices,
            // which the GCM library routes to onDeletedMessages instead.
            onMessage(this, intent);
        } else if (GCMBroadcastReceiver.REGISTRATION.equals(action)) {
            String error = intent.getStringExtra("error");
            if (error != null) {
                onError(this, error);
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(this, intent.getStringExtra("unregistered"));
            } else {
                onRegistered(this, intent.getStringExtra("registration_id"));
            }
        }
    }
}
