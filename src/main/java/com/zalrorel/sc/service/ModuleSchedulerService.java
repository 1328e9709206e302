/*
 * Runs a batch job at a fixed interval, in minutes, taken from the scheduler period preference, on
 * a scheduled thread pool owned by this service. Each run takes pending process logs from the data
 * source and passes them to the application's saveRecords, with progress and result notifications
 * under id 6. onStartCommand schedules the task once per service instance. onDestroy closes the
 * data source and shuts down the executor.
 */
package com.zalrorel.sc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zalrorel.sc.SmartcardApplication;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.NotificationHelper;
import unnamed.PrefUtils;
import unnamed.ReaderConfig;
import unnamed.SmartCardDataSource;

public class ModuleSchedulerService extends Service {
    private static String tag = "SchedulerService";

    public class BatchTask implements Runnable {
        @Override
        public void run() {
            // If runBatch throws, scheduleAtFixedRate suppresses every later run of this task.
            runBatch();
        }
    }

    private ScheduledExecutorService executor;
    private ScheduledFuture scheduledFuture;
    private NotificationHelper notificationHelper;
    /**
     * The foreground notification and the progress and result notices all use this id, so each one
     * replaces the previous one.
     */
    private static int notificationId = 6;
    private SmartCardDataSource dbHelper;

    private SmartcardApplication app;
    private String batchTitle = "Batch Process";

    @Override
    public void onCreate() {
        Log.d(tag, "onCreate");
        notificationHelper = NotificationHelper.getInstance(this);
        this.executor = Executors.newScheduledThreadPool(5);
        this.app = (SmartcardApplication) getApplication();
        dbHelper = new SmartCardDataSource(this);
        dbHelper.open();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-numeric preference throws NumberFormatException here. Zero or a negative value
        // makes scheduleAtFixedRate throw IllegalArgumentException.
        int period = Integer.parseInt(PrefUtils.getSchedulerPeriod(this));
        Log.d(tag, "onStartCommand|period:" + period);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, notificationHelper.buildNotification(batchTitle, "Batch processing scheduled."));
        }
        // Repeated start commands do not add a second task while one is scheduled and not
        // cancelled. The first run comes one period after scheduling: a period of 15 runs at 15,
        // 30, 45 minutes and so on.
        if (this.scheduledFuture == null || this.scheduledFuture.isCancelled()) {
            scheduledFuture = this.executor.scheduleAtFixedRate(new BatchTask(), period, period, TimeUnit.MINUTES);
            Log.d(tag, "onStartCommand|scheduledFuture:schedule new task");
        }
        stopForeground(true);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void runBatch() {
        Log.d(tag, "runModuleScheduleBatchData|init");

        List<ReaderConfig> smartCardList = dbHelper.takeProcessLogs();

        if (!smartCardList.isEmpty()) {
            // The service is promoted to the foreground only when there is work to process.
            startForeground(notificationId, notificationHelper.buildNotification(batchTitle, "Batch processing data..."));
            app.saveRecords(smartCardList);
            Log.d(tag, "runModuleScheduleBatchData|smartCardList.isNotEmpty()");
            try {
                Log.d(tag, "runModuleScheduleBatchData");
                // An interrupt, such as the one from shutdownNow in onDestroy, is caught and
                // ignored here, and the completion notice is still shown.
                Thread.sleep(5000);
                Log.d(tag, "runModuleScheduleBatchData|after sleep for 5s");
            } catch (Exception err) {
            }
            notificationHelper.showNotification(notificationId, batchTitle, "Batch processing completed");
        } else {
            notificationHelper.showNotification(notificationId, batchTitle, "No item to be processed");
            Log.d(tag, "runModuleScheduleBatchData|smartCardList.isEmpty()");
        }
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy");
        dbHelper.close();
        // shutdownNow cancels future runs and interrupts a batch that is currently running.
        executor.shutdownNow();
    }
}
