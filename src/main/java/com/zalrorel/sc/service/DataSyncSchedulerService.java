/*
 * Keeps the daily data sync alarm scheduled while this service runs, and cancels it in onDestroy.
 * Its lifecycle mirrors DataPurgingSchedulerService. A data source is opened in onCreate and
 * closed in onDestroy, the service runs in the foreground briefly with id 12 on Android O and
 * later, and START_STICKY lets the system restart it.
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

public class DataSyncSchedulerService extends Service {

    private NotificationHelper notificationHelper;
    private static final String tag =DataSyncSchedulerService.class.getName();
    private SmartcardApplication app;
    private SmartCardDataSource dbHelper;
    private AlarmManagerDataSyncReceiver syncReceiver ;

    @Override
    public void onCreate() {
        Log.d(tag, "DataSyncSchedulerService|onCreate()");
        app = (SmartcardApplication) getApplication();
        syncReceiver = new AlarmManagerDataSyncReceiver();
        dbHelper = new SmartCardDataSource(this);
        notificationHelper = NotificationHelper.getInstance(this);
        dbHelper.open();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(12, notificationHelper.buildNotification("Data sync", "Data sync scheduled"));
        }
        Log.d(tag,"DataSyncSchedulerService|onStartCommand()");

        // The sync receiver's isAlarmSet always returns false. This branch therefore runs on every
        // start command, and the alarm is re-set each time from the current sync time preference.
        if (!syncReceiver.isAlarmSet()) {
            syncReceiver.scheduleAlarm(this);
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
        Log.d(tag, "DataSyncSchedulerService|onDestroy()");
        dbHelper.close();
        syncReceiver.cancelAlarm(this);
    }
}
