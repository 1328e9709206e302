/*
 * Builds the app's settings screen from R.xml.preferences, then removes or wires up the purge,
 * CSV, email and data-sync categories depending on which modules the SmartcardApplication reports
 * as enabled. Most preference listeners only rewrite their own summary, while the scheduling ones
 * also start, stop or restart the matching background services through SmartcardApplication. The
 * email options that need both a recipient and a sender account are re-evaluated by
 * refreshEmailPrefs at creation, after an account is picked, and on every shared-preference change
 * while the fragment is resumed. onAttach must set the application reference before onCreate runs
 * the init steps, which all read it.
 */
package com.zalrorel.sc.mykad.app.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceIdUtil;
import unnamed.SmartCardLogger;
import unnamed.PrefUtils;


public class MyKadSettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {


	/**
	 * Set in onAttach; every init step and many listeners call module checks and service control
	 * on it.
	 */
	private SmartcardApplication smartcardApp;
	private ListPreference accountPref;
	/**
	 * Looked up during onCreate; onSaveEmailPref and batchCsvEmailPref may be null when their
	 * preference is no longer on the screen, which the enable and disable helpers check for.
	 */
	private Preference newAccountPref, onSaveEmailPref, batchCsvEmailPref, syncDayPref;
	/**
	 * Set to true in initDataSyncSettings when the sync module is enabled; the sync_time listener
	 * restarts sync services only while it is true.
	 */
	private boolean dataSyncEnabled = false;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		smartcardApp = (SmartcardApplication) activity.getApplication();
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		addPreferencesFromResource(R.xml.preferences);
		// With readAgain false, the XML defaults are written into shared preferences only the
		// first time, so values the user already changed are kept.
		PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences,
				false);


		// The init steps run after the XML is loaded because each looks up its preferences by key;
		// categories for disabled modules are removed here, which is why refreshEmailPrefs runs
		// after them.
		initSchedulerPeriod();
		initPurgeSettings();
		initCsvSettings();
		initEmailSettings();
		initDataSyncSettings();

		refreshEmailPrefs();

		// Shows the stored device name when PrefUtils has one, otherwise the hardware model
		// string.
		getPreferenceScreen().findPreference("deviceName").setSummary(PrefUtils.getDeviceName(getActivity()) != null ? PrefUtils.getDeviceName(getActivity()) : Build.MODEL);
		getPreferenceScreen().findPreference("deviceId").setSummary(DeviceIdUtil.deviceUuidFallback(getActivity()));
		getPreferenceScreen().findPreference("appVersion").setSummary("1.1.8");

		final CheckBoxPreference editModePref = (CheckBoxPreference) getPreferenceScreen().findPreference("enableEditMode");
		editModePref.setChecked(PrefUtils.isEditEnabled(getActivity()));
		editModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// isChecked still holds the value before this change, so an unchecked box means
				// the user is turning edit mode on, which needs confirmation.
				if (!editModePref.isChecked()) {
					new AlertDialog.Builder(getActivity())
							.setTitle("Enable Editable Mode")
							.setMessage(R.string.enable_kad_warning)
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									PrefUtils.setEditEnabled(getActivity(), false);
								}
							})
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									PrefUtils.setEditEnabled(getActivity(), true);
								}
							})
							.setCancelable(false)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Because the listener returns true, the box is first shown as
									// checked; this resync makes it match the stored flag, so
									// Cancel leaves it unchecked and Yes leaves it checked.
									editModePref.setChecked(PrefUtils.isEditEnabled(getActivity()));
								}
							}).show();
				} else {
					// Turning edit mode off needs no confirmation.
					PrefUtils.setEditEnabled(getActivity(), false);
					editModePref.setChecked(PrefUtils.isEditEnabled(getActivity()));
				}
				return true;
			}
		});

	}


	/**
	 * Register Listener for shared preference change
	 */
	@Override
	public void onResume() {
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Unregister Listener for shared preference change
	 */
	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	private void initPurgeSettings() {

		PreferenceScreen screen = getPreferenceScreen();
		// Removed from the screen in the else branch when the purge module is off.
		PreferenceCategory configCat = (PreferenceCategory) findPreference("prefConfigDataPurge");

		if (smartcardApp.isPurgeModuleEnabled()) {


			CheckBoxPreference purgeEnabledPref = (CheckBoxPreference) findPreference("purge_enable");

			// Brings the purge services in line with the saved checkbox each time the screen is
			// created.
			if (purgeEnabledPref.isChecked())
				smartcardApp.startPurgingServices();
			else
				smartcardApp.stopPurgingServices();

			purgeEnabledPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object enabled) {
					// For a CheckBoxPreference the new value is a Boolean, so its text is "true"
					// when the box is being checked.
					if (enabled != null && enabled.toString().equals("true")) {
						smartcardApp.restartPurgingServices();
					} else {
						smartcardApp.stopPurgingServices();
					}
					return true;
				}
			});

			Preference pref = findPreference("purge_time");
			pref.setSummary(PrefUtils.getPurgeTime(getActivity()));
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference pref, Object newval) {
					if (newval != null) {
						pref.setSummary(newval.toString());
						// A new purge time restarts the services only while purging is enabled;
						// the checkbox is read at change time.
						if(((CheckBoxPreference) findPreference("purge_enable")).isChecked())
						   smartcardApp.restartPurgingServices();
					} else {
						pref.setSummary("Please select a time.");
					}
					return true;
				}
			});

			ListPreference purgeType = (ListPreference) findPreference("purge_type");
			// Entries and values are filtered by the same module checks, so label and value
			// positions stay paired.
			purgeType.setEntries(getPurgeTypeEntries(R.array.purgeTypeLabel));
			purgeType.setEntryValues(getPurgeTypeEntries(R.array.purgeTypeValue));
			// The summary label is looked up by value in the full, unfiltered arrays by
			// getPurgeTypeLabel.
			purgeType.setSummary(getPurgeTypeLabel(
					PrefUtils.getPurgeType(this.getActivity())));
			purgeType.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference pref, Object newval) {
					if (newval != null) {
						pref.setSummary(getPurgeTypeLabel(newval.toString()));
					} else {
						pref.setSummary("Please select purge type");
					}
					return true;
				}
			});

			Preference purgeDay = findPreference("purge_day");
			purgeDay.setSummary(PrefUtils.getPurgeDay(getActivity()));
			purgeDay.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference pref, Object newval) {
					if (newval != null) {
						pref.setSummary(newval.toString());
					} else {
						pref.setSummary("Please enter days");
					}
					return true;
				}

			});

		} else {
			screen.removePreference(configCat);
		}
	}


	private void initDataSyncSettings() {

		Log.v("MyKadSettingFragment", "initDataSyncScheduler");
		PreferenceScreen screen = getPreferenceScreen();
		PreferenceCategory configCat = (PreferenceCategory) findPreference("preConfigDataSync");

		if (smartcardApp.isSyncModuleEnabled()) {

			this.dataSyncEnabled = true;

			if (this.dataSyncEnabled) {
				Log.v("MyKadSettingFragment", "dataSycnEnabled");
				// Sync services are started each time the settings screen is created with the sync
				// module on.
				smartcardApp.startDataSyncServices();
			} else
				smartcardApp.stopDataSyncServices();


			Preference pref = findPreference("sync_time");
			pref.setSummary(PrefUtils.getSyncTime(getActivity()));
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference pref, Object newval) {
					if (newval != null) {
						pref.setSummary(newval.toString());
						if (dataSyncEnabled)
							smartcardApp.restartDataSyncServices();
					} else {
						pref.setSummary("Please select a time.");
					}
					return true;
				}
			});


			CheckBoxPreference onXDayPref = (CheckBoxPreference) findPreference("onXDayEnabled");
			// initSyncDay must run first because it sets the syncDayPref field that the removal
			// below and the toggle listener use.
			initSyncDay();
			// The sync-day field is only shown while the on-X-day option is both checked and
			// enabled.
			if (!onXDayPref.isChecked() || !onXDayPref.isEnabled()) {
				configCat.removePreference(syncDayPref);
			}
			onXDayPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// isChecked returns the state before the change, so a checked box is being
					// cleared and the day field is hidden; otherwise it is being checked and the
					// field is added back.
					if (onXDayPref.isChecked()) {
						configCat.removePreference(syncDayPref);
					} else
						configCat.addPreference(syncDayPref);

					// Sync services are restarted on every toggle, in either direction.
					smartcardApp.restartDataSyncServices();
					return true;
				}
			});


		} else {
			screen.removePreference(configCat);
		}

	}


	private void initSyncDay() {

		// Kept in a field so initDataSyncSettings can remove it from and re-add it to its
		// category.
		syncDayPref = findPreference("sync_day");
		String syncDay = PrefUtils.getSyncDay(getActivity());
		syncDayPref.setSummary(syncDay);
		syncDayPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newval) {
				if (newval != null) {
					pref.setSummary(newval.toString());

				} else {
					pref.setSummary("Please enter days");
				}

				return true;
			}
		});

	}


	/**
	 * Position 0 is always offered. Position 1 is offered only with the email module and position
	 * 2 only with the CSV module, so purgeTypeLabel and purgeTypeValue must keep that order.
	 */
	private String[] getPurgeTypeEntries(int arrayId) {
		String[] allLabels = getResources().getStringArray(arrayId);
		List<String> labelList = new ArrayList<>();

		labelList.add(allLabels[0]);
		if (PrefUtils.getModuleFlag(getActivity()).isEmailModule()) {
			labelList.add(allLabels[1]);
		}
		if (PrefUtils.getModuleFlag(getActivity()).isCsvModule()) {
			labelList.add(allLabels[2]);
		}

		// For example, with only the CSV module on, the result holds allLabels[0] and
		// allLabels[2].
		return labelList.toArray(new String[labelList.size()]);
	}

	private String getPurgeTypeLabel(String value) {
		String[] labels = getResources().getStringArray(R.array.purgeTypeLabel);
		String[] values = getResources().getStringArray(R.array.purgeTypeValue);

		// Linear search over the values; index ends at the last position whose value equals the
		// argument, and an unmatched or null value yields an empty label.
		int labelindex = 0, index = -1;
		for (String s : values) {
			if (s.equals(value)) {
				index = labelindex;
			}
			labelindex++;
		}
		if (index >= 0)
			return labels[index];
		else
			return "";
	}

	private void initSchedulerPeriod() {
		Preference pref = findPreference("scheduler_period");
		// The period is stored as a count of minutes in text and shown through
		// formatSchedulerPeriod.
		pref.setSummary(formatSchedulerPeriod(PrefUtils.getSchedulerPeriod(getActivity())));
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newval) {
				if (newval != null) {
					pref.setSummary(formatSchedulerPeriod(newval.toString()));
					// Any change of period restarts all module services.
					smartcardApp.restartModuleServices();
				} else {
					pref.setSummary("Please select a period.");
				}
				return true;
			}
		});
	}


	/**
	 * Converts a minute count to a short label: 90 becomes "1H" because the division truncates,
	 * 120 becomes "2H", 45 becomes "45min". A non-numeric period makes parseInt throw
	 * NumberFormatException.
	 */
	private String formatSchedulerPeriod(String period) {
		StringBuilder builder = new StringBuilder();
		int iperiod = Integer.parseInt(period);
		if (iperiod >= 60) {
			builder.append(iperiod / 60);
			builder.append("H");
		} else {
			builder.append(iperiod);
			builder.append("min");
		}
		return builder.toString();
	}

	/**
	 * init Email Module Settings
	 */
	private void initEmailSettings() {
		PreferenceScreen screen = getPreferenceScreen();
		PreferenceCategory mailCat = (PreferenceCategory) findPreference("emailModulePref");

		if (!smartcardApp.isEmailModuleEnabled())
			screen.removePreference(mailCat);
		else {
			//recipient email preference
			String emailString = PrefUtils.getEmailTo(getActivity());
			Preference pref = findPreference("email_to");
			// With no saved recipients, the summary from the XML is left as is.
			if (!emailString.isEmpty())
				pref.setSummary("Recipients: " + emailString);

			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference pref, Object newval) {
					if (newval != null) {
						pref.setSummary("Recipients: " + newval.toString());
					} else {
						pref.setSummary("Define your recipients here");
					}
					return true;
				}
			});

			//choose sender email preference
			this.newAccountPref = findPreference("newPrefAccount");
			accountPref = (ListPreference) findPreference("prefAccount");

			String account = PrefUtils.getPrefAccount(getActivity());
			SmartCardLogger.log("saved email => " + account);

			// On API 26 and above the account chooser intent is used and only newAccountPref is
			// kept; below that only the list preference is kept.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mailCat.removePreference(accountPref);
				//checked whether user have chose the sender's email account
				if (!account.isEmpty())
					newAccountPref.setSummary("Preferred Account: " + account);

				newAccountPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						AccountManager accountManager = AccountManager.get(getContext());
						// Offers only accounts of type "com.google"; request code 111 must match
						// the check in onActivityResult, which saves the choice.
						Intent intent = AccountManager.newChooseAccountIntent(null, null,
								new String[]{"com.google"}, null, null, null, null);
						startActivityForResult(intent, 111);
						return true;
					}
				});
			} else {
				//for api 25 and below
				mailCat.removePreference(newAccountPref);
				// Account names serve as both labels and stored values, so the saved preference is
				// the account name itself.
				String[] accounts = getGoogleAccountNames();
				accountPref.setEntries(accounts);
				accountPref.setEntryValues(accounts);
				if (!account.isEmpty()) {
					accountPref.setSummary("Preferred Account: " + account);
				}

				accountPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref, Object newval) {
						if (newval != null) {
							pref.setSummary("Preferred Account: " + newval.toString());
						} else {
							pref.setSummary("Define your email account here");
						}
						return true;
					}
				});
			}
		}
	}


	private void enableEmailPrefs() {

		if (onSaveEmailPref != null) {
			onSaveEmailPref.setEnabled(true);
			// Clearing the summary removes the hint set by disableEmailPrefs.
			onSaveEmailPref.setSummary(null);
		}
		if (batchCsvEmailPref != null) {
			batchCsvEmailPref.setEnabled(true);
			batchCsvEmailPref.setSummary(null);
		}
	}


	private void disableEmailPrefs() {

		// Besides disabling them, both boxes are unchecked so no email option stays on without a
		// recipient and a sender.
		String emailConfig = "Please set recipient,and sender email to enable this.";

		if (onSaveEmailPref != null) {
			onSaveEmailPref.setEnabled(false);
			onSaveEmailPref.setSummary(emailConfig);
			((CheckBoxPreference) onSaveEmailPref).setChecked(false);
		}
		if (batchCsvEmailPref != null) {
			batchCsvEmailPref.setEnabled(false);
			batchCsvEmailPref.setSummary("Please Set Recipient ,and sender Email to enable this.");
			((CheckBoxPreference) batchCsvEmailPref).setChecked(false);
		}
	}

	private void refreshEmailPrefs() {

		// Looked up again on every call; findPreference returns null for a key no longer on the
		// screen, such as batch_csv_email when the email module is off.
		onSaveEmailPref = findPreference("onSave_email");
		batchCsvEmailPref = findPreference("batch_csv_email");

		String emailValue = PrefUtils.getEmailTo(getActivity());
		String senderValue = PrefUtils.getPrefAccount(getActivity());

		// Both a recipient and a sender account are required; an empty or null value for either
		// disables the options.
		if (!TextUtils.isEmpty(emailValue) && !TextUtils.isEmpty(senderValue)) {
			enableEmailPrefs();
		} else {
			disableEmailPrefs();
		}
	}

	private void initCsvSettings() {
		PreferenceScreen screen = getPreferenceScreen();
		PreferenceCategory csvCat = (PreferenceCategory) findPreference("csvModulePref");
		if (!smartcardApp.isCsvModuleEnabled())
			screen.removePreference(csvCat);
		else {

			Preference pref = findPreference("csv_filepath");

			String path = PrefUtils.getCsvFilePath(getActivity());
			if (path.isEmpty()) {
				pref.setSummary("Please Specify the Storage Folder Path");

			} else {
				// The summary shows the full location: the external storage root, a separator,
				// then the relative folder, so "scans" becomes root/scans.
				pref.setSummary("CSV file will be generated to: " + new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator).append(path).toString());

			}

			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference pref, Object newval) {
					if (newval != null) {
						// An empty string brings back the hint instead of showing the bare storage
						// root.
						if (((String) newval).isEmpty()) {

							pref.setSummary("Please Specify the Storage Folder Path");
						} else {
							pref.setSummary("CSV file will be generated to: " + new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator).append(newval).toString());
						}
					} else {
						pref.setSummary("Please enter a preferred folder");
					}
					return true;
				}
			});


			// The batch email option is only offered with the email module.
			if (!smartcardApp.isEmailModuleEnabled()) {

				csvCat.removePreference(findPreference("batch_csv_email"));
			}

		}
	}


	/**
	 * Returns one name per Google account on the device, in AccountManager's order; the array is
	 * empty when there are none.
	 */
	private String[] getGoogleAccountNames() {

		//for api 25 and below

		AccountManager manager = AccountManager.get(getActivity());
		Account[] accounts = manager.getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		if (accounts.length > 0) {
			for (int i = 0; i < accounts.length; i++) {
				Account account = accounts[i];
				names[i] = account.name;
				SmartCardLogger.log("email => " + names[i]);
			}
		}
		return names;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 111 is the request code used for the account chooser in initEmailSettings; other
		// requests and cancelled choices are ignored.
		if (requestCode == 111) {
			if (resultCode == Activity.RESULT_OK) {
				// "authAccount" is the extra in which AccountManager's chooser returns the
				// selected account name.
				String accountName = data.getStringExtra("authAccount");
				if (!TextUtils.isEmpty(accountName)) {

					PrefUtils.savePrefAccount(getActivity(), accountName);
					newAccountPref.setSummary("Preferred Account: " + accountName);
					// Arrives before onResume registers the change listener, so the email options
					// are refreshed here.
					refreshEmailPrefs();
				} else {
					// A result without a name resets the summary and leaves the saved account
					// unchanged.
					newAccountPref.setSummary("Define your email account here");
				}
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any key change re-evaluates the email options, since the recipient and sender can change
		// through other preferences on this screen.
		refreshEmailPrefs();
	}


}
