/*
 * Stand-in for the PodSlider library, which is not served: one dot a page of a ViewPager, the
 * current page's dot filled.
 */
package com.bhargavms.podslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PodSlider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public PodSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        float radius = getHeight() / 4f;
        float gap = radius * 4;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            boolean current = i == pager.getCurrentItem();
            paint.setColor(current ? 0xFF00796B : 0xFFB0BEC5);
            canvas.drawCircle(start + i * gap, getHeight() / 2f, current ? radius * 1.4f : radius, paint);
        }
    }
}
