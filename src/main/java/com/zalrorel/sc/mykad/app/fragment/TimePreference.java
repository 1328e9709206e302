/*
 * Stores a time of day as a string such as "01:30PM" in the "hh:mma" format and edits it with a
 * TimePicker shown in the preference dialog. The stored string is parsed into the hour and minute
 * fields when the initial value is set. The picker is loaded from those fields when the dialog
 * opens, and on Set the picked time is formatted back, offered to the change listener, and
 * persisted only if accepted.
 */
package com.zalrorel.sc.mykad.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimePreference extends DialogPreference {

    /**
     * Shared by all instances and replaced by each constructor; the static parse helpers use it,
     * and if no instance has been built yet the null format raises an exception that they turn
     * into 0.
     */
    private static SimpleDateFormat timeFormat;

    @SuppressLint("SimpleDateFormat")
    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        timeFormat = new SimpleDateFormat("hh:mma");
        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }

    // Responsible for parsing current string value to integers
    public static int parseHour(String time) {
        try {
            // Date.getHours counts on a 24-hour clock, so "01:30PM" gives 13 and "12:15AM" gives
            // 0; any unparsable string gives 0.
            return timeFormat.parse(time).getHours();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseMinute(String time) {
        try {
            return timeFormat.parse(time).getMinutes();
        } catch (Exception e) {
            return 0;
        }
    }

    private TimePicker timePicker = null;
    private int hour = 0;
    private int minute = 0;

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        //noinspection deprecation
        timePicker.setCurrentHour(hour);

        //noinspection deprecation
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int savedHour = hour;
            int savedMinute = minute;
            //noinspection deprecation
            hour = timePicker.getCurrentHour();

            //noinspection deprecation
            minute = timePicker.getCurrentMinute();

            // Only hour and minute are set on the current date, and the format ignores the rest,
            // so hour 13 and minute 5 become "01:05PM".
            Date date = new Date();
            date.setHours(hour);
            date.setMinutes(minute);

            String time = (timeFormat.format(date));
            if (callChangeListener(time)) {
                persistString(time);
            } else {
                // A rejected time leaves the fields at the saved one.
                hour = savedHour;
                minute = savedMinute;
            }

        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        String time;

        if (restoreValue) {
            if (defaultValue == null) {
                // Without a default, a missing persisted value falls back to one in the morning.
                time = getPersistedString("01:00AM");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            time = defaultValue.toString();
        }

        hour = parseHour(time);
        minute = parseMinute(time);

    }

}
