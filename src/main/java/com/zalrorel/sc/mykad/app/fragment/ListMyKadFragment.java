/*
 * Shows a paged, searchable, sortable list of stored smart card records from SmartCardDataSource,
 * and lets the user open, add, multi-select and delete them or export process logs to CSV. Every
 * reload goes through loadList, which rebuilds the adapter from the search text, sort field,
 * direction and page count held in fields, so each handler sets those fields first and then calls
 * it. Tapping a row's index image toggles that row's adapter position in selectedPositions and
 * puts the action bar into a selection mode whose menu shows only delete. The repository is opened
 * in onCreate and closed in onDestroy, and the footer must exist before the first load.
 */
package com.zalrorel.sc.mykad.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.MyKadFormActivity;
import com.zalrorel.sc.mykad.app.MyKadSettingActivity;
import com.zalrorel.sc.widget.BezelImageView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CsvBatchTask;
import unnamed.InitialsDrawable;
import unnamed.PrefUtils;
import unnamed.ReaderConfig;
import unnamed.SmartCardDataSource;

public class ListMyKadFragment extends ListFragment implements
        SearchView.OnQueryTextListener {
    /**
     * Opened in onCreate and closed in onDestroy, so every query and delete between those calls
     * uses one open connection.
     */
    private SmartCardDataSource customerRepository;
    private MyKadAdapter adapter;
    private SmartcardApplication smartcardApp;
    private MenuItem searchMenuItem;
    private View rootView;
    private SearchView searchView;
    /**
     * An empty string means no filter; the close listener only reloads when this is non-empty.
     */
    private String searchQuery = "";
    /**
     * Number of ten-row pages currently shown, starting at 1; loadList requests all rows up to
     * this page and the load-more button increments it.
     */
    private int pageNumber = 1;
    private int pageIndex = 1;
    private Button loadMoreButton;
    private String sortField = "";
    /**
     * Flipped on every sort menu tap, whatever field was picked, so the direction alternates
     * across fields rather than per field.
     */
    private boolean sortAscending = true;
    private TextView finishedLoadView;
    private TextView totalCountView;
    private boolean selectionMode = false;
    /**
     * Keyed by adapter position, with the same position stored as the value; the delete action
     * reads the values to find each row's database id.
     */
    private Map<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();

    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Kept in step with selectedPositions by the index-image taps, and drives the action bar title
     * and whether selection mode stays on.
     */
    private int selectedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inform the system that this fragment has menu items to add
        setHasOptionsMenu(true);

        // Remove menu key if it's supposed to be on the action bar instead
        disablePermanentMenuKey();

        // The casts to AppCompatActivity here and below assume the host activity is one; another
        // host would throw ClassCastException.
        getActivity().setTitle(R.string.title_customer_list);



        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new MyKadAdapter(getActivity());
        // Opening here, before any view exists, lets onActivityCreated query immediately.
        customerRepository = new SmartCardDataSource(getActivity());
        smartcardApp = new SmartcardApplication();
        customerRepository.open();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_mykad_fragment, container, false);
        // Looked up from the inflated root so loadList can write the total count into it on every
        // reload.
        totalCountView = rootView.findViewById(R.id.gepTotalCount);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The footer must be added first: loadList writes to loadMoreButton and finishedLoadView,
        // which are null until setupFooter assigns them, and it needs the view that onCreateView
        // returned.
        setupFooter();

        pageIndex = 1;
        pageNumber = 1;
        sortField = "";
        sortAscending = true;

        loadList(this.searchQuery, this.sortField, this.sortAscending, this.pageNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from another screen drops any pending selection so stale positions can't be
        // deleted after the list reloads.
        if (selectionMode) {
            exitSelectionMode();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the repository closes so nothing on screen outlives the
        // fragment's data source.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        customerRepository.close();

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.mykad_list, menu);
        // The menu is rebuilt on each invalidateOptionsMenu call, so these visibility flags switch
        // between a delete-only selection menu and the normal search, sort, CSV and settings menu.
        menu.findItem(R.id.delete_list).setVisible(this.selectionMode);
        menu.findItem(R.id.new_smartcard_detail).setVisible(false);

        menu.findItem(R.id.search_list).setVisible(!this.selectionMode);
        menu.findItem(R.id.sort_nric).setVisible(!this.selectionMode);
        menu.findItem(R.id.sort_fullname).setVisible(!this.selectionMode);
        menu.findItem(R.id.sort_created_date).setVisible(!this.selectionMode);
        MenuItem convertCsvItem = menu.findItem(R.id.convert_csv);
        convertCsvItem.setVisible(!this.selectionMode);

        menu.findItem(R.id.action_settings).setVisible(!this.selectionMode);

        this.searchMenuItem = menu.findItem(R.id.search_list);
        searchView = (SearchView) MenuItemCompat.getActionView(this.searchMenuItem);

        // Get the SearchView and set the searchable configuration
        final SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);


        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
        // Losing focus collapses the search action view so the toolbar returns to its normal
        // items.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchMenuItem.collapseActionView();
                }
            }
        });


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing an empty search skips the reload; closing an active one resets paging
                // and sort to their defaults and shows the unfiltered first page. Returning false
                // keeps the SearchView's default close handling.
                if (!searchQuery.equals("")) {
                    searchQuery = "";
                    pageIndex = 1;
                    pageNumber = 1;
                    sortField = "";
                    sortAscending = true;
                    loadList(searchQuery, sortField, sortAscending,
                            pageNumber);
                }
                return false;
            }
        });

        // When the CSV module flag is off the export item stays hidden even outside selection
        // mode.
        if (!PrefUtils.getModuleFlag(getActivity()).isCsvModule()) {
            convertCsvItem = menu.findItem(R.id.convert_csv);
            convertCsvItem.setVisible(false);

        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns without acting, so the search item only expands its action view.
        if (item.getItemId() == R.id.search_list) {
            return true;

        } else if (item.getItemId() == android.R.id.home) {
            // In selection mode the home button cancels the selection instead of leaving the
            // screen.
            if (this.selectionMode) {
                exitSelectionMode();
                adapter.notifyDataSetChanged();
            } else {
                getActivity().onBackPressed();
            }

        } else if (item.getItemId() == R.id.sort_fullname) {
            // Each sort choice restarts at page 1. Example: after a reset sortAscending is true,
            // so the first tap on full name sorts descending and a following tap on NRIC sorts
            // ascending.
            sortField = "name";
            pageNumber = 1;
            pageIndex = 1;
            sortAscending = !sortAscending; // reverse sort order
            loadList(searchQuery, sortField, sortAscending, pageNumber);

        } else if (item.getItemId() == R.id.sort_nric) {
            sortField = "nric";
            pageNumber = 1;
            pageIndex = 1;
            sortAscending = !sortAscending; // reverse sort order
            loadList(searchQuery, sortField, sortAscending, pageNumber);
        } else if (item.getItemId() == R.id.sort_created_date) {
            sortField = "created_date";
            pageNumber = 1;
            pageIndex = 1;
            sortAscending = !sortAscending; // reverse sort order
            loadList(searchQuery, sortField, sortAscending, pageNumber);
        } else if (item.getItemId() == R.id.new_smartcard_detail) {
            Intent in = new Intent(getActivity(), MyKadFormActivity.class);
            startActivityForResult(in, 10);
        } else if (item.getItemId() == R.id.convert_csv) {
            String csvFolder = PrefUtils.getCsvFilePath(getActivity());
            // An empty folder setting opens the setup dialog, and the process logs are kept for
            // the export once a folder is set.
            if (csvFolder.isEmpty()) {
                Log.d("csvFolder", "IsNull");
                if(smartcardApp == null){
                    smartcardApp = new SmartcardApplication();
                }
                smartcardApp.showSetupDialog(getActivity());
                return true;
            }
            // An empty log list starts no export task; otherwise the whole list goes to
            // CsvBatchTask as the single element of its argument array.
            List<ReaderConfig> processList = customerRepository.takeProcessLogs();
			if (!processList.isEmpty()) {
                CsvBatchTask csvTask = new CsvBatchTask(getActivity());
				csvTask.execute(new List[] { processList });
			}
        } else if (item.getItemId() == R.id.delete_list) {
            // Positions come from the adapter as it stood when they were selected, so the rows are
            // deleted by their database ids before the list is reloaded.
            for (Map.Entry<Integer, Integer> entry : selectedPositions
                    .entrySet()) {
                final MyKadRow row = adapter.getItem(entry.getValue());
                customerRepository.deleteSmartCard(row.id);
            }

            // Choices are cleared and the reload happens before clearSelection, so the redrawn
            // rows find an empty selection map and show their numbers again.
            listView.clearChoices();
            this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            loadList(this.searchQuery, this.sortField, this.sortAscending,
                    this.pageNumber);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_customer_list);
            clearSelection();
            // Rebuilds the menu so the normal items return now that selectionMode is false.
            getActivity().invalidateOptionsMenu();

        } else if (item.getItemId() == R.id.action_settings) {
            // open settings
            Intent myIntent = new Intent(getActivity(),
                    MyKadSettingActivity.class);
            startActivity(myIntent);
        }

        return true;
    }


    /**
     * Unlike exitSelectionMode this leaves the action bar alone; the delete branch resets the
     * title and home button itself.
     */
    private void clearSelection() {
        selectedCount = 0;
        selectedPositions.clear();
        selectionMode = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores a fixed string under the key "menu" before the superclass saves its own state.
        outState.putString("menu", "pendingGEP");
        super.onSaveInstanceState(outState);
    }

    private void exitSelectionMode() {
        selectedCount = 0;
        selectedPositions.clear();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_customer_list);
        // selectionMode is still true when this runs, but menu rebuilding happens later, so
        // onCreateOptionsMenu sees the false set on the next line.
        getActivity().invalidateOptionsMenu();
        selectionMode = false;
    }

    @Override
    public void onListItemClick(ListView lv, View v, int pos, long id) {
        try {
            // The cast relies on the adapter set in loadList holding MyKadRow items; a click past
            // the end is logged rather than thrown.
            MyKadRow item = (MyKadRow) getListAdapter().getItem(pos);
            Intent in = new Intent(getActivity(), MyKadFormActivity.class);
            // The row's database id is the only extra, and request code 10 is shared with the add
            // actions so any successful return reloads the list.
            in.putExtra("id", item.id);

            startActivityForResult(in, 10);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ListMyKadActivity", "onListItemClick", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful return from the form resets search, sort and paging, so the user sees the
        // unfiltered first page after a save.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                // go back to first page
                pageIndex = 1;
                pageNumber = 1;
                sortField = "";
                sortAscending = true;
                searchQuery = "";
                loadList(this.searchQuery, this.sortField, this.sortAscending,
                        this.pageNumber);
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No live filtering: the list only changes when a query is submitted.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A new query restarts at page 1 with default sort, dropping any earlier sort choice.
        this.searchQuery = query;
        Log.i("search", this.searchQuery);
        pageIndex = 1;
        pageNumber = 1;
        sortField = "";
        sortAscending = true;
        loadList(this.searchQuery, this.sortField, this.sortAscending,
                this.pageNumber);

        // Returning false after collapsing lets the SearchView run its default submit handling as
        // well.
        searchMenuItem.collapseActionView();
        return false;
    }

    private void disablePermanentMenuKey() {

        try {
            // Sets ViewConfiguration's private sHasPermanentMenuKey field to false by reflection
            // so overflow items go to the action bar; any failure is printed and ignored, leaving
            // the default behaviour.
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            final Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadList(String searchQuery, String sortField,
                          boolean sortAscending, int pageNumber) {
        // Each load replaces the adapter contents with every row up to the requested page, since
        // the query's limit grows with the page; row numbers start at 1.
        adapter.clear();

        // The repository applies search, sort and the page count; the total below is counted from
        // the search text only, so it can exceed the rows shown.
        List<ReaderConfig> dbList = customerRepository.searchSmartCards(
                searchQuery, sortField, sortAscending, pageNumber);

        int i = 1;
        for (ReaderConfig c : dbList) {
            // The row id is passed as the "id" extra when a row is opened and is the key used for
            // deletion.
            MyKadRow row = new MyKadRow(c.getId(), i, c.getNric(),
                    c.getName(), c.getCreatedDate());
            adapter.add(row);
            i++;
        }

        // A load that returns fewer rows than its pages can hold is the last one, so the load-more
        // button is hidden and the finished text shown. A full load keeps the button visible.
        if (dbList.size() < pageNumber * 10) {
            loadMoreButton.setVisibility(View.GONE);
            finishedLoadView.setVisibility(View.VISIBLE);
        } else {
            loadMoreButton.setVisibility(View.VISIBLE);
            finishedLoadView.setVisibility(View.GONE);
        }

        totalCountView.setText("Total No. Of Records : "
                + customerRepository.countSearchResults(searchQuery));

        // Resetting the adapter each time re-binds the list, and listView is cached for the delete
        // action.
        setListAdapter(adapter);
        listView = getListView();
    }

    private void setupFooter() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and added as a list footer, so it scrolls below the last row.
        View footerView = layoutInflater.inflate(R.layout.list_footer, null,
                false);
        getListView().addFooterView(footerView);

        // The button is looked up from the fragment's root view, while the finished text is looked
        // up in the footer itself.
        loadMoreButton = getView().findViewById(R.id.load_more_button);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Paging only grows; the next load refetches all rows up to the new page and
                // replaces the adapter contents.
                pageNumber = pageNumber + 1;
                loadList(searchQuery, sortField, sortAscending, pageNumber);

            }
        });

        FloatingActionButton fab = getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), MyKadFormActivity.class);
                startActivityForResult(in, 10);
            }
        });


        finishedLoadView = footerView
                .findViewById(R.id.textView_finished_load);
        finishedLoadView.setClickable(false);
    }

    /**
     * Built with no layout resource because getView inflates each row itself.
     */
    public class MyKadAdapter extends ArrayAdapter<MyKadRow> {
        public MyKadAdapter(Context context) {
            super(context, 0);
        }


        /**
         * Recycled row views are reused when given; every call rebinds the text, the selection
         * image and a fresh click listener, so no state carries over from the row that view showed
         * before.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_row_smartcard_detail, null);
            }
            final TextView nric = convertView.findViewById(R.id.row_nric);
            final TextView date = convertView.findViewById(R.id.date);

            date.setText(getItem(position).date);
            nric.setText("" + getItem(position).nric);
            TextView fullName = convertView.findViewById(R.id.row_full_name);
            fullName.setText("" + getItem(position).fullName.toUpperCase());



            BezelImageView textIndex = convertView.findViewById(R.id.itemIndex);
            // The index image remembers its adapter position, which becomes the selection key when
            // it is tapped.
            textIndex.setViewPosition(position);
            textIndex.setColor("#fff");
            Log.e("ListMyKadActivity", "textIndex:color:" + textIndex.getColor());
            textIndex.setOnClickListener(new CheckableItemClickListener());

            // Selection state is restored from selectedPositions rather than the recycled view, so
            // scrolling doesn't move check marks to other rows.
            if (selectedPositions.containsKey(position)) {
                textIndex.setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.ic_check_box_black_48dp));
                textIndex.setIsChecked(true);
            } else {
                InitialsDrawable initialsDrawable = new InitialsDrawable(getContext(),
                        "#ff009688", String.valueOf(getItem(position).position), 20);
                textIndex.setImageDrawable(initialsDrawable);
                textIndex.setIsChecked(false);
            }

            return convertView;
        }

    }

    /**
     * Attached to each row's index image; it toggles that row in the selection and updates the
     * action bar.
     */
    class CheckableItemClickListener implements View.OnClickListener, Checkable {

        private boolean checked;

        private CheckableItemClickListener() {
        }

        @Override
        public void onClick(View v) {

            final BezelImageView textIndex = (BezelImageView) v;

            // A listener is new after every rebind, so the image's checked flag decides the first
            // tap, and the listener's own flag carries the state for later taps until the row is
            // rebound.
            if (!isChecked()
                    && !textIndex.isChecked()) {
                selectedCount++;
                this.setChecked(true);
                // Selecting a row replaces its number with a check box image.
                selectedPositions.put(textIndex.getViewPosition(), textIndex.getViewPosition());
                textIndex.setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.ic_check_box_black_48dp));
            } else if (isChecked()
                    || textIndex.isChecked()) {
                this.setChecked(false);
                selectedCount--;
                selectedPositions.remove((textIndex.getViewPosition()));
                InitialsDrawable initialsDrawable = new InitialsDrawable(getActivity(),
                        "#ff009688", String.valueOf(textIndex.getViewPosition() + 1), 20);

                textIndex.setImageDrawable(initialsDrawable);
            }
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("" + selectedCount);
            // The first selection turns selection mode on and shows a back indicator; deselecting
            // the last row leaves selection mode entirely.
            if (selectedCount > 0) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.navigation_back);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                selectionMode = true;
            } else {
                exitSelectionMode();
            }
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean isChecked() {
            return this.checked;
        }

        @Override
        public void toggle() {

        }

    }

    /**
     * One list entry: id is the database key used for opening and deleting, position is the
     * 1-based display number assigned in loadList.
     */
    class MyKadRow {

        public long id;
        public int position;
        public String nric;
        public String fullName;
        public String date;

        public MyKadRow(long id, int position, String nric, String fullName, String date) {
            this.id = id;
            this.position = position;
            this.nric = nric;
            this.fullName = fullName;
            this.date = date;
        }

    }



}
