/*
 * Stand-in for the date picker library, whose served build keeps this listener package-private:
 * only the listener type the app's DatePickerController names, under the library's name.
 */
package com.fourmob.datetimepicker.date;

public class DatePickerDialog {

    /** Told when the picker's date changes. */
    public interface OnDateChangedListener {
        void onDateChanged();
    }
}
