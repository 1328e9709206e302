/*
 * Runs the daily purge of old smart card records and schedules or cancels the repeating alarm that
 * triggers it. scheduleAlarm sets a daily RTC_WAKEUP alarm whose PendingIntent targets this same
 * receiver. Each broadcast runs onReceive, which counts and deletes records older than the
 * configured purge day, using the date column chosen by the purge type preference, and then posts
 * a notification with the count. If purging is disabled in preferences, onReceive stops
 * DataPurgingSchedulerService instead, and that service's onDestroy cancels the alarm. The lock
 * and the alarmSet flag belong to each instance, so they only coordinate calls made on the same
 * object.
 */
package com.zalrorel.sc.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.MyKadSettingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.support.v4.app.NotificationCompat;
import unnamed.PrefUtils;
import unnamed.SmartCardDataSource;
import unnamed.SmartCardLogger;

public class AlarmManagerDataPurgeReceiver extends BroadcastReceiver {

    private static String tag = "AlarmManagerDataPurgeReceiver";
    private SmartCardDataSource dbHelper;
    /**
     * Guards onReceive, scheduleAlarm and cancelAlarm on this instance, so a purge and a
     * reschedule on the same object cannot interleave.
     */
    private Object lock = new Object();

    /**
     * Set by scheduleAlarm and cleared by cancelAlarm. DataPurgingSchedulerService reads it so
     * that it does not schedule twice from the same receiver object.
     */
    private boolean alarmSet = false;

   @Override
    public void onReceive(Context context, Intent intent) {
        if (PrefUtils.isPurgeEnabled(context)) {
            synchronized (lock) {
                Log.d(tag, "onReceive");
                SmartCardLogger.log("data purge broadcast =>");
                int numberOfPurgedData = purgeOldData(context);

                // When zero rows are purged nothing is posted, so the user is only told when
                // records were actually removed.
                if (numberOfPurgedData > 0) {
                    notifyPurged(context, numberOfPurgedData);
                }
            }
        } else {
            // Stopping the scheduler service runs its onDestroy, which calls cancelAlarm, so no
            // further purge broadcasts arrive until the service is started again.
            context.stopService(new Intent(context, DataPurgingSchedulerService.class));
        }
    }

    private void notifyPurged(Context context, int numberOfPurgedData) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent defaultIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String message = "You can configure data purging policy from \"Settings\" menu";
        Intent settingsIntent = new Intent(context, MyKadSettingActivity.class);
        // Both PendingIntents use request code 0, but their intents differ, so they remain
        // separate PendingIntents.
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, "smart-card")
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(numberOfPurgedData + " records are purged.")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .addAction(R.drawable.action_settings, "Settings", settingsPendingIntent)
                .build();
        // OnSyncDataService also uses notification id 1, so a sync notice and a purge notice
        // replace each other.
        notificationManager.notify(1, notification);
    }

    private int purgeOldData(Context context) {
        // A fresh data source is opened for each purge and closed before returning; the dbHelper
        // field only holds the most recent one.
        dbHelper = new SmartCardDataSource(context);
        dbHelper.open();
        Log.i("AlarmReceiver", "purgeOldSmartCardData start");

        String purgeDay = PrefUtils.getPurgeDay(context);
        String purgeColumn = getPurgeColumn(context);
        // The count is taken before deleting, and that count is what gets returned and shown. The
        // delete is skipped when the count is zero.
        int numberOfRows = dbHelper.countOlderThan(purgeDay, purgeColumn);

        if (numberOfRows > 0) dbHelper.deleteOlderThan(purgeDay, purgeColumn);
        dbHelper.close();

        Log.i("AlarmReceiver", "purgeOldSmartCardData end");

        return numberOfRows;
    }

    /**
     * Maps purge type preference values 1, 2 and 3 to created_date, onEmailDate and
     * onCSVGenerateDate. Any other value yields an empty column name, which is passed unchanged to
     * the count and delete queries.
     */
    private String getPurgeColumn(Context context) {
        String purgeOption = PrefUtils.getPurgeType(context);

        String purgeColumn = "";

        if (purgeOption.equals("1"))
            purgeColumn = "created_date";

        if (purgeOption.equals("2"))
            purgeColumn = "onEmailDate";

        if (purgeOption.equals("3"))
            purgeColumn = "onCSVGenerateDate";

        return purgeColumn;
    }

    public void scheduleAlarm(Context context) {
        synchronized (lock) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarmMgr = new Intent(context, AlarmManagerDataPurgeReceiver.class);
            // scheduleAlarm and cancelAlarm build this PendingIntent with the same intent and
            // request code. That lets cancelAlarm match it, and a later setRepeating call with it
            // replaces the earlier alarm.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarmMgr, 0);

            String strPurgeTime = PrefUtils.getPurgeTime(context);
            SimpleDateFormat hourMinuteFormatter = new SimpleDateFormat("hh:mma");

            Calendar targetAtTime = Calendar.getInstance();

            targetAtTime.set(Calendar.SECOND, 0);
            targetAtTime.set(Calendar.MILLISECOND, 0);

            try {
                // The hh:mma pattern parses a 12-hour time with an AM/PM marker. For example,
                // 01:30PM gives getHours 13 and getMinutes 30, which are copied onto today's date.
                // A null or unparsable preference lands in the catch and falls back to 01:00.
                Date dPurgeTime = hourMinuteFormatter.parse(strPurgeTime);
                targetAtTime.set(Calendar.HOUR_OF_DAY, dPurgeTime.getHours());
                targetAtTime.set(Calendar.MINUTE, dPurgeTime.getMinutes());
            } catch (Exception e) {
                Log.e(tag, "error in parsing date from preference. auto set to 1am", e);
                //in case parsing error, set to default 1am;
                targetAtTime.set(Calendar.HOUR_OF_DAY, 1);
                targetAtTime.set(Calendar.MINUTE, 0);
            }
            Calendar cal = Calendar.getInstance();

            // If today's target time has already passed, the first run moves to tomorrow. At 14:00
            // with a 13:30 target, the alarm starts tomorrow at 13:30 and then repeats every 24
            // hours. Because seconds are zeroed, a target in the current minute also counts as
            // passed: at 13:30:20 it moves to tomorrow.
            if (cal.after(targetAtTime)) {
                targetAtTime.add(Calendar.DATE, 1);
            }
            Log.d(tag, "alarm run time @=>" + targetAtTime.getTime());
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    targetAtTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    alarmIntent);
            alarmSet = true;
        }
    }

    /* Cancels the alarm */
    public void cancelAlarm(Context context) {
        synchronized (lock) {
            Log.d(tag, "cancelAlarm");
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarmMgr = new Intent(context, AlarmManagerDataPurgeReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarmMgr, 0);
            alarmMgr.cancel(alarmIntent);

            alarmSet = false;
        }
    }

    public boolean isAlarmSet() {
        return alarmSet;
    }

}
