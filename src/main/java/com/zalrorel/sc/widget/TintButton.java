/*
 * AppCompatImageView subclass that adds no behaviour; its constructors only pass their arguments
 * to the superclass.
 */
package com.zalrorel.sc.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TintButton extends AppCompatImageView {

  public TintButton(Context context) {
    super(context);
  }

  public TintButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TintButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
