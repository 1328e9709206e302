/*
 * Exercises the form screens under Robolectric. A CardReaderStandIn built from a card properties
 * file is plugged in, USB permission is granted by broadcast, and the form's read or save menu
 * items are driven as a user would. Each test starts with module flags 11110 saved and the app
 * initialised by startApp. A read ends on other threads, so tests wait on a toast or on filled
 * text. What was saved is checked by querying SmartCardDataSource directly. Several field ids hold
 * other data than their names: occupation shows the holder's name and amtCredit the NRIC.
 */
package com.zalrorel.sc.mykad.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.fragment.MyKadFormFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.CardReaderStandIn;
import unnamed.LocationFinder;
import unnamed.ReaderConfig;
import unnamed.SmartCardDataSource;

import static com.zalrorel.sc.AppTestSupport.app;
import static com.zalrorel.sc.AppTestSupport.pref;
import static com.zalrorel.sc.AppTestSupport.saveLicence;
import static com.zalrorel.sc.AppTestSupport.saveRecord;
import static com.zalrorel.sc.AppTestSupport.startApp;
import static com.zalrorel.sc.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read through the reader, save, clear, extra tab, intent integration. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {
    /**
     * The sample card behind every reader built with card data. The path is relative to the test's
     * working directory.
     */
    private static final File CARD = new File("stubs/sample-card/card.properties");

    @Before
    public void setUp() {
        // Flags 11110 are the default licence here; the intent tests save their own flags before
        // building their activity.
        saveLicence("11110");
        // startApp clears singletons left by an earlier test and runs the app's own start-up
        // check, so each test begins with a freshly initialised application.
        startApp();
    }

    /** Plugs the reader in and, as the user would, allows the app to use it. */
    private static void plugInAndAllow(CardReaderStandIn reader) {
        UsbDevice device = reader.plugIn(app());
        // The grant is sent as the permission broadcast the app listens for, with
        // EXTRA_PERMISSION_GRANTED true, in place of a system dialog. Idling the looper delivers
        // it before the test goes on.
        app().sendBroadcast(new Intent("com.zalrorel.mykad.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static MyKadFormFragment form(FragmentActivity activity) {
        // Looks through the attached fragments and fails the test when none is a
        // MyKadFormFragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyKadFormFragment) {
                return (MyKadFormFragment) f;
            }
        }
        throw new AssertionError("no form");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void read(FragmentActivity activity) throws Exception {
        // The read item is selected on the fragment, not the activity. The wait ends on a toast
        // for a failed read or on text in occupation, where the name goes.
        form(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_read_mykad));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || text(activity, R.id.occupation).length() > 0);
    }

    /** The dialog asking whether to stay after a save, or null when none was shown. */
    private static android.app.AlertDialog savedDialog() {
        // Matching by title skips progress and other dialogs shown earlier in the same test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog
                    && "Data were saved".equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle()))) {
                return (android.app.AlertDialog) dialog;
            }
        }
        return null;
    }

    private static MyKadFormActivity openForm(long id) {
        Intent intent = new Intent(app(), MyKadFormActivity.class);
        // Zero opens an empty form with no id extra. Any other value loads the saved record with
        // that id.
        if (id != 0) {
            intent.putExtra("id", id);
        }
        return Robolectric.buildActivity(MyKadFormActivity.class, intent).setup().get();
    }

    @Test
    public void readFillsTheFormFromTheCardAndSavesThePhoto() throws Exception {
        // With show_ic_image on, the read also writes the card photo to storage and shows it.
        pref("show_ic_image", true);
        ActivityController<MyKadFormActivity> controller =
                Robolectric.buildActivity(MyKadFormActivity.class, new Intent(app(), MyKadFormActivity.class)).setup();
        MyKadFormActivity activity = controller.get();
        plugInAndAllow(new CardReaderStandIn(CARD, false));
        read(activity);
        assertEquals("ALI BIN ABU BAKAR", text(activity, R.id.occupation));
        assertEquals("850321145567", text(activity, R.id.amtCredit));
        assertEquals("A1234567", text(activity, R.id.compName));
        assertEquals("21/03/1985", text(activity, R.id.compAdd1));
        assertEquals("NO 12 JALAN MAWAR 3", text(activity, R.id.address1));
        assertEquals("TAMAN BUNGA RAYA", text(activity, R.id.compAdd2));
        assertEquals("53300", text(activity, R.id.postcode));
        assertEquals("ISLAM", text(activity, R.id.religion));
        assertEquals("15/06/2012", text(activity, R.id.dateOfIssuance));
        // The photo file sits under external storage at the ic_image_path string and is named by
        // the NRIC plus .png.
        File photo = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.ic_image_path), "850321145567.png");
        assertTrue(photo.isFile());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.mykad_image)).getDrawable());

        // Recreated, as on rotation, the form shows the photo it read again
        controller.recreate();
        // After recreate, the photo layout must be visible again and the ImageView must hold a
        // real bitmap, not only a drawable.
        assertEquals(android.view.View.VISIBLE, controller.get().findViewById(R.id.mykad_photo_layout).getVisibility());
        assertNotNull(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) controller.get()
                .findViewById(R.id.mykad_image)).getDrawable()).getBitmap());
    }

    @Test
    public void matchingThumbprintIsVerifiedBeforeReading() throws Exception {
        MyKadFormActivity activity = openForm(0);
        // The second argument turns on thumbprint checking, and the finger presented is the one
        // matching the card.
        CardReaderStandIn reader = new CardReaderStandIn(CARD, true);
        reader.presentFinger("left-thumb-ali");
        plugInAndAllow(reader);
        // read() is not used because the progress dialog must be checked right after the click,
        // before verification ends.
        form(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_read_mykad));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Verifying Finger Print...", shadowOf(progress).getMessage().toString());
        waitFor(() -> text(activity, R.id.occupation).length() > 0);
        assertEquals("ALI BIN ABU BAKAR", text(activity, R.id.occupation));
    }

    @Test
    public void otherThumbprintIsRefusedAndBlocksSaving() throws Exception {
        MyKadFormActivity activity = openForm(0);
        CardReaderStandIn reader = new CardReaderStandIn(CARD, true);
        reader.presentFinger("someone-else");
        plugInAndAllow(reader);
        read(activity);
        // A mismatch shows this toast, leaves the form empty, makes validateForm fail and leaves
        // the reader unpowered.
        assertTrue(ShadowToast.showedToast("Thumb print does not match with IC"));
        assertEquals("", text(activity, R.id.occupation));
        assertFalse(form(activity).validateForm());
        assertFalse(reader.isPowered());
    }

    @Test
    public void noCardCannotBeRead() throws Exception {
        MyKadFormActivity activity = openForm(0);
        // With no card file the reader gives no card data, so the read ends in the Cannot read
        // MyKad toast.
        plugInAndAllow(new CardReaderStandIn(null, false));
        read(activity);
        assertEquals("Cannot read MyKad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyRequiredFieldsAreMarkedAndNothingIsSaved() {
        MyKadFormActivity activity = openForm(0);
        ((EditText) activity.findViewById(R.id.occupation)).setText("ALI");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Only occupation is filled. amtCredit and religion get errors while occupation and
        // compName do not, so compName is optional, and the count below shows nothing was saved.
        assertNull(((EditText) activity.findViewById(R.id.occupation)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.amtCredit)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.religion)).getError());
        assertNull(((EditText) activity.findViewById(R.id.compName)).getError());
        SmartCardDataSource dataSource = new SmartCardDataSource(app());
        dataSource.open();
        assertEquals(0, dataSource.countSearchResults(""));

        // A form saved once and then emptied is not saved again
        ((EditText) activity.findViewById(R.id.amtCredit)).setText("800101010001");
        // These fields, plus occupation and amtCredit, are enough to pass validation, as the count
        // of 1 after saving shows.
        for (int id : new int[]{R.id.compAdd1, R.id.placeOfBirth, R.id.gender, R.id.address1, R.id.compAdd2, R.id.postcode,
                R.id.city, R.id.state, R.id.race, R.id.religion, R.id.citizenship, R.id.dateOfIssuance}) {
            ((EditText) activity.findViewById(id)).setText("X");
        }
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(1, dataSource.countSearchResults(""));
        // The positive button is pressed so the test can go on editing the same form.
        savedDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.occupation)).setText("");
        // With occupation emptied, the second save fails validation: no update toast appears and
        // the stored name stays ALI.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertFalse(ShadowToast.showedToast("MyKad data updated successfully"));
        assertEquals("ALI", dataSource.searchSmartCards("", "", false, 1).get(0).getName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedRecordComesBackWholeWithItsPhotoAndUpdates() throws Exception {
        pref("show_ic_image", true);
        MyKadFormActivity activity = openForm(0);
        plugInAndAllow(new CardReaderStandIn(CARD, false));
        read(activity);
        // Saving the read form must show the saved toast and the dialog, which mark a new record.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(ShadowToast.showedToast("MyKad data saved successfully"));
        assertNotNull(savedDialog());

        SmartCardDataSource dataSource = new SmartCardDataSource(app());
        dataSource.open();
        ReaderConfig record = dataSource.searchSmartCards("", "", false, 1).get(0);
        assertEquals("L", record.getGender());
        assertEquals("ISLAM", record.getReligion());
        // Fields read from the card but not asserted on screen are stored too, such as address3.
        assertEquals("SETAPAK", record.getAddress3());
        // createdDate is stored as yyyy-MM-dd HH:mm:ss, the same pattern AppTestSupport.record
        // writes.
        assertTrue(record.getCreatedDate().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        List<ReaderConfig> logs = dataSource.takeProcessLogs();
        // The first process log entry is noted new after a first save; after the later save below
        // it is noted update.
        assertEquals("new", logs.get(0).getNote());

        MyKadFormActivity reopened = openForm(record.getId());
        int[] ids = {R.id.occupation, R.id.amtCredit, R.id.compName, R.id.compAdd1, R.id.placeOfBirth, R.id.gender,
                R.id.address1, R.id.compAdd2, R.id.compAdd3, R.id.postcode, R.id.city, R.id.state, R.id.race,
                R.id.religion, R.id.citizenship, R.id.dateOfIssuance, R.id.eastMsianOrigin};
        // Reopening by id must give back every field, including compAdd3 and eastMsianOrigin,
        // exactly as the first form showed it.
        for (int id : ids) {
            assertEquals(text(activity, id), text(reopened, id));
        }
        assertTrue(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) reopened
                .findViewById(R.id.mykad_image)).getDrawable()).getBitmap().getWidth() > 0);
        ((EditText) reopened.findViewById(R.id.city)).setText("GOMBAK");
        // Saving a form opened by id updates that row, so the city changes and the log entry
        // becomes update.
        reopened.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("MyKad data updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("GOMBAK", dataSource.getSmartCardById(String.valueOf(record.getId())).getCity());
        assertEquals("update", dataSource.takeProcessLogs().get(0).getNote());
    }

    @Test
    public void clearEmptiesEveryFieldAndThePhoto() throws Exception {
        pref("show_ic_image", true);
        MyKadFormActivity activity = openForm(0);
        plugInAndAllow(new CardReaderStandIn(CARD, false));
        read(activity);
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        int clears = 0;
        for (int i = 0; i < menu.size(); i++) {
            clears += menu.getItem(i).getItemId() == R.id.menu_clear_form ? 1 : 0;
        }
        // The built options menu must hold menu_clear_form exactly once.
        assertEquals(1, clears);
        shadowOf(activity).clickMenuItem(R.id.menu_clear_form);
        assertEquals("", text(activity, R.id.occupation));
        assertEquals("", text(activity, R.id.state));
        // Clearing hides the image view and leaves a BitmapDrawable holding no bitmap.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.mykad_image).getVisibility());
        assertNull(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) activity
                .findViewById(R.id.mykad_image)).getDrawable()).getBitmap());
    }

    @Test
    public void birthDatePickerOpensOnItsOwnScreenAfterAnotherFormCloses() {
        // With enableEdit on, focusing compAdd1, the birth date field, opens a picker dialog.
        pref("enableEdit", true);
        MyKadFormActivity first = openForm(0);
        // A second form is built and fully torn down before the first form's date field gets
        // focus.
        Robolectric.buildActivity(MyKadFormActivity.class).setup().pause().stop().destroy();
        first.findViewById(R.id.compAdd1).requestFocus();
        android.content.Context shownOn = ShadowDialog.getLatestDialog().getContext();
        // The dialog's context may be wrapped, so base contexts are unwrapped until an Activity is
        // reached. The picker must belong to the first form, not the destroyed one.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((android.content.ContextWrapper) shownOn).getBaseContext();
        }
        assertTrue(shownOn == first);
    }

    @Test
    public void extraTabNoteAndLocationAreSavedWithTheRecord() {
        // A record saved directly through the data source; page 1 of the pager holds the note and
        // location fields.
        long id = saveRecord("SITI", "800101010001", 0).getId();
        MyKadFormActivity activity = openForm(id);
        ((ViewPager) activity.findViewById(R.id.pager_container)).setCurrentItem(1);
        ((EditText) activity.findViewById(R.id.note)).setText("met at the counter");
        ((EditText) activity.findViewById(R.id.location)).setText("101.5, 3.1");
        // With no fix the finder's timeout hands on null, and the location stays as it is.
        new LocationFinder(activity, null).locationListener.onLocationReceived(null);
        // The typed location must survive the null callback unchanged.
        assertEquals("101.5, 3.1", text(activity, R.id.location));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        MyKadFormActivity reopened = openForm(id);
        assertEquals("met at the counter", text(reopened, R.id.note));
        assertEquals("101.5, 3.1", text(reopened, R.id.location));
    }

    @Test
    public void anotherAppGetsTheCardThroughTheIntent() throws Exception {
        // Flags 00010 enable the intent path, while 11100 in the next test does not.
        saveLicence("00010");
        // enable_mykad_image asks for the photo bytes in the result.
        Intent send = new Intent("com.zalrorel.sc.mykad.action.SEND").putExtra("enable_mykad_image", true);
        ActivityController<MyKadFormIntentActivity> controller =
                Robolectric.buildActivity(MyKadFormIntentActivity.class, send).setup();
        plugInAndAllow(new CardReaderStandIn(CARD, false));
        MyKadFormIntentActivity activity = controller.get();
        // The activity reads once the reader is allowed and finishes itself with the result, so
        // the test waits for isFinishing.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ALI BIN ABU BAKAR", result.getStringExtra("name"));
        assertEquals("850321145567", result.getStringExtra("nric"));
        // The result carries the card's name and NRIC as strings and a non-empty imageBytes array.
        assertTrue(result.getByteArrayExtra("imageBytes").length > 0);
    }

    @Test
    public void intentWithoutTheModuleShowsNotEnabledAndBackCancels() {
        saveLicence("11100");
        Intent send = new Intent("com.zalrorel.sc.mykad.action.SEND");
        MyKadFormIntentActivity activity = Robolectric.buildActivity(MyKadFormIntentActivity.class, send).setup().get();
        // Without the module, the content view's first child is a TextView with the not-enabled
        // message in place of the form.
        TextView notEnabled = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.intent_module_not_enabled), notEnabled.getText().toString());
        // Back then returns RESULT_CANCELED to the caller.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
