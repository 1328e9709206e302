/*
 * Inflates a simple form layout and fills its spinner with the display name of every ISO country
 * code, one entry per code.
 */
package com.zalrorel.sc.mykad.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalrorel.sc.mykad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimpleFormFragment extends Fragment {

	private View rootView;
	private EditText dateField;
	private Spinner countrySpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

		rootView = inflater.inflate(R.layout.simple_form, container, false);
		countrySpinner = rootView.findViewById(R.id.spinner1);

		dateField = rootView.findViewById(R.id.date);
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getCountryList());
		countrySpinner.setAdapter(countryAdapter);

		return rootView;
	}

	private List<String> getCountryList() {
		// Names come from Locale("", code).getDisplayCountry, so they are in the default display
		// language and follow the order of the code array, not the order of the names.
		String[] countries = Locale.getISOCountries();
		List<String> countryList = new ArrayList<>();
		for (String country : countries) {
			Locale locale = new Locale("", country);
			countryList.add(locale.getDisplayCountry());
		}
		return countryList;
	}

}
