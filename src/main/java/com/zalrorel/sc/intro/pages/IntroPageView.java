/*
 * Builds one intro page as a fragment whose content depends on the position passed to newInstance.
 * Position 0 shows the welcome text with a link. Position 1 shows the verification image and the
 * privacy and product links, and reveals the done button. Links are clickable spans that open a
 * browser through openUrl. The done button records that the intro was seen and jumps to
 * ListMyKadActivity in a fresh task.
 */
package com.zalrorel.sc.intro.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.ListMyKadActivity;

import unnamed.SpannableBuilder;

public class IntroPageView extends Fragment implements View.OnClickListener {
  private ImageView imageView;
  private AppCompatTextView textView;

  /**
   * The position goes into the arguments bundle rather than a field, so it survives the fragment
   * being recreated by the system.
   */
  public static IntroPageView newInstance(int position) {
    Bundle bundle = new Bundle();
    bundle.putInt("position", position);
    IntroPageView fragment = new IntroPageView();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.intro_page_layout, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    imageView = view.findViewById(R.id.image);
    textView = view.findViewById(R.id.text);
    view.findViewById(R.id.done).setOnClickListener(this);
    // Without LinkMovementMethod, the clickable spans added by appendLink would render but would
    // not respond to taps.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    int position = getArguments().getInt("position");
    // Any position other than 0 or 1 leaves the inflated layout untouched.
    switch (position) {
      case 0:
        showWelcomeText();
        break;
      case 1:
        showVerificationText();
        view.findViewById(R.id.done).setVisibility(View.VISIBLE);
        break;
    }
  }

  private void showWelcomeText() {
    textView.setText(SpannableBuilder.create()
        .append(
            "This app reads MyKad details from the chip, as well as to perform thumbprint verification through supported hardware.")
        .append("\n\n\n")
        .append("Usage of this app requires activation with a valid license.")
        .append("\n\n\n")
        .append("Please visit  ")
        .appendLink("readerapp.example", new View.OnClickListener() {
          @Override public void onClick(View view) {
            openUrl("http://readerapp.example/");
          }
        })
        .append(" to view pricing and purchase the supported reader hardware."));
  }

  private void showVerificationText() {
    imageView.setImageResource(R.drawable.icon_id_verification);
    textView.setText(SpannableBuilder.create()
        .append("By using Mobile MyKad Reader app you agree to our ")
        .appendLink("Privacy Policy.", new View.OnClickListener() {
          @Override public void onClick(View view) {
            openUrl("http://examplesoft.example/mobile-mykad-reader-app-privacy-policy/");
          }
        })
        .append("\n\n\n")
        .append("To learn more about other Examplesoft\u2019s ID reading, scanning and verification products, visit ")
        .appendLink("examplesoft.example", new View.OnClickListener() {
          @Override public void onClick(View view) {
            openUrl("http://examplesoft.example/products/mobile-photo-id-reader-ocr/");
          }
        })
        .append("."));
  }

  private void openUrl(String url) {
    // If no installed app handles the view intent, startActivity throws ActivityNotFoundException.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.done:
        // BaseFragmentActivity.checkStartupState reads the intro flag. apply writes it to disk
        // asynchronously, but the in-memory preferences already hold the new value before the next
        // activity checks it.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("intro", true).apply();
        Intent intent = new Intent(getContext(), ListMyKadActivity.class);
        // Clearing the task removes the intro pager from the back stack, so back from the list
        // cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
        break;
    }
  }
}
