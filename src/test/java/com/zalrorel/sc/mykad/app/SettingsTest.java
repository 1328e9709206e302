/*
 * Robolectric tests open MyKadSettingActivity under different licence strings and check three
 * things: which preference categories MyKadSettingFragment keeps, the summaries it computes from
 * stored values, and what its listeners do. A purge-time change starts the purge scheduler again,
 * edit mode waits for a confirmed warning, and the email options stay disabled until both a
 * recipient and a sender account are stored. Values written with pref before open are the ones the
 * screen reads when it is built.
 */
package com.zalrorel.sc.mykad.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.fragment.MyKadSettingFragment;
import com.zalrorel.sc.service.DataPurgingSchedulerService;
import com.zalrorel.sc.widget.EmailValidatorPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import unnamed.DeviceIdUtil;
import unnamed.PrefUtils;

import static com.zalrorel.sc.AppTestSupport.app;
import static com.zalrorel.sc.AppTestSupport.pref;
import static com.zalrorel.sc.AppTestSupport.saveLicence;
import static com.zalrorel.sc.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so a test can pause and resume the screen around an activity result.
     */
    private ActivityController<MyKadSettingActivity> controller;

    private PreferenceFragment open(String moduleFlag) {
        // The licence is saved and the app started before the activity is built, so the screen
        // sees this licence. The fragment sits in the framework fragment manager at
        // android.R.id.content.
        saveLicence(moduleFlag);
        startApp();
        controller = Robolectric.buildActivity(MyKadSettingActivity.class).setup();
        MyKadSettingActivity activity = controller.get();
        return (MyKadSettingFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void licensedCategoriesShowWithDeviceDetails() {
        // Stored before open, so the summaries below are computed from them: a period of 90 shows
        // 1H, and the folder exports is joined to external storage.
        pref("scheduler_period", "90");
        pref("csv_filepath", "exports");
        PreferenceFragment settings = open("11110");
        assertEquals(DeviceIdUtil.deviceUuidFallback(app()), settings.findPreference("deviceId").getSummary());
        assertEquals("1.1.8", settings.findPreference("appVersion").getSummary());
        assertEquals("1H", settings.findPreference("scheduler_period").getSummary());
        assertNotNull(settings.findPreference("prefConfigDataPurge"));
        assertNotNull(settings.findPreference("emailModulePref"));
        assertNotNull(settings.findPreference("csvModulePref"));
        // The sync category is absent even under this licence.
        assertNull(settings.findPreference("preConfigDataSync"));
        assertEquals(3, ((ListPreference) settings.findPreference("purge_type")).getEntries().length);
        assertEquals("CSV file will be generated to: " + Environment.getExternalStorageDirectory() + File.separator + "exports",
                settings.findPreference("csv_filepath").getSummary());

        Preference period = settings.findPreference("scheduler_period");
        // Calling the listener directly checks the summary it sets: 30 gives 30min.
        period.getOnPreferenceChangeListener().onPreferenceChange(period, "30");
        assertEquals("30min", period.getSummary());
    }

    @Test
    public void unlicensedCategoriesAreHidden() {
        // Under this string only the always-present preferences remain, and each licensed category
        // is removed.
        PreferenceFragment settings = open("00000");
        assertNotNull(settings.findPreference("enableEditMode"));
        assertNotNull(settings.findPreference("show_ic_image"));
        assertNull(settings.findPreference("prefConfigDataPurge"));
        assertNull(settings.findPreference("emailModulePref"));
        assertNull(settings.findPreference("csvModulePref"));
        assertNull(settings.findPreference("preConfigDataSync"));
    }

    @Test
    public void purgeTypesFollowModulesAndPurgeTimeReschedules() {
        pref("purge_enable", true);
        PreferenceFragment settings = open("10000");
        assertEquals(1, ((ListPreference) settings.findPreference("purge_type")).getEntries().length);
        // getNextStartedService removes what it returns. This loop drains the services started at
        // app start, so the check below sees only the one the change starts.
        while (shadowOf(app()).getNextStartedService() != null) {
            // drop the start-up services
        }
        Preference time = settings.findPreference("purge_time");
        // Changing the purge time sets the summary and starts DataPurgingSchedulerService again.
        time.getOnPreferenceChangeListener().onPreferenceChange(time, "02:30PM");
        assertEquals("02:30PM", time.getSummary());
        assertEquals(DataPurgingSchedulerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachOfferedPurgeTypeStoresItsOwnValue() {
        PreferenceFragment settings = open("11000");
        ListPreference purgeType = (ListPreference) settings.findPreference("purge_type");
        assertEquals(2, purgeType.getEntries().length);
        // Preference.onClick is protected, so it is called reflectively to open the list dialog as
        // a tap would.
        ReflectionHelpers.callInstanceMethod(purgeType, "onClick");
        // Picks the second of the two offered entries. Dismissing the dialog and idling the looper
        // lets its close handling store the choice.
        shadowOf((AlertDialog) purgeType.getDialog()).clickOnItem(1);
        purgeType.getDialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second entry stores "3", so stored values follow the entry, not its position in the
        // list.
        assertEquals("3", PrefUtils.getPurgeType(app()));
        assertEquals("CSV generated date", purgeType.getSummary());
    }

    @Test
    public void editModeNeedsTheWarningConfirmed() {
        PreferenceFragment settings = open("00000");
        CheckBoxPreference edit = (CheckBoxPreference) settings.findPreference("enableEditMode");
        // Turning edit mode on only opens a warning; the stored setting changes when the warning
        // is answered.
        edit.getOnPreferenceChangeListener().onPreferenceChange(edit, true);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.enable_kad_warning), shadowOf(warning).getMessage().toString());
        // Cancelling leaves edit mode off.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(PrefUtils.isEditEnabled(app()));

        edit.getOnPreferenceChangeListener().onPreferenceChange(edit, true);
        // Confirming stores edit mode and checks the box, and a form built afterwards has its
        // occupation field enabled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(PrefUtils.isEditEnabled(app()));
        assertTrue(edit.isChecked());
        MyKadFormActivity form = Robolectric.buildActivity(MyKadFormActivity.class).setup().get();
        assertTrue(form.findViewById(R.id.occupation).isEnabled());
    }

    @Test
    public void emailOptionsNeedRecipientAndSenderAndRecipientsAreValidated() {
        PreferenceFragment settings = open("01100");
        // Both options start disabled because neither a recipient nor a sender is stored.
        assertFalse(settings.findPreference("onSave_email").isEnabled());
        assertFalse(settings.findPreference("batch_csv_email").isEnabled());

        EmailValidatorPreference recipients = (EmailValidatorPreference) settings.findPreference("email_to");
        ReflectionHelpers.callInstanceMethod(recipients, "onClick");
        AlertDialog dialog = (AlertDialog) recipients.getDialog();
        // The validator disables the OK button while the text is not a valid address and enables
        // it for one that is.
        recipients.getEditText().setText("not an address");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        recipients.getEditText().setText("records@example.com");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        recipients.getOnPreferenceChangeListener().onPreferenceChange(recipients, "records@example.com");
        assertEquals("Recipients: records@example.com", recipients.getSummary());

        pref("email_to", "records@example.com");
        // A recipient alone is not enough; the options stay disabled until a sender is stored too.
        assertFalse(settings.findPreference("onSave_email").isEnabled());
        // The sender comes back from the system's account chooser, while this screen is paused
        Preference sender = settings.findPreference("newPrefAccount");
        sender.getOnPreferenceClickListener().onPreferenceClick(sender);
        controller.pause();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // authAccount is the account-name key that the account chooser returns.
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("authAccount", "clerk@example.com"));
        controller.resume();
        assertEquals("clerk@example.com", PrefUtils.getPrefAccount(app()));
        // With both recipient and sender set, both options are enabled.
        assertTrue(settings.findPreference("onSave_email").isEnabled());
        assertTrue(settings.findPreference("batch_csv_email").isEnabled());
    }
}
