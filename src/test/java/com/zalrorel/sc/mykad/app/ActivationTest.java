/*
 * Drives ActivationActivity and push handling under Robolectric, then checks what stays in the
 * default shared preferences after each outcome. Tests that need the servers start them through
 * StandInServers, and tearDown stops them. The other tests run with no server, so their requests
 * fail. Results of network work arrive from other threads, so assertions wait through waitFor,
 * which idles the main looper until a toast appears.
 */
package com.zalrorel.sc.mykad.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zalrorel.sc.gcm.GcmIntentService;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.fragment.ActivationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;
import unnamed.DeviceIdUtil;

import static com.zalrorel.sc.AppTestSupport.app;
import static com.zalrorel.sc.AppTestSupport.grantPermissions;
import static com.zalrorel.sc.AppTestSupport.saveLicence;
import static com.zalrorel.sc.AppTestSupport.startApp;
import static com.zalrorel.sc.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation against the licence server stand-in, push deactivation, device id switch. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * Null in tests that never start the servers, which is why tearDown checks it.
     */
    private StandInServers servers;

    @Before
    public void setUp() {
        grantPermissions();
    }

    @After
    public void tearDown() {
        if (servers != null) {
            servers.stop();
        }
    }

    private ActivationActivity activation() {
        // setup takes the activity through create, start and resume, so its views can be clicked
        // at once.
        return Robolectric.buildActivity(ActivationActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @Test
    public void refusedActivationShowsTheServersMessageAndSavesNoLicence() throws Exception {
        servers = StandInServers.start();
        ActivationActivity activity = activation();
        ((EditText) activity.findViewById(R.id.ref_no)).setText("ABC123");
        activity.findViewById(R.id.activate_button).performClick();
        // The answer arrives after other threads finish, so the test waits for the first toast
        // instead of asserting right after the click.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Licence refused"));
        // The typed reference number must reach the server as the refNo field of the first
        // recorded request.
        assertEquals("ABC123", servers.getActivationRequests().get(0).get("refNo"));
        assertFalse(prefs().contains("lic_hash"));
        assertFalse(prefs().contains("lic_salt"));
    }

    @Test
    public void emptyReferenceNumberMarksTheFieldAndSendsNothing() {
        ActivationActivity activity = activation();
        // With ref_no left empty, the click only sets an error on the field. The null latest toast
        // shows that no request result was reported.
        activity.findViewById(R.id.activate_button).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.ref_no)).getError());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheErrorMessage() throws Exception {
        // No servers run in this test, so the request fails and the app shows its
        // error_volly_unknown string.
        ActivationActivity activity = activation();
        ((EditText) activity.findViewById(R.id.ref_no)).setText("ABC123");
        activity.findViewById(R.id.activate_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_volly_unknown), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("lic_hash"));
    }

    @Test
    public void pushMessageNotifiesAndClearsTheLicence() {
        saveLicence("11110");
        // The registration id is kept in preferences named after ActivationFragment, and the push
        // must remove it.
        app().getSharedPreferences(ActivationFragment.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("registration_id", "reg-1").commit();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234").putExtra("msg", "off");
        // setPackage limits the broadcast to this app, whose receiver must start GcmIntentService,
        // as the next lines assert.
        app().sendBroadcast(push.setPackage(app().getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // The captured service intent is not run on its own, so the test builds the service from
        // it and handles it directly.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals("Contact Team", notification.actions[0].title.toString());
        // The first action's pending intent holds another intent under EXTRA_INTENT. That intent's
        // text must include the device's fallback UUID.
        Intent mail = shadowOf(notification.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DeviceIdUtil.deviceUuidFallback(app())));
        assertFalse(prefs().contains("lic_hash"));
        assertFalse(app().getSharedPreferences(ActivationFragment.class.getSimpleName(), Context.MODE_PRIVATE).contains("registration_id"));
    }

    @Test
    public void refusedDeviceIdSwitchChangesNothing() throws Exception {
        saveLicence("11110");
        startApp();
        // The switch ends off the main thread. The sleep gives it time, and waitFor(() -> true)
        // idles the main looper once so that posted results are delivered.
        Thread.sleep(1500);
        waitFor(() -> true);
        // No servers run here, so the switch is never accepted and has_switched_id must stay unset
        // or false.
        assertFalse(prefs().getBoolean("has_switched_id", false));
    }
}
