/*
 * Stand-in for the date picker library, whose served build keeps these types package-private:
 * only the listener type the app's DatePickerController names.
 */
package com.fourmob.datetimepicker.date;

public class DatePickerDialog {

    /** Told when the picker's date changes. */
    public interface OnDateChangedListener {
        void onDateChanged();
    }
}
