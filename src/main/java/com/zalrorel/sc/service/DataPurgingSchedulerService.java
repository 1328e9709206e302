/*
 * Keeps the daily purge alarm scheduled for as long as this service lives, and cancels it when the
 * service is destroyed. onCreate creates its own AlarmManagerDataPurgeReceiver and opens a data
 * source. onStartCommand schedules the alarm through that receiver once per service instance, and
 * onDestroy closes the data source and cancels the alarm. START_STICKY lets the system recreate
 * the service after it is killed.
 */
package com.zalrorel.sc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zalrorel.sc.SmartcardApplication;

import unnamed.NotificationHelper;
import unnamed.SmartCardDataSource;

public class DataPurgingSchedulerService extends Service {

    private static String tag = "DataPurgingSchedulerService";
    private SmartcardApplication app;
    private SmartCardDataSource dbHelper;

    private AlarmManagerDataPurgeReceiver purgeReceiver;
    private NotificationHelper notificationHelper;
    @Override
    public void onCreate() {
        Log.d(tag, "onCreate");
        notificationHelper = NotificationHelper.getInstance(this);
        app = (SmartcardApplication) getApplication();
        purgeReceiver = new AlarmManagerDataPurgeReceiver();
        dbHelper = new SmartCardDataSource(this);
        dbHelper.open();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the service is made foreground with id 13 only for the length
            // of this method; stopForeground at the end removes the notification again.
            startForeground(13, notificationHelper.buildNotification("Data Purging", "Data purging scheduled"));
        }
        Log.d(tag, "onStartCommand");

        if (!purgeReceiver.isAlarmSet()) {
            purgeReceiver.scheduleAlarm(this);
        }
        stopForeground(true);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy");
        dbHelper.close();
        purgeReceiver.cancelAlarm(this);
    }


}
