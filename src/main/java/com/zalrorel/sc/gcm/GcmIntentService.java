/*
 * Handles GCM push messages. Each qualifying message becomes a notification that offers to send
 * this device's id by email, and the stored license and registration are then cleared. The library
 * calls onMessage, which hands the intent to handleMessage for filtering. showContactNotification
 * then builds two pending intents, posts the notification and wipes the license state only after
 * posting. The error, registration and unregistration callbacks do nothing.
 */
package com.zalrorel.sc.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.ActivationActivity;

import android.support.v4.app.NotificationCompat;
import unnamed.DeviceIdUtil;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GcmIntentService  extends GCMBaseIntentService
{
	private static String senderId = "YOUR_GCM_SENDER_ID";
	
	public GcmIntentService()
	{
		super(senderId);
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		
	}

	@Override
	protected void onMessage(Context context, Intent messageIntent)
	{
		handleMessage(messageIntent);
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
		
	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
	
	}
	
	protected void handleMessage(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// A message qualifies only when its extras exist and are non-empty, and its "from" extra
		// is present and is not "google.com/iid" (compared ignoring case); the type check below
		// must also report a regular message. For example, a bundle whose from is "GOOGLE.COM/IID"
		// is dropped.
		if (extras != null && !extras.isEmpty() && extras.getString("from") != null && !extras.getString("from").equalsIgnoreCase("google.com/iid") ) 
		{
			// The whole extras bundle's toString is passed on, but showContactNotification only
			// logs it; the notification text comes from a string resource.
			String message = intent.getExtras().toString();
		    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
		        showContactNotification(message);
		        Log.i(GcmIntentService.class.getSimpleName(), "Received: " + extras.toString());
		    }
		}
	}
	
	private void showContactNotification(String msg)
	{
	    Log.e(GcmIntentService.class.getSimpleName(), "sendNotification():"+msg);
	    
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);      
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { "support@vendor.example" });
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, " User Device ID");
	    // The email body embeds the device id from DeviceIdUtil.deviceUuidFallback so that the
	    // recipient can tell which device sent it.
	    sendIntent.putExtra(Intent.EXTRA_TEXT, "This is Mykad Reader Device ID:"+DeviceIdUtil.deviceUuidFallback(getBaseContext()));
	    // The chooser lets the user pick which app sends the message.
	    PendingIntent resultPIntent = PendingIntent.getActivity(this, 0,  Intent.createChooser(sendIntent, "Send With "), 0);
	    
	    NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

	    Intent notificationIntent = new Intent(this, ActivationActivity.class);
	    // Tapping the notification body opens ActivationActivity, while the action button opens
	    // the send chooser.
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
	    	.setSmallIcon(R.drawable.ic_notifications_grey600_24dp)
	    	.setSound(getNotificationSound())
	    	.addAction(new NotificationCompat.Action(R.drawable.ic_send_grey600_24dp, "Contact Team", resultPIntent))
	    	.setContentTitle(getString(R.string.app_name))
	    	.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.gcm_message)))
	    	.setContentText(getString(R.string.gcm_message));

	    builder.setContentIntent(pendingIntent);
	    // The fixed id 1 means each new message replaces the previous notification instead of
	    // adding another.
	    mNotificationManager.notify(1, builder.build());

	    //forcing scanner to be deactivated
	    SmartcardApplication.clearLicense(this);
		// Both clears run after posting, so a failure in either one does not stop the notification
		// from appearing; clearRegistration reads preferences through
		// SmartcardApplication.getInstance rather than this context.
		SmartcardApplication.clearRegistration(getBaseContext());
		
	}
	
	/**
	 * Returns null if the default notification sound cannot be resolved, and passing null to
	 * setSound leaves the notification without a sound.
	 */
	private Uri getNotificationSound() {
		
		Uri notificationSound;
		
		try {
			notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} catch(Exception e) {
			notificationSound = null;
		}
		
		return notificationSound;
	}
	
}
