package com.zalrorel.sc.mykad.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrorel.sc.mykad.R;

import unnamed.LocationFinder;
import unnamed.ReaderConfig;
import unnamed.SmartCardDataSource;

/**
 * The "Extra" tab: a note and the location where the card was read, kept with the record.
 */
public class ExtraFormFragment extends Fragment implements LocationFinder.LocationCallback {
  private EditText note;
  private EditText location;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_extra_form, container, false);
    note = view.findViewById(R.id.note);
    location = view.findViewById(R.id.location);
    Bundle extras = getActivity().getIntent().getExtras();
    if (extras != null && extras.getLong("id") != 0) {
      SmartCardDataSource dataSource = new SmartCardDataSource(getActivity());
      dataSource.open();
      ReaderConfig record = dataSource.getSmartCardById(String.valueOf(extras.getLong("id")));
      dataSource.close();
      note.setText(record.getNote());
      location.setText(record.getLocation());
    }
    new LocationFinder(getActivity(), this).locate();
    return view;
  }

  /**
   * A fix may arrive on the finder's timer thread, so the field is filled on the UI thread.
   */
  @Override public void onLocation(final String found) {
    if (location != null) {
      location.post(new Runnable() {
        @Override public void run() {
          if (location.getText().length() == 0) {
            location.setText(found);
          }
        }
      });
    }
  }

  /**
   * Puts the note and location where SmartCardDataSource keeps them.
   */
  public ReaderConfig applyToRecord(ReaderConfig record) {
    record.setNote(note.getText().toString());
    record.setLocation(location.getText().toString());
    return record;
  }
}
