/*
 * Collects a reference number and device name, hands them to the application's activate call, and
 * receives the licence reply through onLicense. On success the licence is applied and the record
 * list opens in place of this screen; otherwise the server's message is shown.
 */
package com.zalrorel.sc.mykad.app.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.fta.JsonActivationV2Request;
import com.zalrorel.sc.fta.JsonLicenseV2Response;
import com.zalrorel.sc.fta.JsonResponse;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.ListMyKadActivity;

import unnamed.LicenseCallback;

/**
 * Activation form: the reference number and device name go to the licence server, and a
 * successful reply is saved as the licence.
 */
public class ActivationFragment extends Fragment implements View.OnClickListener, LicenseCallback {
  private EditText refNo;
  private EditText deviceName;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activation_form, container, false);
    refNo = view.findViewById(R.id.ref_no);
    deviceName = view.findViewById(R.id.device_name);
    // The device model is only a default; the user may edit it before activating.
    deviceName.setText(Build.MODEL);
    view.findViewById(R.id.activate_button).setOnClickListener(this);
    return view;
  }

  @Override public void onClick(View view) {
    // A blank or spaces-only reference number stops here with a field error, and no request is
    // made.
    if (TextUtils.isEmpty(refNo.getText().toString().trim())) {
      refNo.setError("Please enter the reference number");
      return;
    }
    JsonActivationV2Request request = new JsonActivationV2Request();
    request.setRefNo(refNo.getText().toString().trim());
    request.setDeviceName(deviceName.getText().toString().trim());
    try {
      SmartcardApplication.getInstance().activate(request, this);
    } catch (Exception e) {
      Log.e("ActivationFragment", "activate", e);
      Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  @Override public void onLicense(JsonLicenseV2Response response) {
    // The reply can arrive after the fragment has left its activity, and then nothing is done.
    if (getActivity() == null) {
      return;
    }
    // TextUtils.equals also copes with a null status, which falls to the error branch.
    if (TextUtils.equals(JsonResponse.JSON_STATUS.SUCCESS.getStatus(), response.getStatus())) {
      SmartcardApplication.getInstance().applyLicense(response, refNo.getText().toString().trim(),
          deviceName.getText().toString().trim());
      startActivity(new Intent(getActivity(), ListMyKadActivity.class));
      // Finishing after starting the list takes this form off the back stack.
      getActivity().finish();
    } else {
      Toast.makeText(getActivity(), response.getStatusMessage(), Toast.LENGTH_LONG).show();
    }
  }
}
