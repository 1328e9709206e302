/*
 * EditText that opens a date picker when a touch is released or when it gains focus. The chosen
 * date is written as dd/MM/yyyy text, after which focus is cleared; getDate parses the current
 * text back into a Date on each call, so it reflects any text set through setText. The touch
 * handler takes every touch event.
 */
package com.zalrorel.sc.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.support.v4.view.MotionEventCompat;

public class DateEditText extends AppCompatEditText
    implements DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener, View.OnTouchListener {

  /**
   * Returns the static context, which belongs to the most recently constructed field, not
   * necessarily this one.
   */
  public static Context getCntxt() {
    return context;
  }

  /**
   * On a parse failure, including empty text, date becomes null.
   */
  public void setDate() {
    // Same pattern as formatDate, so text written by onDateSet parses back; SimpleDateFormat is
    // lenient by default, so "32/01/2020" rolls over to 1 February.
    String dateFormat = "dd/MM/yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
    try {
      date = sdf.parse(this.getText().toString());
    } catch (ParseException e) {
      date = null;
    }
  }

  public Date getDate() {
    setDate();
    return date;
  }

  /**
   * Shared by all instances: the context of the most recently constructed one. Each picker is shown
   * on its own field's context instead.
   */
  private static Context context;
  private boolean pickerEnabled;

  private Date date;

  public DateEditText(Context context) {
    super(context);
    DateEditText.context = context;
    this.setOnTouchListener(this);
    this.setOnFocusChangeListener(this);
    this.setFocusable(true);
    pickerEnabled = false;
  }

  public DateEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    DateEditText.context = context;
    this.setFocusable(true);
    this.setOnTouchListener(this);
    this.setOnFocusChangeListener(this);
    pickerEnabled = false;
  }

  /**
   * month is zero-based, as both DatePicker and Calendar.set use it; the time of day stays at the
   * current time. Clearing focus lets a later focus gain open the picker again.
   */
  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    Calendar c = Calendar.getInstance();
    c.set(year, month, dayOfMonth);
    long milis = c.getTimeInMillis();
    this.setText(formatDate(milis));
    this.clearFocus();
  }

  private String formatDate(long mSec) {
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
      return sdf.format(mSec);
  }


  /**
   * The picker always opens on today's date, not on the date already in the field.
   */
  private void showDatePicker() {
    // Get Current Date
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    DatePickerDialog datePickerDialog =
        new DatePickerDialog(getContext(), this, year, month, day);
    datePickerDialog.show();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (MotionEventCompat.getActionMasked(event)) {
      case MotionEvent.ACTION_UP:
        showDatePicker();
        break;

      default:
        break;
    }
    return true;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (v instanceof DateEditText) {
      if (hasFocus) {
        showDatePicker();
      }
    }
  }
}
