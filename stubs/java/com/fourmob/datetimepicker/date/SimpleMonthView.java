/*
 * Stand-in for the date picker library, whose served build reports a tapped day as its own
 * CalendarDay, with package-private fields, and not as MonthAdapter's: a month grid that draws its
 * days, marks the selected one and reports the day tapped, under the library's names.
 */
package com.fourmob.datetimepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;

import unnamed.MonthAdapter;

public class SimpleMonthView extends View {

    /** Told which day was tapped. */
    public interface OnDayClickListener {
        void onDayClick(SimpleMonthView view, MonthAdapter.CalendarDay day);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDayClickListener listener;
    private int year;
    private int month;
    private int selectedDay = -1;
    private int weekStart = Calendar.SUNDAY;
    private int firstColumn;
    private int days;

    public SimpleMonthView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /** Forgets the month shown, before the view is reused. */
    public void reuse() {
        selectedDay = -1;
        days = 0;
    }

    public void setMonthParams(HashMap<String, Integer> params) {
        year = params.get("year");
        month = params.get("month");
        selectedDay = params.get("selected_day");
        weekStart = params.get("week_start");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        firstColumn = (calendar.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return getHeight() / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(cellHeight() / 2);
        for (int day = 1; day <= days; day++) {
            int cell = firstColumn + day - 1;
            float x = (cell % 7 + 0.5f) * cellWidth();
            float y = (cell / 7 + 0.5f) * cellHeight();
            if (day == selectedDay) {
                paint.setColor(0xFF00796B);
                canvas.drawCircle(x, y, Math.min(cellWidth(), cellHeight()) / 2, paint);
                paint.setColor(0xFFFFFFFF);
            } else {
                paint.setColor(0xFF212121);
            }
            canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
        }
    }

    /** The day under a point, or -1 outside the month. */
    public int dayAt(float x, float y) {
        int cell = (int) (y / cellHeight()) * 7 + (int) (x / cellWidth());
        int day = cell - firstColumn + 1;
        return day >= 1 && day <= days ? day : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = dayAt(event.getX(), event.getY());
            if (day > 0 && listener != null) {
                listener.onDayClick(this, new MonthAdapter.CalendarDay(year, month, day));
            }
        }
        return true;
    }
}
