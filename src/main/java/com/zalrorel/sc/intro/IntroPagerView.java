/*
 * Runs a swipeable intro in which a ViewPager is fed by IntroPagerAdapter, a PodSlider page
 * indicator is bound to it, and next/previous buttons step the pager one page at a time. A
 * page-change listener hides next on the last page and previous on the first page. The back key is
 * swallowed, so the intro can only be left from inside its pages.
 */
package com.zalrorel.sc.intro;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bhargavms.podslider.PodSlider;
import com.zalrorel.sc.mykad.R;

import unnamed.IntroPagerAdapter;

public class IntroPagerView extends AppCompatActivity {
  private static final String TAG = IntroPagerView.class.getSimpleName();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.intro_pager_layout);
    ViewPager pager = findViewById(R.id.pager);
    PodSlider podSlider = findViewById(R.id.pods);

    final View next = findViewById(R.id.next);
    final View previous = findViewById(R.id.previous);
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The last index is the count minus one; with two pages, selecting position 1 hides next.
        if (position == pager.getAdapter().getCount() - 1) {
          next.setVisibility(View.GONE);
        } else {
          next.setVisibility(View.VISIBLE);
        }

        if (position > 0) {
          previous.setVisibility(View.VISIBLE);
        } else {
          previous.setVisibility(View.GONE);
        }
      }
    });

    next.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
      }
    });

    previous.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
      }
    });

    pager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
    // Keeps up to two pages on each side of the current one alive instead of recreating them.
    pager.setOffscreenPageLimit(2);
    podSlider.setUpWithViewPager(pager);
  }

  @Override public void onBackPressed() {
    // Back navigation is disabled during the intro.
  }
}
