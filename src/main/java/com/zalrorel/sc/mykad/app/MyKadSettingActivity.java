package com.zalrorel.sc.mykad.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.app.fragment.MyKadSettingFragment;

/**
 * Hosts the settings screen.
 */
public class MyKadSettingActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .replace(android.R.id.content, new MyKadSettingFragment())
          .commit();
    }
  }

  /**
   * The processors read their settings when attached, so leaving the settings re-attaches them.
   */
  @Override protected void onPause() {
    super.onPause();
    ((SmartcardApplication) getApplication()).processPendingData(this);
  }
}
