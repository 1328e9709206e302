/*
 * Points the GCM library's broadcast receiver, by canonical class name, at GcmIntentService as the
 * service that handles incoming intents.
 */
package com.zalrorel.sc.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMRedirectedBroadcastReceiver extends GCMBroadcastReceiver
{
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		return GcmIntentService.class.getCanonicalName();
	}
}
