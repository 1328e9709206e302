/*
 * Robolectric tests drive ListMyKadActivity and its ListMyKadFragment over records saved through
 * AppTestSupport. They check ten-row paging with the total label, search, sorting, multi-select
 * deletion with its process logs, and the screens that a row, the floating button and the settings
 * item start. Before each test, setUp saves a licence and starts the app. Each test then saves its
 * records and only afterwards calls open, so the rows exist when the activity is set up. The
 * helpers read state back from the fragment's own views: names inflates every adapter row, total
 * reads the count label, and finished checks the end-of-list views.
 */
package com.zalrorel.sc.mykad.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.fragment.ListMyKadFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReaderConfig;
import unnamed.SmartCardDataSource;
import unnamed.SmartCardDbHelper;

import static com.zalrorel.sc.AppTestSupport.app;
import static com.zalrorel.sc.AppTestSupport.saveLicence;
import static com.zalrorel.sc.AppTestSupport.saveRecord;
import static com.zalrorel.sc.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** List and paging, search, sort, select and delete, open and new. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    private ListMyKadActivity activity;
    private ListMyKadFragment fragment;

    @Before
    public void setUp() {
        // Runs before every test. A test that needs another licence, such as the empty-list one,
        // saves its own string afterwards, and that replaces this one before open.
        saveLicence("11110");
        startApp();
    }

    private void open() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // views and the list adapter are in place for the assertions.
        activity = Robolectric.buildActivity(ListMyKadActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListMyKadFragment) {
                fragment = (ListMyKadFragment) f;
            }
        }
    }

    private void saveRecords(int count) {
        // Record i is named ALI or SITI plus the letter 'A' + i, so i = 1 gives SITI B and records
        // 5, 10, 15 and so on are ALI. The NRIC is 8001010 plus i padded to five digits, so i = 12
        // gives 800101000012. The third argument is count - i, so with 25 records i = 1 gets 24
        // and i = 25 gets 0.
        for (int i = 1; i <= count; i++) {
            saveRecord((i % 5 == 0 ? "ALI " : "SITI ") + (char) ('A' + i), String.format("8001010%05d", i), count - i);
        }
    }

    private List<String> names() {
        ListAdapter adapter = fragment.getListAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time. Only the rows the
            // adapter currently holds are read, so a paged list yields just the loaded rows.
            View row = adapter.getView(i, null, fragment.getListView());
            names.add(((TextView) row.findViewById(R.id.row_full_name)).getText().toString());
        }
        return names;
    }

    private String total() {
        return ((TextView) fragment.getView().findViewById(R.id.gepTotalCount)).getText().toString();
    }

    private boolean finished() {
        // True only when the load-more button is gone and the finished text is visible; one
        // without the other counts as not finished.
        return fragment.getView().findViewById(R.id.load_more_button).getVisibility() == View.GONE
                && activity.findViewById(R.id.textView_finished_load).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listPagesByTenWithTotalAndNumberedRows() {
        saveRecords(25);
        open();
        assertEquals(10, fragment.getListAdapter().getCount());
        assertEquals("Total No. Of Records : 25", total());
        assertFalse(finished());
        android.graphics.Rect more = new android.graphics.Rect();
        android.graphics.Rect fab = new android.graphics.Rect();
        // getGlobalVisibleRect returns false for a view that is not on screen, so both the
        // load-more button and the floating button must be visible, and their rectangles must not
        // overlap.
        assertTrue(fragment.getView().findViewById(R.id.load_more_button).getGlobalVisibleRect(more));
        assertTrue(fragment.getView().findViewById(R.id.fab).getGlobalVisibleRect(fab));
        assertFalse(android.graphics.Rect.intersects(more, fab));
        View first = fragment.getListAdapter().getView(0, null, fragment.getListView());
        // The first row is record 25, the last one saved, whose third argument was 0.
        assertEquals("8001010" + "00025", ((TextView) first.findViewById(R.id.row_nric)).getText().toString());
        // Each click adds up to ten rows: 10 to 20, then 20 to 25, after which the button goes and
        // the finished text shows.
        fragment.getView().findViewById(R.id.load_more_button).performClick();
        assertEquals(20, fragment.getListAdapter().getCount());
        fragment.getView().findViewById(R.id.load_more_button).performClick();
        assertEquals(25, fragment.getListAdapter().getCount());
        assertTrue(finished());
    }

    @Test
    public void emptyListShowsZeroAndTheFinishedTextAndNoCsvWithoutTheModule() {
        // Replaces the licence saved in setUp; under this string the CSV menu item is hidden. No
        // records are saved, so the list is finished from the start.
        saveLicence("10110");
        open();
        assertEquals("Total No. Of Records : 0", total());
        assertTrue(finished());
        MenuBuilder menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertFalse(menu.findItem(R.id.convert_csv).isVisible());
    }

    /** The SearchView that the action bar shows. */
    private SearchView shownSearch() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first walk from the decor view. The list doubles as a queue that grows as
        // children are appended while the index moves on.
        for (int i = 0; i < views.size(); i++) {
            // isShown skips a SearchView that is not visible itself or sits under a parent that is
            // not visible.
            if (views.get(i) instanceof SearchView && views.get(i).isShown()) {
                return (SearchView) views.get(i);
            }
            if (views.get(i) instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        throw new AssertionError("no search on screen");
    }

    private static void tapShown(View parent, int id) {
        View view = parent.findViewById(id);
        // Asserting isShown first makes a click on a hidden control fail the test instead of
        // passing quietly.
        assertTrue(view.isShown());
        view.performClick();
    }

    @Test
    public void searchFiltersByNameOrNricAndItsCloseRestoresAll() {
        saveRecords(25);
        open();
        SearchView search = shownSearch();
        tapShown(search, android.support.v7.appcompat.R.id.search_button);
        // Submitting "ALI" matches records 5, 10, 15, 20 and 25, hence a total of 5.
        search.setQuery("ALI", true);
        assertEquals("Total No. Of Records : 5", total());
        for (String name : names()) {
            assertTrue(name.startsWith("ALI"));
        }
        // "00012" occurs only in record 12's NRIC, 800101000012, so search also covers the NRIC.
        search.setQuery("00012", true);
        assertEquals("Total No. Of Records : 1", total());

        // In SearchView, a close tap with text in the box clears the query, and a tap on an empty
        // query collapses the view. Two taps are therefore needed to reach the iconified state,
        // which restores all 25 records and the first page of 10.
        tapShown(search, android.support.v7.appcompat.R.id.search_close_btn);
        tapShown(search, android.support.v7.appcompat.R.id.search_close_btn);
        assertTrue(search.isIconified());
        assertEquals("Total No. Of Records : 25", total());
        assertEquals(10, fragment.getListAdapter().getCount());
    }

    @Test
    public void eachSortTapFlipsTheOrder() {
        saveRecords(3);
        open();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_fullname));
        assertEquals("SITI B", names().get(0));
        // The three records are SITI B, SITI C and SITI D. Tapping the same sort again reverses
        // it, moving SITI D to the top.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_fullname));
        assertEquals("SITI D", names().get(0));
        // A different sort key starts from its own order: by NRIC SITI B comes first, and by
        // created date SITI D does.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_nric));
        assertEquals("SITI B", names().get(0));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_created_date));
        assertEquals("SITI D", names().get(0));
    }

    @Test
    public void selectedRowsAreDeletedAndLogged() {
        saveRecords(3);
        open();
        SmartCardDataSource dataSource = new SmartCardDataSource(app());
        dataSource.open();
        // Clears earlier process logs so that only the deletion entries are counted below.
        dataSource.clearProcessLogs();
        // Tapping itemIndex selects a row, and the action bar title becomes the number of selected
        // rows.
        fragment.getListAdapter().getView(0, null, fragment.getListView()).findViewById(R.id.itemIndex).performClick();
        fragment.getListAdapter().getView(1, null, fragment.getListView()).findViewById(R.id.itemIndex).performClick();
        assertEquals("2", activity.getSupportActionBar().getTitle().toString());
        // No sort reorders the rows under the selection
        android.view.Menu menu = new android.support.v7.view.menu.MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertFalse(menu.findItem(R.id.sort_created_date).isVisible());

        // Deletes the two selected records, leaving 1 of 3, and leaves selection mode, so the
        // title returns to the list title.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.delete_list));
        assertEquals("Total No. Of Records : 1", total());
        assertEquals(activity.getString(R.string.title_customer_list), activity.getSupportActionBar().getTitle().toString());
        List<ReaderConfig> logs = dataSource.takeProcessLogs();
        assertEquals(2, logs.size());
        assertEquals("delete", logs.get(0).getNote());
        // rawQuery throws if the process log table has no location column, so this line checks the
        // schema; the cursor is only closed.
        new SmartCardDbHelper(app()).getReadableDatabase()
                .rawQuery("SELECT location FROM " + SmartCardDbHelper.SMART_CARD_PROCESS_LOG_TABLE, null).close();
    }

    @Test
    public void backArrowAloneLeavesSelectionMode() {
        saveRecords(2);
        open();
        fragment.getListAdapter().getView(0, null, fragment.getListView()).findViewById(R.id.itemIndex).performClick();
        assertEquals("1", activity.getSupportActionBar().getTitle().toString());
        // The home item only ends selection mode: the title returns, nothing is deleted and the
        // activity does not finish.
        fragment.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(activity.getString(R.string.title_customer_list), activity.getSupportActionBar().getTitle().toString());
        assertEquals("Total No. Of Records : 2", total());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rowOpensItsRecordAndFabOpensAnEmptyForm() {
        saveRecords(2);
        open();
        long id = fragment.getListAdapter().getItemId(0);
        ListView list = fragment.getListView();
        // A row click starts MyKadFormActivity with the record id as the "id" extra. Row 0 is
        // record 2, the last one saved, just as record 25 heads the paging test.
        fragment.onListItemClick(list, null, 0, 0);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyKadFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2L, form.getLongExtra("id", 0));

        fragment.getView().findViewById(R.id.fab).performClick();
        form = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyKadFormActivity.class.getName(), form.getComponent().getClassName());
        assertNull(form.getExtras());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(MyKadSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
