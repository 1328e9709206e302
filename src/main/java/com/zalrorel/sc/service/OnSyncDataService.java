/*
 * Performs one data sync pass for each start request on the IntentService worker thread, which
 * handles requests one at a time. When the sync-on-X-days preference is enabled, it counts records
 * unsynced for the configured sync day and passes them to the application's saveRecords. It then
 * posts a notification with that count. The service stays in the foreground with id 15 while it
 * works and stops itself at the end.
 */
package com.zalrorel.sc.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.MyKadSettingActivity;

import android.support.v4.app.NotificationCompat;
import unnamed.NotificationHelper;
import unnamed.PrefUtils;
import unnamed.SmartCardDataSource;

public class OnSyncDataService extends IntentService {
    private SmartCardDataSource dbHelper;
    private SmartcardApplication app;
    private NotificationHelper notificationHelper;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public OnSyncDataService() {
        super("OnSyncDataService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("OnSyncDataService", "|onHandleIntent()");
        // These fields are reassigned on every intent rather than once in onCreate, so each pass
        // works with a new data source.
        notificationHelper = NotificationHelper.getInstance(this);
        startForeground(15, notificationHelper.buildNotification("DATA SYNC", "Syncing data..."));
        app = (SmartcardApplication) getApplication();
        dbHelper = new SmartCardDataSource(this);
        dbHelper.open();
        int count = syncSmartCardData(this);
        Log.d("OnSyncDataService", "|onHandleIntent()|dataCount:" + count);
        if (count > 0) {
            notifySynced(this, count);
        }
        // Closes whichever data source the field holds at this point. After an enabled sync, that
        // is the replacement opened in syncSmartCardData.
        dbHelper.close();
        stopForeground(true);
        stopSelf();
    }

    private int syncSmartCardData(Context context) {
        Log.d("OnSyncDataService", "|syncSmartCardData|");
        int count = 0;
        // The sync starts only when isOnXDayEnabled yields a Boolean true. Otherwise count stays
        // 0, so no notification is posted.
        if(PrefUtils.isOnXDayEnabled(context).equals(true)) {
            // The one opened in onHandleIntent is closed before it is replaced.
            dbHelper.close();
            dbHelper = new SmartCardDataSource(context);
            dbHelper.open();
            Log.i("getSyncOnXDaysEnable true", "syncSmartCardData start");

            String syncDay = PrefUtils.getSyncDay(context);
            // The count is taken before saving and is what the notification reports. With zero
            // unsynced rows, saveRecords is not called.
            count = dbHelper.countUnsynced(syncDay);

            if (count > 0) {
                app.saveRecords(dbHelper.getUnsyncedCards(syncDay));
            }
        }
        else
            Log.i("getSyncOnXDaysEnable false", "syncSmartCardData not started");
        return count;

    }

    private void notifySynced(Context context, int numberOfPurgedData) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent defaultIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String message = "You can configure data Sync policy from \"Settings\" menu";
        Intent settingsIntent = new Intent(context, MyKadSettingActivity.class);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, "smart-card")
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(numberOfPurgedData + " records are Synchronized.")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .addAction(R.drawable.action_settings, "Settings", settingsPendingIntent)
                .build();
        // The purge receiver's notification also uses id 1, so whichever of the two is posted
        // later replaces the other.
        notificationManager.notify(1, notification);
    }
}
