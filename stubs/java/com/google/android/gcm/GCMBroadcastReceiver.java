/*
 * Stand-in for the GCM client library, which is not served: passes each GCM broadcast on to the
 * app's intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(service);
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
