/*
 * Supplies one month view per list row for a date picker, covering every month from the
 * controller's minimum to its maximum year. Each row position maps to a year and month, and each
 * view gets a refilled parameter map holding the selected day, year, month and week start. A day
 * click vibrates, notifies the controller, and then stores the day as selected, which refreshes
 * the list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fourmob.datetimepicker.date.SimpleMonthView;

import java.util.Calendar;
import java.util.HashMap;

public class MonthAdapter extends BaseAdapter implements SimpleMonthView.OnDayClickListener {
    protected static int DAYS_IN_WEEK = 7;
    private final Context context;
    private final DatePickerController controller;
    private CalendarDay selectedDay;

    public MonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        resetToToday();
        // Today is selected first and then replaced by the controller's selected day, so the
        // controller must already answer when the adapter is built.
        setSelectedDay(this.controller.getSelectedDay());
    }

    private boolean isSelected(int year, int month) {
        return selectedDay.year == year && selectedDay.month == month;
    }

    @Override
    public int getCount() {
        // There are twelve rows per year, with both ends included: a 1900 to 2100 range gives 201
        // × 12 = 2412 rows.
        return (controller.getMaxYear() - controller.getMinYear() + 1) * 12;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleMonthView simpleMonthView;
        HashMap<String, Integer> hashmap;
        
        if (convertView != null) {
            simpleMonthView = (SimpleMonthView) convertView;
            // A recycled view's tag is read back as its parameter map; if there is none, a new map
            // is made, and either way it is cleared before refilling.
            hashmap = (HashMap<String, Integer>) simpleMonthView.getTag();
        } else {
            simpleMonthView = new SimpleMonthView(this.context);
            simpleMonthView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            simpleMonthView.setClickable(true);
            simpleMonthView.setOnDayClickListener(this);
            hashmap = null;
        }

        if (hashmap == null) {
            hashmap = new HashMap<String, Integer>();
        }

        hashmap.clear();

        // Months are zero-based: position 14 with a minimum year of 2000 gives month 2 of 2001.
        final int month = position % 12;
        final int year = position / 12 + controller.getMinYear();
        // -1 marks that no day in this month is selected.
        final int selectedDay = isSelected(year, month) ? this.selectedDay.day : -1;

        // reuse runs before the new parameters are set, and invalidate afterwards triggers a
        // redraw.
        simpleMonthView.reuse();
        hashmap.put("selected_day", selectedDay);
        hashmap.put("year", year);
        hashmap.put("month", month);
        hashmap.put("week_start", controller.getFirstDayOfWeek());
        
        simpleMonthView.setMonthParams(hashmap);
        simpleMonthView.invalidate();
        return simpleMonthView;
    }

    protected void resetToToday()
    {
        selectedDay = new CalendarDay(System.currentTimeMillis());
    }
    
    
    @Override
    public void onDayClick(SimpleMonthView simpleMonthView, CalendarDay calendarDay){
        if(calendarDay != null)
            onDaySelected(calendarDay);
    }

    protected void onDaySelected(CalendarDay calendarDay)
    {
        // The controller is notified before the adapter records the new selection, and
        // setSelectedDay then refreshes every row.
        controller.tryVibrate();
        controller.onDayOfMonthSelected(calendarDay.year, calendarDay.month, calendarDay.day);
        setSelectedDay(calendarDay);
    }

    public void setSelectedDay(CalendarDay calendarDay)
    {
        selectedDay = calendarDay;
        notifyDataSetChanged();
    }

    /**
     * Year, month and day triple, with month following Calendar's zero-based numbering when filled
     * from millis or a Calendar. Only the millis-based constructors create the Calendar field; the
     * others leave it null.
     */
    public static class CalendarDay {
        private Calendar calendar;
        public int year;
        public int month;
        int day;

        public CalendarDay()
        {
            setFromMillis(System.currentTimeMillis());
        }

        public CalendarDay(int year, int month, int day)
        {
            setDate(year, month, day);
        }

        public CalendarDay(long millis)
        {
            setFromMillis(millis);
        }

        public CalendarDay(Calendar calendar)
        {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Reuses the held Calendar when there is one and reads the fields in the default time
         * zone.
         */
        private void setFromMillis(long millis){
            if (calendar == null)
            {
                calendar = Calendar.getInstance();
            }
            calendar.setTimeInMillis(millis);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Copies only the three fields; the source's Calendar is not shared.
         */
        public void copyFrom(CalendarDay calendarDay){
            year = calendarDay.year;
            month = calendarDay.month;
            day = calendarDay.day;
        }

        public void setDate(int y, int m, int d){
            year = y;
            month = m;
            day = d;
        }

    }

}
