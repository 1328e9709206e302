/*
 * ListView that puts its own scroll listener on itself in every constructor and keeps it there.
 * That listener passes raw scroll events to a listener given through setOnScrollListener and works
 * out the scroll direction from the first visible item's index and its top offset, which it
 * reports to a ScrollDirectionListener.
 */
package com.zalrorel.sc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import unnamed.ScrollDirectionListener;

public class CustomListView extends ListView {

  private ScrollDirectionListener detectListener;
  private OnScrollListener scrollListener;

  public CustomListView(Context context) {
    super(context);
    init(context, null, null);
  }

  public CustomListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, null);
  }

  public CustomListView(Context context, AttributeSet attrs, int defaultStyle) {
    super(context, attrs, defaultStyle);
    init(context, attrs, defaultStyle);
  }

  private void init(Context context, AttributeSet attrs, Integer defaultStyle) {
    installScrollListener();
  }

  private void installScrollListener() {
    // Calls the superclass method directly because this class's override only stores the caller's
    // listener and never attaches it.
    super.setOnScrollListener(new OnScrollListener() {
      // Position from the previous callback, both starting at 0.
      int lastFirstItem;
      int lastTop;

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
          scrollListener.onScrollStateChanged(view, scrollState);
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        if (scrollListener != null) {
          scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (detectListener != null) {
          notifyDetector(view, firstVisibleItem);
        }
      }

      // Example: with the first item still 3 and its top moving from -10 to -25, top < lastTop, so
      // onScrollDown fires; if the first item goes from 5 to 4, onScrollUp fires. When the item
      // and top are both unchanged, no callback fires.
      private void notifyDetector(AbsListView view, int firstVisibleItem) {
        View item = view.getChildAt(0);
        int top = 0;
        if (item != null) {
          top = item.getTop();
        }

        if (firstVisibleItem == lastFirstItem) {
          if (top > lastTop) {
            detectListener.onScrollUp();
          } else if (top < lastTop) {
            detectListener.onScrollDown();
          }
        } else if (firstVisibleItem < lastFirstItem) {
          detectListener.onScrollUp();
        } else {
          detectListener.onScrollDown();
        }

        lastTop = top;
        lastFirstItem = firstVisibleItem;
      }
    });
  }

  /**
   * The internal listener stays attached and forwards to the one stored here.
   */
  @Override
  public void setOnScrollListener(OnScrollListener listener) {
    scrollListener = listener;
  }

  public void setOnDetectScrollListener(ScrollDirectionListener listener) {
    detectListener = listener;
  }
}
