/*
 * Callbacks a month adapter uses to learn the year range, week start and selected day, and to
 * report a chosen day.
 */
package unnamed;

import com.fourmob.datetimepicker.date.DatePickerDialog;

public interface DatePickerController {
    int getFirstDayOfWeek();
    void onYearSelected(int year);
    void onDayOfMonthSelected(int year, int month, int day);
    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener onDateChangedListener);
    int getMaxYear();
    int getMinYear();
    MonthAdapter.CalendarDay getSelectedDay();
    void tryVibrate();

}
