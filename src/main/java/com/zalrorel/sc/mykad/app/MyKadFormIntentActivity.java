/*
 * Answers a request intent carrying the SEND action named below. If the intent module is licensed,
 * it shows a MyKadFormFragment and hands the read MyKad fields back to the caller as extras
 * through setResult. Back and the fragment's result listener both end in returnResult, which
 * finishes the activity.
 */
package com.zalrorel.sc.mykad.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.fragment.MyKadFormFragment;

import unnamed.DeviceIdUtil;
import unnamed.MyKadData;
import unnamed.PrefUtils;
import unnamed.ResultListener;

/**
 * Smartcard Intent Activity.
 */
public class MyKadFormIntentActivity extends BaseFragmentActivity implements ResultListener {

  private boolean enableMykadImage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    Log.d("MyKadFormIntentActivity", "onCreate");
    super.onCreate(savedInstanceState);
    // The override below checks only the license, so this activity is never redirected to the
    // intro. onResume in the base class runs the same check again.
    checkStartupState();

    if (getIntent() != null) {
      enableMykadImage = getIntent().getBooleanExtra("enable_mykad_image", false);
      Log.e("", "getAction:" + getIntent().getAction());
      // Any other action leaves the container empty.
      if (TextUtils.equals(getIntent().getAction(), "com.zalrorel.sc.mykad.action.SEND")) {
        if (PrefUtils.getModuleFlag(this).isIntentModule()) {
          MyKadFormFragment fragment = new MyKadFormFragment();
          fragment.setIcImageEnabled(enableMykadImage);
          fragment.setResultListener(this);
          fragment.setHideOnUsbEvent(true);
          FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
          fragmentTransaction.replace(R.id.container, fragment);
          fragmentTransaction.commit();
        } else {
          // Replaces the container layout with a notice, so no fragment is shown.
          setContentView(R.layout.intent_module_not_enabled);
        }
      }
    }
  }

  /**
   * Back returns a canceled result instead of using the default back behaviour.
   */
  @Override public void onBackPressed() {
    returnResult(false, null);
  }

  @Override public void onResult(boolean success, MyKadData data) {
    Log.d(this.getClass().getSimpleName(), "Result: " + success);
    returnResult(success, data);
  }

  /**
   * The launching intent is reused as the result data. Only success with non-null data gives
   * RESULT_OK and the fields; otherwise RESULT_CANCELED goes back with the original extras. The
   * photo bytes are added only when the caller asked for them with enable_mykad_image.
   */
  public void returnResult(boolean success, MyKadData data) {

    int resultCode = RESULT_CANCELED;
    Intent intent = getIntent();
    if (success && data != null) {
      resultCode = RESULT_OK;
      Log.d(this.getClass().getSimpleName(), "name: " + data.getName());
      intent.putExtra("name", data.getName());
      intent.putExtra("nric", data.getIdNumber());
      intent.putExtra("oldIC", data.getOldIdNumber());
      intent.putExtra("dateOfBirth", data.getBirthDate());
      intent.putExtra("placeOfBirth", data.getBirthPlace());
      intent.putExtra("gender", data.getGender());
      intent.putExtra("address1", data.getAddress1());
      intent.putExtra("address2", data.getAddress2());
      intent.putExtra("address3", data.getAddress3());
      intent.putExtra("postcode", data.getPostcode());
      intent.putExtra("city", data.getCity());
      intent.putExtra("state", data.getState());
      intent.putExtra("race", data.getRace());
      intent.putExtra("religion", data.getReligion());
      intent.putExtra("citizenship", data.getCitizenship());
      if (enableMykadImage) {
        intent.putExtra("imageBytes", data.getPhoto());
      }
    }
    setResult(resultCode, intent);
    finish();
  }

  @Override public void checkStartupState() {
    if (!DeviceIdUtil.hasLicenseCredentials(this)) {
      openActivationScreen();
    }
  }
  @Override public void openActivationScreen() {
    Intent intent = new Intent(this, ActivationActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    startActivity(intent);
  }

  @Override public int getLayoutId() {
    return R.layout.fragemnt_container;
  }
}
