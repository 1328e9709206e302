/*
 * Robolectric tests run the licensed modules end to end. They cover CSV export from the list menu,
 * email of the export and of a saved record, the batch service's notification, the purge alarm and
 * receiver, and record sync against servers started in the test. Each test saves its licence and
 * preferences, starts the app and only then saves records. Background work is awaited with waitFor
 * on a toast or on database state before anything is asserted. Mails are found among started
 * activities, and notifications are read by id from the notification manager shadow.
 */
package com.zalrorel.sc.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.support.v4.app.Fragment;

import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.ListMyKadActivity;
import com.zalrorel.sc.mykad.app.MyKadFormActivity;
import com.zalrorel.sc.mykad.app.MyKadSettingActivity;
import com.zalrorel.sc.mykad.app.fragment.ListMyKadFragment;
import com.zalrorel.sc.mykad.app.fragment.MyKadSettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import standin.StandInServers;
import unnamed.ModuleConfig;
import unnamed.ReaderConfig;
import unnamed.SmartCardDataSource;
import unnamed.SmartCardDbHelper;

import static com.zalrorel.sc.AppTestSupport.app;
import static com.zalrorel.sc.AppTestSupport.pref;
import static com.zalrorel.sc.AppTestSupport.saveLicence;
import static com.zalrorel.sc.AppTestSupport.saveRecord;
import static com.zalrorel.sc.AppTestSupport.startApp;
import static com.zalrorel.sc.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CSV export, email, batch scheduler, purge, sync. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    /**
     * Started only by the sync tests that need a reachable server; null otherwise.
     */
    private StandInServers servers;

    @After
    public void tearDown() {
        // Guards the tests that never start servers.
        if (servers != null) {
            servers.stop();
        }
    }

    /**
     * Builds a new list activity on each call and returns the first ListMyKadFragment in it.
     */
    private static ListMyKadFragment list() {
        ListMyKadActivity activity = Robolectric.buildActivity(ListMyKadActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListMyKadFragment) {
                return (ListMyKadFragment) f;
            }
        }
        throw new AssertionError("no list");
    }

    private static Notification notification(int id) {
        // Returns the latest notification posted under the id, or null if there is none, in which
        // case title and text throw.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String title(Notification n) {
        // String.valueOf turns an absent title into the text "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void emailSetUp() {
        // Two recipients in one comma-separated value, plus the sending account.
        pref("email_to", "records@example.com, boss@example.com");
        pref("prefAccount", "clerk@example.com");
    }

    private static Intent nextMail() {
        Intent intent;
        // Started activities are taken in order and discarded until a SEND intent appears; returns
        // null once the queue is empty.
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_SEND.equals(intent.getAction()));
        return intent;
    }

    private static SmartCardDataSource dataSource() {
        // Opens a new data source on each call.
        SmartCardDataSource dataSource = new SmartCardDataSource(app());
        dataSource.open();
        return dataSource;
    }

    @Test
    public void convertCsvWritesTheLoggedChangesAndMailsTheFile() throws Exception {
        saveLicence("01100");
        pref("csv_filepath", "exports");
        pref("batch_csv_email", true);
        emailSetUp();
        startApp();
        // The comma inside SITI, BINTI AHMAD tests CSV quoting.
        saveRecord("ALI", "800101010001", 0);
        saveRecord("SITI, BINTI AHMAD", "800101010002", 0);
        saveRecord("CHONG", "800101010003", 0);
        list().onOptionsItemSelected(new RoboMenuItem(R.id.convert_csv));
        // Export runs in the background, and its success toast is the signal that the file and the
        // mail exist.
        waitFor(() -> "Batch job completed successfully".equals(ShadowToast.getTextOfLatestToast()));

        File[] files = new File(Environment.getExternalStorageDirectory(), "exports").listFiles();
        // One file in the folder, holding a header and the three records, 4 lines in all.
        assertEquals(1, files.length);
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(4, lines.size());
        assertTrue(lines.get(0).startsWith("created_date,name,nric,"));
        assertTrue(lines.get(0).endsWith(",processStatus"));
        // The name with a comma is quoted, while the NRIC is not.
        assertTrue(String.join("\n", lines).contains(",\"SITI, BINTI AHMAD\",800101010002,"));
        assertTrue(lines.get(1).endsWith(",new"));

        Intent mail = nextMail();
        // The comma-separated recipient value becomes a two-element array with the space dropped.
        assertArrayEquals(new String[]{"records@example.com", "boss@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Uri.fromFile(files[0]), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static MyKadSettingFragment settings(ActivityController<MyKadSettingActivity> controller) {
        return (MyKadSettingFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void convertCsvWithoutFolderOpensTheSetUpAndExportsOnceAFolderIsSet() throws Exception {
        // No csv_filepath is stored, so the export opens a Set Up dialog instead of writing a
        // file.
        saveLicence("01000");
        startApp();
        saveRecord("ALI", "800101010001", 0);
        ListMyKadFragment list = list();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.convert_csv));
        AlertDialog setUp = null;
        // Keeps the last shown dialog titled Set Up; setUp stays null if none is found.
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Set Up".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                setUp = (AlertDialog) d;
            }
        }
        setUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next;
        // Skips started intents that have no component or name another class, until the settings
        // screen appears.
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !MyKadSettingActivity.class.getName().equals(next.getComponent().getClassName())));
        ActivityController<MyKadSettingActivity> controller = Robolectric.buildActivity(MyKadSettingActivity.class, next).setup();
        EditTextPreference folder = (EditTextPreference) settings(controller).findPreference("csv_filepath");
        // onClick is protected, so calling it reflectively opens the folder dialog as a tap would;
        // OK followed by an idle looper stores exports.
        ReflectionHelpers.callInstanceMethod(folder, "onClick");
        folder.getEditText().setText("exports");
        ((AlertDialog) folder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The settings screen is torn down before exporting again from the same list fragment.
        controller.pause().stop().destroy();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.convert_csv));
        waitFor(() -> "Batch job completed successfully".equals(ShadowToast.getTextOfLatestToast()));
        File[] files = new File(Environment.getExternalStorageDirectory(), "exports").listFiles();
        assertEquals(1, files.length);
        // Header plus the single record.
        assertEquals(2, Files.readAllLines(files[0].toPath()).size());
    }

    @Test
    public void savedRecordIsMailedWithEveryFieldOnceOnSaveEmailIsTicked() throws Exception {
        saveLicence("00100");
        emailSetUp();
        startApp();
        ActivityController<MyKadSettingActivity> controller = Robolectric.buildActivity(MyKadSettingActivity.class).setup();
        // A reflective onClick taps onSave_email once before the screen is destroyed.
        ReflectionHelpers.callInstanceMethod(settings(controller).findPreference("onSave_email"), "onClick");
        controller.pause().stop().destroy();

        long id = saveRecord("ALI", "800101010001", 0).getId();
        // The form opens on the saved record through the id extra, and two fields are filled in
        // before saving.
        MyKadFormActivity form = Robolectric.buildActivity(MyKadFormActivity.class,
                new Intent(app(), MyKadFormActivity.class).putExtra("id", id)).setup().get();
        ((android.widget.EditText) form.findViewById(R.id.dateOfIssuance)).setText("15/06/2012");
        ((android.widget.EditText) form.findViewById(R.id.handCode)).setText("R");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The record's email date is set once the mail has gone out.
        waitFor(() -> dataSource().getSmartCardById(String.valueOf(id)).getOnEmailDate() != null);
        Intent mail = nextMail();
        assertEquals("records@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("NRIC: 800101010001\n"));
        assertTrue(text.contains("Date of issue: 15/06/2012\n"));
        // Fields left empty appear with an empty value, and none of them reads null.
        assertTrue(text.contains("East Malaysian origin: \n"));
        assertTrue(text.contains("Hand code: R\n"));
        assertTrue(text.contains("Note: \nLocation: "));
        assertFalse(text.contains("null"));
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void batchRunsTheProcessorsOrSaysThereIsNothing() {
        saveLicence("00000");
        startApp();
        ModuleSchedulerService service = Robolectric.buildService(ModuleSchedulerService.class).create().get();
        // With no records the batch posts notification 6 saying there is nothing to process; after
        // one record is saved it reports completion.
        service.runBatch();
        assertEquals("No item to be processed", text(notification(6)));
        saveRecord("ALI", "800101010001", 0);
        service.runBatch();
        assertEquals("Batch processing completed", text(notification(6)));
        // The notification's content intent is created immutable, and a batch run writes no
        // process logs.
        assertTrue(shadowOf(notification(6).contentIntent).isImmutable());
        assertEquals(0, dataSource().takeProcessLogs().size());
    }

    @Test
    public void purgeAlarmDeletesOldRecordsAndIsSetForThePurgeTime() {
        saveLicence("10000");
        pref("purge_enable", true);
        // Purge after 30 days by type 1 at 02:30PM. Two records get 40 as the third argument and
        // one gets 0.
        pref("purge_day", "30");
        pref("purge_type", "1");
        pref("purge_time", "02:30PM");
        startApp();
        saveRecord("OLD ONE", "700101010001", 40);
        saveRecord("OLD TWO", "700101010002", 40);
        saveRecord("NEW", "800101010001", 0);

        // startCommand(0, 1) passes flags 0 and start id 1, and the service then schedules the
        // next alarm.
        Robolectric.buildService(DataPurgingSchedulerService.class).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // 02:30PM becomes 14:30 in the alarm, which must lie in the future.
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Firing the receiver purges both old records, and countSearchResults("") counts what is
        // left, 1.
        new AlarmManagerDataPurgeReceiver().onReceive(app(), new Intent());
        assertEquals("2 records are purged.", title(notification(1)));
        assertEquals(1, dataSource().countSearchResults(""));
    }

    @Test
    public void purgeByCsvDateDeletesOnlyRecordsExportedLongAgo() throws Exception {
        saveLicence("11000");
        pref("csv_filepath", "exports");
        pref("purge_enable", true);
        pref("purge_day", "30");
        // Type 3 purges by CSV generated date.
        pref("purge_type", "3");
        startApp();
        saveRecord("EXPORTED LONG AGO", "700101010001", 40);
        saveRecord("EXPORTED NOW", "700101010002", 40);
        // The first two records are exported; the third is saved afterwards and never gets a CSV
        // date.
        list().onOptionsItemSelected(new RoboMenuItem(R.id.convert_csv));
        waitFor(() -> "Batch job completed successfully".equals(ShadowToast.getTextOfLatestToast()));
        saveRecord("NEVER EXPORTED", "700101010003", 40);
        // Moves only the first record's CSV date back 40 days, past the 30-day limit.
        new SmartCardDbHelper(app()).getWritableDatabase().execSQL("UPDATE smartcard_details SET onCSVGenerateDate = "
                + "datetime(onCSVGenerateDate, '-40 day') WHERE nric = ?", new Object[]{"700101010001"});

        new AlarmManagerDataPurgeReceiver().onReceive(app(), new Intent());
        // Only that record goes; the recently exported and the never exported records remain, 2 in
        // all.
        assertEquals("1 records are purged.", title(notification(1)));
        assertEquals(0, dataSource().countSearchResults("700101010001"));
        assertEquals(2, dataSource().countSearchResults(""));
    }

    @Test
    public void purgeOffStopsTheServiceInstead() {
        saveLicence("10000");
        startApp();
        saveRecord("OLD ONE", "700101010001", 40);
        // With purge_enable not set, the receiver stops the purge service and deletes nothing.
        new AlarmManagerDataPurgeReceiver().onReceive(app(), new Intent());
        assertEquals(DataPurgingSchedulerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, dataSource().countSearchResults(""));
    }

    /** Sync is never in a licence; the test gives it through ModuleConfig. */
    private static SmartcardApplication startWithSync() {
        saveLicence("00000");
        SmartcardApplication app = startApp();
        // The private moduleConfig field is replaced after startApp, and applyModules(true)
        // applies it so that sync is on.
        ReflectionHelpers.setField(app, "moduleConfig", new ModuleConfig(false, false, false, true));
        app.applyModules(true);
        return app;
    }

    @Test
    public void savedRecordIsSyncedWhenSyncOnSaveIsOn() throws Exception {
        // The servers start before the app so the sync target answers.
        servers = StandInServers.start();
        pref("sync_onSaved", true);
        SmartcardApplication app = startWithSync();
        ReaderConfig record = saveRecord("ALI", "800101010001", 0);
        // processRecord syncs in the background, and the first toast marks the end.
        app.processRecord(record);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.success_activation), ShadowToast.getTextOfLatestToast());
        assertEquals("800101010001", servers.getSyncedRecords().get(0).get("nric"));
        // A synced record has isSync "1".
        assertEquals("1", dataSource().getSmartCardById(String.valueOf(record.getId())).getIsSync());
    }

    @Test
    public void dailySyncSendsOldUnsyncedRecords() throws Exception {
        servers = StandInServers.start();
        pref("onXDayEnabled", true);
        pref("sync_day", "7");
        startWithSync();
        saveRecord("OLD ONE", "700101010001", 10);
        saveRecord("OLD TWO", "700101010002", 10);
        saveRecord("NEW", "800101010001", 0);
        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(OnSyncDataService.class, new Intent()).create().handleIntent();
        // The two records with 10 as the third argument are older than the 7-day setting and are
        // sent; the new one is left.
        assertEquals("2 records are Synchronized.", title(notification(1)));
        waitFor(() -> servers.getSyncedRecords().size() == 2);
        assertEquals(0, dataSource().countUnsynced("7"));
        assertEquals("1", dataSource().getSmartCardById("1").getIsSync());
        assertEquals("0", dataSource().getSmartCardById("3").getIsSync());
    }

    @Test
    public void syncWithTheServerDownShowsTheError() throws Exception {
        // No servers are started here, so the sync call fails.
        pref("sync_onSaved", true);
        SmartcardApplication app = startWithSync();
        ReaderConfig record = saveRecord("ALI", "800101010001", 0);
        app.processRecord(record);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure shows as an error toast, and the record stays unsynced.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error !"));
        assertEquals("0", dataSource().getSmartCardById(String.valueOf(record.getId())).getIsSync());
    }
}
