/*
 * Schedules a daily wake-up alarm that fires this receiver; on each broadcast the receiver starts
 * OnSyncDataService through ServiceStarter. The alarm time comes from the sync time preference and
 * is computed the same way as in the purge receiver. The time is parsed as hh:mma, falls back to
 * 01:00 on failure, and moves to tomorrow if it has already passed. scheduleAlarm and cancelAlarm
 * build matching PendingIntents, so a cancel finds the alarm that was set.
 */
package com.zalrorel.sc.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.PrefUtils;
import unnamed.ServiceStarter;

public class AlarmManagerDataSyncReceiver extends BroadcastReceiver {

    private static String tag = "AlarmManagerDataSyncReceiver";
    private Object lock = new Object();
    private boolean alarmSet=false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "AlarmManagerDataSyncReceiver" + "|" + "BroadcastReceiver" + "|" + "onReceive");
        synchronized (lock) {
            // The sync work itself runs in OnSyncDataService's onHandleIntent on that service's
            // worker thread, not in this receiver.
            ServiceStarter.start(context, new Intent(context, OnSyncDataService.class));
        }
    }

    public void scheduleAlarm(Context context) {
        synchronized (lock) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarmMgr = new Intent(context, AlarmManagerDataSyncReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarmMgr, 0);

            String strSyncTime = PrefUtils.getSyncTime(context);
            SimpleDateFormat hourMinuteFormatter = new SimpleDateFormat("hh:mma");

            Calendar targetAtTime = Calendar.getInstance();

            targetAtTime.set(Calendar.SECOND, 0);
            targetAtTime.set(Calendar.MILLISECOND, 0);

            try {
                // For example, 09:15PM gives hours 21 and minutes 15. A null or malformed
                // preference falls back to 01:00.
                Date dSyncTime = hourMinuteFormatter.parse(strSyncTime);
                targetAtTime.set(Calendar.HOUR_OF_DAY, dSyncTime.getHours());
                targetAtTime.set(Calendar.MINUTE, dSyncTime.getMinutes());
            } catch (Exception e) {
                Log.e(tag, "error in parsing date from preference. auto set to 1am", e);
                targetAtTime.set(Calendar.HOUR_OF_DAY, 1);
                targetAtTime.set(Calendar.MINUTE, 0);
            }

            //check if current time is greater the target time
            if (Calendar.getInstance().after(targetAtTime)) {
                targetAtTime.add(Calendar.DATE, 1);
            }

            Log.d(tag, "alarm run time @ " + targetAtTime.getTime());
            Log.d(tag, "targetAtTime.getTimeInMillis():" + targetAtTime.getTimeInMillis() + "" +
                    "|System.currentTimeMillis():" + System.currentTimeMillis());

            // setRepeating with a PendingIntent that matches an existing alarm replaces that
            // alarm. Calling scheduleAlarm again therefore moves the time rather than adding a
            // second alarm.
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
            Intent intentAlarmMgr = new Intent(context, AlarmManagerDataSyncReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarmMgr, 0);
            alarmMgr.cancel(alarmIntent);

            alarmSet = false;
        }
    }

    /**
     * Always returns false, so DataSyncSchedulerService calls scheduleAlarm on every start command
     * and re-sets the alarm from the current preference.
     */
    public boolean isAlarmSet() {
        return false;
    }
}
