/*
 * Robolectric tests of start-up. With a licence, startApp creates the processor manager and starts
 * the purge and module scheduler services. A first run without a licence starts the intro and
 * activation screens, and the intro pager turns pages and finishes into the list. Activation asks
 * for permissions and offers to ask again when they are denied, and the device id dialog shares
 * the id. Started activities and services are read from the application shadow's queues, which
 * hand out each intent once, in start order.
 */
package com.zalrorel.sc.mykad.app;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zalrorel.sc.intro.IntroPagerView;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.service.DataPurgingSchedulerService;
import com.zalrorel.sc.service.ModuleSchedulerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.DataProcessorManager;
import unnamed.DeviceIdUtil;

import static com.zalrorel.sc.AppTestSupport.app;
import static com.zalrorel.sc.AppTestSupport.grantPermissions;
import static com.zalrorel.sc.AppTestSupport.saveLicence;
import static com.zalrorel.sc.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start, intro, permissions, device id. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private Intent nextActivity() {
        // Each call removes and returns the oldest started activity, or null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void appStartWithPermissionsInitialisesLicensedModules() {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Checked before startApp, so the channel already exists once the application is created.
        assertNotNull(nm.getNotificationChannel("smart-card"));
        saveLicence("11110");
        startApp();
        assertNotNull(DataProcessorManager.getInstance());
        // Two started services are taken and joined, so the check holds in either start order.
        String started = shadowOf(app()).getNextStartedService().getComponent().getClassName()
                + shadowOf(app()).getNextStartedService().getComponent().getClassName();
        assertTrue(started.contains(DataPurgingSchedulerService.class.getName()));
        assertTrue(started.contains(ModuleSchedulerService.class.getName()));
    }

    @Test
    public void firstStartShowsIntroAndActivationWithoutLicence() {
        // With no licence saved, building the list starts both the intro and the activation
        // screens; joining the names again ignores their order.
        Robolectric.buildActivity(ListMyKadActivity.class).setup();
        String started = nextActivity().getComponent().getClassName() + nextActivity().getComponent().getClassName();
        assertTrue(started.contains(IntroPagerView.class.getName()));
        assertTrue(started.contains(ActivationActivity.class.getName()));
    }

    @Test
    public void introTurnsPagesAndDoneOpensList() {
        IntroPagerView intro = Robolectric.buildActivity(IntroPagerView.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        // The page change is posted, so the looper is idled before the current page is read.
        intro.findViewById(R.id.next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(android.view.View.VISIBLE, intro.findViewById(R.id.previous).getVisibility());
        intro.findViewById(R.id.previous).performClick();
        assertEquals(0, pager.getCurrentItem());

        TextView text = pager.getChildAt(0).findViewById(R.id.text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable link in page 0's text opens a VIEW intent.
        links[0].onClick(text);
        assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());

        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View done = null;
        // Pager children need not be in page order, so the visible done button is searched for
        // among all of them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View d = pager.getChildAt(i).findViewById(R.id.done);
            if (d.getVisibility() == android.view.View.VISIBLE) {
                done = d;
            }
        }
        done.performClick();
        // Done stores intro = true in the default preferences and starts the list.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("intro", false));
        assertEquals(ListMyKadActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void activationAsksForPermissionsAndOffersRequestAgainWhenDenied() {
        com.zalrorel.sc.AppTestSupport.freshProcess();
        ActivityController<ActivationActivity> controller = Robolectric.buildActivity(ActivationActivity.class).setup();
        ActivationActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertEquals(5, asked.length);

        // Denying all five requested permissions brings a dialog offering to ask again or exit,
        // and no processor manager is created.
        int[] denied = new int[5];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(1, asked, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Request Again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit App", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(DataProcessorManager.getInstance());
        // Back from the system's permission screen, nothing is asked behind the dialog
        controller.pause().resume();
        // The same request object after pause and resume means no new request was made.
        assertTrue(request == shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Request Again makes a new permission request.
        assertTrue(request != shadowOf(activity).getLastRequestedPermission());

        grantPermissions();
        // PERMISSION_GRANTED is 0, so a new int[5] reports every permission granted, and the
        // processor manager is then created.
        int[] granted = new int[5];
        activity.onRequestPermissionsResult(1, asked, granted);
        assertNotNull(DataProcessorManager.getInstance());
    }

    @Test
    public void deviceIdDialogSendsTheId() {
        grantPermissions();
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        activity.findViewById(R.id.device_id_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String id = DeviceIdUtil.deviceUuidFallback(activity);
        // The dialog text contains the fallback device id.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(id));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(id));
        assertFalse(DeviceIdUtil.hasLicenseCredentials(activity));
    }
}
