/*
 * Holds the activation screen. On every resume it asks for five runtime permissions until all are
 * granted, and it offers a dialog that shows the device ID and can share it through a send
 * chooser. Grant results come back in onRequestPermissionsResult, and a denial shows a
 * non-cancelable dialog that either asks again or exits the app. checkPermissions reports missing
 * permissions; when none are missing, it calls SmartcardApplication.getInstance().init() as a side
 * effect, so init runs on each check that passes.
 */
package com.zalrorel.sc.mykad.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.R;

import unnamed.DeviceIdUtil;

public class ActivationActivity extends AppCompatActivity {
  // Request code for the required permissions
  private static final int REQUEST_EXTERNAL_STORAGE = 1;
  // Set while the denial dialog waits for the user, so resuming does not ask again behind it.
  private boolean permissionDialogShown;
  /**
   * checkPermissions and requestRequiredPermissions read this array by index 0 to 4, so adding an
   * entry also means extending both of them.
   */
  private static String[] requiredPermissions = {
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.GET_ACCOUNTS,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_activation);
  }

  public void viewDeviceId(View view) {
    showDeviceIdDialog();
  }


  @Override protected void onResume() {
    super.onResume();
     // checkPermissions returns true when something is missing, so the request is made only then;
     // when all permissions are granted, the call itself triggers init instead.
     if(!permissionDialogShown && checkPermissions(this)){requestRequiredPermissions();}

  }

  @Override public void onBackPressed() {
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.addCategory(Intent.CATEGORY_HOME);
    startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(startMain);
    this.finish();
    // System.exit ends the app process once the home screen has been launched. The Exit App button
    // of the denial dialog routes here as well.
    System.exit(0);
  }
  private void showDeviceIdDialog() {
      // The dialog appears only when checkPermissions reports nothing missing, and that check also
      // calls init. While a permission is missing, tapping does nothing.
      if(!checkPermissions(ActivationActivity.this)) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivationActivity.this);
        alertDialog.setTitle("Device ID");
        alertDialog.setMessage(DeviceIdUtil.deviceUuidFallback(ActivationActivity.this));
        alertDialog.setPositiveButton("Send It", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, " User Device ID");
                intent.putExtra(Intent.EXTRA_TEXT, "this is Mykad Reader Device ID:" + DeviceIdUtil.deviceUuidFallback(getBaseContext()));
                startActivity(Intent.createChooser(intent, "Send With "));
            }
        });

        alertDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();

    }
  }
  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }


  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Request code 1 is the only one this activity sends; any other code is passed to the
    // superclass.
    switch (requestCode) {
      case REQUEST_EXTERNAL_STORAGE:
          if (allPermissionsGranted(grantResults)) {
              SmartcardApplication.getInstance().init();
          }
          else {

           // Set before the dialog is shown, so a resume while it is up does not launch a second
           // request. Request Again clears the flag and calls onResume directly to rerun the
           // check.
           permissionDialogShown = true;
           new AlertDialog.Builder(ActivationActivity.this)
                      .setTitle("Permissions")
                      .setMessage("Permission Denied, Please to continue using the APP, you must grant all these permissions.")
                      .setPositiveButton("Request Again", new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {permissionDialogShown = false; onResume();}})
                      .setNegativeButton("Exit App", new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {onBackPressed();}})
                      .setCancelable(false).show();

          }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * An empty result array, which the platform delivers when the request is interrupted, counts as
   * denied; otherwise every entry must be granted.
   */
  private boolean allPermissionsGranted(int[] grantResults) {
    if (grantResults.length < 1) {
      return false;
    }
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true when any required permission is still missing; otherwise initializes the
   * application and returns false.
   */
  public static boolean checkPermissions(Context context) {
    // Below API 23, permissions are granted at install, so the check goes straight to the granted
    // branch. For example, on API 22 this calls init and returns false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
            ContextCompat.checkSelfPermission(context, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, requiredPermissions[1]) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, requiredPermissions[2]) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, requiredPermissions[3]) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, requiredPermissions[4]) != PackageManager.PERMISSION_GRANTED
          )) {
      return true;
    }else{Log.e("Permissions","Granted");  SmartcardApplication.getInstance().init();}

    return false;
  }

  /**
   * Requests the required permissions, showing an explanation first when a rationale should be shown.
   */
  private void requestRequiredPermissions() {
    // If any of the five needs a rationale, an explanation dialog comes first and the request is
    // made only from its button. setCancelable(false) keeps that dialog from being dismissed any
    // other way.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0]) ||
           ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[1]) ||
           ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[2]) ||
           ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[3]) ||
           ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[4])) {

      new AlertDialog.Builder(this)
          .setTitle("Permissions")
          .setMessage("Permission is required to continue using the App.")
          .setPositiveButton("Request", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                  ActivityCompat.requestPermissions(ActivationActivity.this, requiredPermissions, REQUEST_EXTERNAL_STORAGE);
              }
          })
          .setCancelable(false)
          .show();

    } else {
      ActivityCompat.requestPermissions(this, requiredPermissions, REQUEST_EXTERNAL_STORAGE);
    }
  }

}
