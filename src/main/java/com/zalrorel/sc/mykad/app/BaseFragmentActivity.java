/*
 * Gives subclasses their layout through getLayoutId and, on each resume, gates them on two startup
 * conditions. Missing license credentials open the activation screen, and an unfinished intro
 * replaces the activity with the intro pager.
 */
package com.zalrorel.sc.mykad.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.zalrorel.sc.intro.IntroPagerView;

import unnamed.DeviceIdUtil;

/**
 * Base class for fragment-hosting activities.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
  private boolean firstRun = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
  }

  @Override protected void onResume() {
    super.onResume();
    checkStartupState();
  }

  public abstract int getLayoutId();

  public void viewDeviceId(View view) {
    Toast.makeText(this, "viewDeviceId", Toast.LENGTH_LONG).show();
  }

  /**
   * Check license state and show the intro if it has not been completed.
   */
  public void checkStartupState() {
    // Both checks run in the same call. Without credentials and without the intro flag, both the
    // activation screen and the intro are started, and this activity finishes.
    if (!DeviceIdUtil.hasLicenseCredentials(this)) {
      openActivationScreen();
    }

    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("intro", false)) {
      startActivity(new Intent(this, IntroPagerView.class));
      finish();
    }
  }

  /**
   * Start activation screen.
   */
  public void openActivationScreen() {
    Intent intent = new Intent(this, ActivationActivity.class);
    // NO_HISTORY drops the activation screen from the stack as soon as the user leaves it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    startActivity(intent);
  }
}
