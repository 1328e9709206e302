/*
 * Drives one activity through a run of small UI and utility helpers in a single test, mostly by
 * building each helper, feeding it input by hand (touch events, scroll callbacks, simulated
 * location fixes) and checking what comes out. A second test checks that a drawn initials badge
 * keeps its text size between draws. Robolectric supplies the activity, the main looper, the
 * location manager shadow and the dialog shadow. The two location blocks share one LocationManager
 * shadow and the same fix, so their order matters.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.SimpleMonthView;
import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.fragment.SimpleFormFragment;
import com.zalrorel.sc.widget.CustomListView;
import com.zalrorel.sc.widget.TintButton;
import com.zalrorel.sc.widget.ZoomImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.zalrorel.sc.AppTestSupport.app;
import static com.zalrorel.sc.AppTestSupport.grantPermissions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The helpers nothing in the app starts work when called. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void helpersWorkWhenCalled() {
        // setup() takes the activity through create, start and resume, so the fragment added below
        // can be committed and shown straight away.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // SimpleFormFragment lists the countries
        SimpleFormFragment simpleForm = new SimpleFormFragment();
        // commitNow runs the transaction synchronously, so getView() on the next line already
        // returns the inflated view; a plain commit would leave it null until the looper ran.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, simpleForm).commitNow();
        Spinner countries = simpleForm.getView().findViewById(R.id.spinner1);
        // One spinner entry per ISO country code of the running JVM's Locale, so the expected
        // count follows the runtime rather than a fixed number.
        assertEquals(Locale.getISOCountries().length, countries.getAdapter().getCount());

        // MonthAdapter: one row a month, and a tapped day reaches the controller
        final List<String> picked = new ArrayList<String>();
        // The controller bounds the calendar to 2025 through 2026 and records each picked day as
        // year-month-day, with the month exactly as the view passes it.
        DatePickerController controller = new DatePickerController() {
            public int getFirstDayOfWeek() { return java.util.Calendar.SUNDAY; }
            public void onYearSelected(int year) { }
            public void onDayOfMonthSelected(int year, int month, int day) { picked.add(year + "-" + month + "-" + day); }
            public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener) { }
            public int getMaxYear() { return 2026; }
            public int getMinYear() { return 2025; }
            public MonthAdapter.CalendarDay getSelectedDay() { return new MonthAdapter.CalendarDay(2026, 1, 14); }
            public void tryVibrate() { }
        };
        MonthAdapter months = new MonthAdapter(activity, controller);
        // Two years from getMinYear to getMaxYear, at twelve rows each, give 24.
        assertEquals(24, months.getCount());
        // Position 13 is the second month of the second year, February 2026, counting from January
        // of the minimum year; with no view to recycle, the adapter must return a fresh view,
        // which the cast expects to be a SimpleMonthView.
        SimpleMonthView february = (SimpleMonthView) months.getView(13, null, null);
        // The view is never attached to a window, so it is given a 700 by 600 frame by hand; the
        // touch at (50, 50) below has to land on a day cell inside that frame.
        february.layout(0, 0, 700, 600);
        long now = SystemClock.uptimeMillis();
        // 1 February 2026 is a Sunday, so the first cell holds day 1
        february.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
        // The recorded month is 1 for February, so months reach the controller counted from zero,
        // as in java.util.Calendar.
        assertEquals("2026-1-1", picked.get(0));

        // Transition keeps its listeners
        Transition transition = new Transition() {
            // Forcing isActive to true is what lets isRunning be asserted below.
            public boolean isActive() { return true; }
        };
        TransitionListenerAdapter listener = new TransitionListenerAdapter() { };
        transition.addListener(listener);
        assertTrue(transition.isRunning());
        assertEquals(1, transition.getListeners().size());
        transition.removeListener(listener);
        // Removing the only listener may leave either null or an empty list, and the check accepts
        // both.
        assertTrue(transition.getListeners() == null || transition.getListeners().isEmpty());

        // ViewUtils
        assertEquals(29, ViewUtils.daysInMonth(1, 2024));
        assertEquals(30, ViewUtils.daysInMonth(3, 2025));
        ObjectAnimator pulse = ViewUtils.createPulseAnimation(new View(activity), 0.9f, 1.05f);
        // The pulse runs 544 ms and carries two PropertyValuesHolders, one per animated property;
        // both numbers are pinned so any change to the animation shows up here.
        assertEquals(544L, pulse.getDuration());
        assertEquals(2, pulse.getValues().length);

        // CustomListView tells the scroll direction
        final List<String> directions = new ArrayList<String>();
        CustomListView listView = new CustomListView(activity);
        listView.setOnDetectScrollListener(new ScrollDirectionListener() {
            public void onScrollUp() { directions.add("up"); }
            public void onScrollDown() { directions.add("down"); }
        });
        String[] rows = new String[50];
        java.util.Arrays.fill(rows, "row");
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        listView.layout(0, 0, 400, 400);
        // The listener installed on the view is read from AbsListView's private mOnScrollListener
        // field by reflection, so onScroll can be fed chosen positions instead of a real fling.
        AbsListView.OnScrollListener scroll = org.robolectric.util.ReflectionHelpers.getField(listView, "mOnScrollListener");
        scroll.onScroll(listView, 0, 5, 50);
        // The first visible row moves from 0 to 3, with 5 rows visible out of 50; the check is
        // only that some direction was reported, not which one.
        scroll.onScroll(listView, 3, 5, 50);
        assertFalse(directions.isEmpty());

        // TintButton draws
        TintButton tint = new TintButton(activity);
        tint.setImageResource(R.drawable.ic_launcher);
        assertTrue(tint.getDrawable() != null);

        // LocationFinder reports "lon, lat"
        grantPermissions();
        final List<String> found = new ArrayList<String>();
        LocationManager locations = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Enabling the GPS provider on the shadow lets the finder's request be accepted, and lets
        // simulated fixes be delivered to its listeners.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new LocationFinder(activity, new LocationFinder.LocationCallback() {
            public void onLocation(String location) { found.add(location); }
        }).locate();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(101.5);
        fix.setLatitude(3.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // Delivery of the simulated fix is posted to the main looper; idling it runs the delivery,
        // so the callback has fired before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Longitude comes first in the reported text: 101.5, then 3.1.
        assertEquals("101.5, 3.1", found.get(0));

        // After the timeout hands on the last fix, a later fix does not reach the callback again
        final List<Location> delivered = new ArrayList<Location>();
        LocationFixRequester finder = new LocationFixRequester();
        finder.requestLocation(activity, new LocationFixRequester.LocationCallback() {
            public void onLocationReceived(Location location) { delivered.add(location); }
        });
        // The real timer is cancelled so its timeout cannot fire on its own thread partway through
        // the test; running a new LocationTimeoutTask on this thread has the same effect as the
        // timeout expiring.
        finder.timer.cancel();
        finder.new LocationTimeoutTask().run();
        shadowOf(locations).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A count of 1 means exactly one call reached the callback across both the timeout and the
        // later fix.
        assertEquals(1, delivered.size());

        // ImageViewerDialog shows a zoomable image and its back closes it
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ImageViewerDialog viewerDialog = SmartcardApplication.getInstance().createSessionHandler(activity);
        viewerDialog.show(image);
        // getLatestDialog returns the Dialog that the helper showed, so its views can be looked up
        // by id.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ZoomImage zoom = viewer.findViewById(R.id.zoomableImage);
        assertTrue(zoom.getDrawable() != null);
        viewer.findViewById(R.id.backButton).performClick();
        assertFalse(viewer.isShowing());
        viewerDialog.show(image);
        // The same Dialog object is showing again after the back button, so show() reuses one
        // dialog rather than building a new one per call.
        assertTrue(viewer.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowBadgeKeepsItsTextSizeOnEveryDraw() {
        InitialsDrawable badge = new InitialsDrawable(app(), "#ff009688", "7", 20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        badge.draw(canvas);
        int firstSize = badge.textSize;
        badge.draw(canvas);
        // Equal sizes after the first and second draw show that a draw does not keep shrinking or
        // growing the size it settled on the first time.
        assertEquals(firstSize, badge.textSize);
    }
}
