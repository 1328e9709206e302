/*
 * Email preference whose dialog OK button is enabled only while the entered text matches an email
 * pattern. onClick lets the superclass show the dialog, attaches a text watcher on the first click
 * only and disables the positive button; afterwards, each text change enables or disables that
 * button.
 */
package com.zalrorel.sc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import java.util.regex.Pattern;

public class EmailValidatorPreference extends EditTextPreference {

  /**
   * Taken again on every onClick, so the watcher always works on the button of the dialog
   * currently shown.
   */
  private Button positiveButton;
  private boolean watcherAdded;

  public EmailValidatorPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public EmailValidatorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EmailValidatorPreference(Context context) {
    super(context);
  }

  @Override
  protected void onClick() {
    super.onClick();
    // One watcher serves every opening of the dialog.
    if (!watcherAdded) {
      this.addEmailWatcher();
      watcherAdded = true;
    }
    // The dialog exists only after super.onClick, so the button starts disabled even when the
    // prefilled text is valid, until the text changes.
    if (this.getDialog() instanceof AlertDialog) {

      positiveButton = ((AlertDialog) this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
      positiveButton.setEnabled(false);
    }
    Log.d("prefUtil", "dialog : " + this.getDialog());
  }

  private void addEmailWatcher() {
    this.getEditText().addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        if (isValidEmail(s.toString())) {
          Log.d("prefUtil", s.toString() + " is valid email");
          positiveButton.setEnabled(true);
        } else {
          positiveButton.setEnabled(false);
          Log.d("prefUtil", s.toString() + " is invalid email");
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }
    });
  }

  private boolean isValidEmail(String emailString) {
    Pattern pattern = Pattern.compile(
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    return emailString != null && pattern.matcher(emailString).matches();
  }
}
