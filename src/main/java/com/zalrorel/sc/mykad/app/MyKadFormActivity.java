/*
 * Edits one MyKad record across tabs that mirror the pages of a ViewPager; the tab listener moves
 * the pager, and onPageSelected moves the tab and tracks currentPosition. The save menu item runs
 * processSave, which takes data from the MyKad form page or the extra page, depending on which
 * page is current. saveRecord then inserts or updates through SmartCardDataSource and runs
 * SaveMyKadFormAsyncTask. A record id in the launch extras loads an existing record.
 */
package com.zalrorel.sc.mykad.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.fragment.ExtraFormFragment;
import com.zalrorel.sc.mykad.app.fragment.MyKadFormFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.FormPagerAdapter;
import unnamed.FormTypes;
import unnamed.MenuIconTinter;
import unnamed.ReaderConfig;
import unnamed.SaveMyKadFormAsyncTask;
import unnamed.SmartCardDataSource;

/**
 * MyKad form activity, with MyKad content and tabs for adding extra data to a MyKad record.
 */
public class MyKadFormActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
  private static final String TAG = null;
  /**
   * Index of the last page selected in the pager. processSave and saveExtraForm read it to decide
   * which form is being saved.
   */
  private int currentPosition;
  private ActionBar actionBar;
  private ReaderConfig smartCardModel;
  private MyKadFormFragment currentFragment;
  private boolean isFormValid;
  /**
   * dialog builder.
   */
  private AlertDialog.Builder dialogBuilder;

  private SimpleDateFormat dateFormat;
  private boolean homeAsUpEnabled = false;
  private FormPagerAdapter pagerAdapter;
  private ViewPager pager;
  private Bundle intentExtras;
  private FormTypes formTypes;
  private SmartCardDataSource dataStore;
  /**
   * Set when a record was loaded from the id extra, or when the user chose to stay after saving.
   * It selects the update path in saveRecord.
   */
  private boolean hasExistingRecord;
  /**
   * Zero means the record has not been stored yet. It is set from the launch extra or from the row
   * returned by saveSmartCard.
   */
  private long savedRecordId;
  private int extraPosition = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    smartCardModel = new ReaderConfig();
    dialogBuilder = new AlertDialog.Builder(this);
    formTypes = new FormTypes();
    pagerAdapter = new FormPagerAdapter(getSupportFragmentManager(), this);

    pager = findViewById(R.id.pager_container);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);
    pager.setOffscreenPageLimit(3);
    this.actionBar = getSupportActionBar();
    if (this.actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }
    intentExtras = getIntent().getExtras();
    dataStore = new SmartCardDataSource(this);
    dataStore.open();

    if (intentExtras != null) {
      // getLong returns 0 for a missing key, so an absent id and an id of 0 both mean a new
      // record.
      if (intentExtras.getLong("id") != 0) {
        savedRecordId = intentExtras.getLong("id");
        smartCardModel = dataStore.getSmartCardById(String.valueOf(savedRecordId));
        hasExistingRecord = true;
      }
    }

    // Adds one tab per form type. Each tab's index must match the page index, because both
    // listeners pass positions across unchanged.
    for (String type : formTypes.getTypes()) {
      actionBar.addTab(actionBar.newTab().setText(type).setTabListener(tabListener));
    }
  }

  /**
   * The data source is opened on resume and closed on pause, so it is only usable while the
   * activity is in the foreground.
   */
  public void onResume() {
    dataStore.open();
    super.onResume();
    Log.d(TAG, "onResume");
  }

  public void onPause() {
    dataStore.close();
    super.onPause();
  }

  private ActionBar.TabListener tabListener = new ActionBar.TabListener() {
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
      Log.v("MyKadFormActivity", "onTabSelected|tab.getPosition=" + tab.getPosition());
      pager.setCurrentItem(tab.getPosition());
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
  };

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    Log.v("MyKadFormActivity", "onPageScrolled" + position);
  }

  /**
   * Keeps the selected tab in sync with the pager.
   *
   * @param position Select position.
   */
  @Override public void onPageSelected(int position) {
    Log.v("MyKadFormActivity", "onPageSelected:position" + position);
    // Moving the tab runs onTabSelected, which sets the pager to the page it is already on.
    // ViewPager does not report a selection for an unchanged item, which ends the round trip.
    actionBar.setSelectedNavigationItem(position);
    currentPosition = position;

  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  /**
   * Builds the dialog shown after a record was saved.
   */
  private AlertDialog.Builder buildSavedDialog() {
    dialogBuilder.setTitle("Data were saved");
    dialogBuilder.setMessage("Do you wish to stay at this page");
    dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        finishWithoutSaving();
      }
    });
    dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        hasExistingRecord = true;
      }
    });

    return dialogBuilder;
  }

  private void finishWithoutSaving() {
    super.onBackPressed();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      Log.v("MyKadFormActivity", "onOptionsItemSelected: currentPagePosition" + currentPosition);
      processSave(smartCardModel, "");
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Only a non-empty name allows an insert. The created and modified dates get the same yyyy-MM-dd
   * HH:mm:ss stamp. The id of the stored row is copied into both savedRecordId and the model, so
   * later saves can target it.
   */
  private void saveNewRecord(ReaderConfig smartCardModel) {
    if (!TextUtils.isEmpty(smartCardModel.getName())) {
      // save records first
      smartCardModel.setCreatedDate(dateFormat.format(new Date()));
      smartCardModel.setModifiedDate(dateFormat.format(new Date()));
      ReaderConfig model = dataStore.saveSmartCard(smartCardModel);
      savedRecordId = model.getId();
      smartCardModel.setId(savedRecordId);
      Toast.makeText(this, "MyKad data saved successfully", Toast.LENGTH_LONG).show();
      buildSavedDialog().show();
    } else {
      Toast.makeText(MyKadFormActivity.this, "Unable to save", Toast.LENGTH_LONG)
          .show();
    }
  }

  /**
   * There are three cases. With no existing record and an id of 0, it inserts. With an existing
   * record, it updates. A record already inserted here but not yet confirmed with Yes has
   * savedRecordId set and hasExistingRecord false, so neither branch writes; for example, a second
   * save made before answering the dialog skips the database. The async task runs in every case.
   */
  private void saveRecord(ReaderConfig smartCardModel, String serverMessage) {
    if (!hasExistingRecord && savedRecordId == 0) {
      saveNewRecord(smartCardModel);
    } else if (hasExistingRecord) {
      smartCardModel.setModifiedDate(dateFormat.format(new Date()));
      smartCardModel.setId(savedRecordId);
      updateRecord(smartCardModel, serverMessage);
    }
    SaveMyKadFormAsyncTask saveTask = new SaveMyKadFormAsyncTask(MyKadFormActivity.this);
    saveTask.execute(smartCardModel);
  }

  private void updateRecord(ReaderConfig smartCardModel, String serverMessage) {
    dataStore.updateSmartCard(smartCardModel);
    // The menu path passes an empty message, so the default toast is shown.
    if (serverMessage != null && !serverMessage.isEmpty()) {
      Toast.makeText(this, serverMessage, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(this, "MyKad data updated successfully", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The page type is tested through getItem, and the live fragment is fetched through getFragment.
   * On a MyKad form page, the form must validate before it is filled and saved. Otherwise, the
   * MyKad page at extraPosition only fills the model, without validation. saveExtraForm runs every
   * time but acts only when the current page is an extra form.
   */
  private void processSave(ReaderConfig smartCardModel, String successMessage) {
    if (pagerAdapter.getItem(currentPosition) instanceof MyKadFormFragment) {
      currentFragment = (MyKadFormFragment)pagerAdapter.getFragment(pager.getCurrentItem());
      if (currentFragment.validateForm()) {
        isFormValid = true;
        smartCardModel = currentFragment.fillSmartCardData(smartCardModel);
      } else {
        isFormValid = false;
      }
      if (isFormValid) {
        saveRecord(smartCardModel, successMessage);
        actionBar.getTabAt(0).setIcon((Drawable) null);
      }
    } else if (pagerAdapter.getItem(extraPosition) instanceof MyKadFormFragment) {
      currentFragment = (MyKadFormFragment)pagerAdapter.getFragment(extraPosition);
      smartCardModel = currentFragment.fillSmartCardData(smartCardModel);
    }

    saveExtraForm(smartCardModel, successMessage);
  }

  private void saveExtraForm(ReaderConfig smartCardModel, String successMessage) {
    // On the extra page, the extra data and the file list are applied, then page 0 is cast to
    // MyKadFormFragment and validated, and a failure marks tab 0 with the error icon. A record
    // that already exists is saved even when that validation fails.
    if (pagerAdapter.getItem(currentPosition) instanceof ExtraFormFragment) {
      ExtraFormFragment extraFormFragment =
          (ExtraFormFragment)pagerAdapter.getFragment(pager.getCurrentItem());
      smartCardModel = extraFormFragment.applyToRecord(smartCardModel);
      attachFileList(smartCardModel);
      currentFragment = (MyKadFormFragment)pagerAdapter.getFragment(0);

      if (!currentFragment.validateForm()) {
        actionBar.getTabAt(0).setIcon(R.drawable.indicator_input_error);
        isFormValid = false;
      } else {
        actionBar.getTabAt(0).setIcon((Drawable) null);
        isFormValid = true;
      }
      Log.d("MyKadFormActivity", "smartCardModel.getNote():" + smartCardModel.getNote());
      if (isFormValid || hasExistingRecord) {
        saveRecord(smartCardModel, successMessage);
      }
    }
  }

  private void attachFileList(ReaderConfig model) {
    String[] files = generateFileList(model);
    model.setFiles(files);
  }

  /**
   * Generate the list of existing image files for the record.
   *
   * @param model Smart card model.
   * @return File list.
   */
  protected String[] generateFileList(ReaderConfig model) {
    String[] files = null;
    List<String> existFiles = new ArrayList<String>();

    if (model != null) {
      String pathCamera = model.getCameraImagePath();
      String pathMyKadImage = model.getIcImagePath();

      // Camera Image
      Log.d(TAG, "generateFileList| pathCamera: "+pathCamera);
      if(!TextUtils.isEmpty(pathCamera)){
        File fileCamera = new File(pathCamera);
        if(fileCamera!=null && fileCamera.isFile()){
          existFiles.add(pathCamera);
        }
      }

      // Mykad Image
      Log.d(TAG, "generateFileList| pathMyKadImage: "+pathMyKadImage);
      if(!TextUtils.isEmpty(pathMyKadImage)){
        File fileMyKadImage = new File(pathMyKadImage);
        if(fileMyKadImage!=null && fileMyKadImage.isFile()){
          existFiles.add(pathMyKadImage);
        }
      }

      Log.d(TAG, "generateFileList| File size: "+existFiles.size());
      // Create string array from the list.
      files = new String[existFiles.size()];
      int index = 0;
      for(String fileName : existFiles){
        Log.d(TAG, "generateFileList| File name: "+fileName);
        files[index] = fileName;
        index++;
      }
    }
    return files;
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    MenuIconTinter.tintIcon(menu.findItem(R.id.action_save), this);
    MenuIconTinter.tintIcon(menu.findItem(R.id.menu_clear_form), this);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override public int getLayoutId() {
    return R.layout.view_pager_contianer;
  }
}
