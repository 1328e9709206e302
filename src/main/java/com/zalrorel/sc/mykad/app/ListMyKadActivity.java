/*
 * Hosts ListMyKadFragment in the container layout, with the startup checks inherited from
 * BaseFragmentActivity.
 */
package com.zalrorel.sc.mykad.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.fragment.ListMyKadFragment;


public class ListMyKadActivity extends BaseFragmentActivity {

  private static final String LOG_TAG = null;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // After a recreation, the fragment manager restores the fragment itself, so adding it only on
    // a fresh start avoids a duplicate.
    if (savedInstanceState == null) {
      ListMyKadFragment fragment = new ListMyKadFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.replace(R.id.container, fragment);
      fragmentTransaction.commit();
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * The returned layout must contain the container view used by the replace above.
   */
  @Override public int getLayoutId() {
    return R.layout.fragemnt_container;
  }
}
