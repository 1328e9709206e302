/*
 * Reads a MyKad card through a USB smart card reader and shows its fields, with an optional photo,
 * in a form that can also be loaded from a stored record. onCreate opens the data source and takes
 * a record id from the intent, and onCreateView binds the views and loads that record. onStart
 * registers usbReceiver and asks for permission on attached readers. A granted permission connects
 * cardReader. A read from the menu runs ReadMyKadTask, which powers the card up, may verify a
 * fingerprint, reads the data, powers down, and then fills the form on the UI thread.
 * fillSmartCardData copies the form back into a record, and onStop unregisters the receiver and
 * disconnects the reader.
 */
package com.zalrorel.sc.mykad.app.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrorel.sc.SmartcardApplication;
import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.mykad.app.MyKadSettingActivity;
import com.zalrorel.sc.widget.BezelImageView;
import com.zalrorel.sc.widget.DateEditText;
import com.zalrorel.smartcard.CommandException;
import com.zalrorel.smartcard.InvalidDeviceException;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import unnamed.FingerprintResult;
import unnamed.UsbInterfaceChecker;
import unnamed.ThumbprintLogger;
import unnamed.ResultListener;
import unnamed.SmartCardDataSource;
import unnamed.ReaderConfig;
import unnamed.PrefUtils;
import unnamed.MenuIconTinter;
import unnamed.MyKadData;
import unnamed.MyKadTerminal;

/**
 * Form for users to read and view MyKAD content on the screen.
 */

public class MyKadFormFragment extends Fragment {

    private static final String LOG_TAG = "MyKadFormActivity";

    /**
     * Used both as the action of the PendingIntent in requestUsbPermission and as the filter in
     * registerUsbReceivers; the two must stay equal or permission results never reach usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.zalrorel.mykad.USB_PERMISSION";

    private EditText name;
    private EditText nric;
    private EditText oldIc;
    private DateEditText dateOfBirth;
    private EditText placeOfBirth;
    private EditText gender;
    private EditText address1;
    private EditText address2;
    private EditText address3;
    private EditText postcode;
    private EditText city;
    private EditText state;
    private EditText race;
    private EditText religion;
    private EditText citizenship;
    private EditText handCode;
    private EditText dateOfIssuance;
    private EditText eastMsianOrigin;
    /**
     * Directory of saved photos, without a trailing separator. It is set by createIcImageDir after
     * a successful read or by fillFormById from a stored record, and read by saveMyKadPhoto and
     * fillSmartCardData.
     */
    private String icImagePath;
    private View rootView;
    private BezelImageView mykadImage;

    /**
     * Created in bindViews, connected in usbReceiver once permission is granted, and disconnected
     * on detach and in onStop; ReadMyKadTask uses it from its background thread.
     */
    private MyKadTerminal cardReader;
    /**
     * Computed by shouldShowIcImage in bindViews and again in onActivityCreated; readMyKad and
     * ReadMyKadTask use it to decide whether the photo is shown, read and saved.
     */
    private boolean showIcImage;
    /**
     * Set from outside through setIcImageEnabled and ORed with the preference in
     * shouldShowIcImage, so either one alone turns the photo on.
     */
    private boolean icImageEnabled;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Last photo bytes read from the card; an empty array means no photo and is not saved in
     * onSaveInstanceState.
     */
    private byte [] myKadPhoto;
    private boolean formFilled = false;
    private Long formId;

    private boolean formCleared;
    private boolean hasFormId = false;
    private SmartCardDataSource dataSource;
    private Bundle intentExtras;
    private ResultListener resultListener;
    private LinearLayout fingerNotMatchLayout;
    private CardView photoLayout;
    /**
     * Starts true and is written by the background task; false makes validateForm fail and picks
     * the mismatch message in onPostExecute.
     */
    private boolean thumbMatched = true;
    private View infoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dataSource = new SmartCardDataSource(getActivity());

        dataSource.open();

        intentExtras = getActivity().getIntent().getExtras();

        // getLong returns 0 for a missing key, so an id of 0 is treated the same as no record.
        if (intentExtras != null && intentExtras.getLong("id") != 0) {
            formId = intentExtras.getLong("id");
            hasFormId = true;
        }
        // A photo kept by onSaveInstanceState is shown again after the activity is recreated,
        // once onCreateView has bound the image view.
        if (savedInstanceState != null) {
            myKadPhoto = savedInstanceState.getByteArray("myKadPhoto");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mykad_form, container, false);

        // Must run before the photo and record steps below, since both write into the views that
        // bindViews looks up.
        bindViews();
        if(myKadPhoto != null && myKadPhoto.length>0) {
            photoLayout.setVisibility(View.VISIBLE);
            showMyKadImage(myKadPhoto);
        }

        if (hasFormId) {
            Log.i(LOG_TAG, "onCreateView()|formId:"+formId);
            // The data source was opened in onCreate, which is what makes this lookup possible
            // before onResume runs.
            fillFormById(formId);
            formFilled = true;
        }
        return rootView;
    }

    private void fillFormById(Long id) {

        Log.v(LOG_TAG, "fillFormById:" + id);
        // The Long id is passed as its string form; a null result only logs and leaves the form
        // empty.
        ReaderConfig smartCardObject = dataSource.getSmartCardById(id.toString());
        if (smartCardObject != null) {

            Log.v(LOG_TAG, "fillFormById|Ic Image Path :" + smartCardObject.getIcImagePath());

            name.setText(smartCardObject.getName());
            nric.setText(smartCardObject.getNric());
            oldIc.setText(smartCardObject.getOldIc());
            dateOfBirth.setText(smartCardObject.getDateOfBirth());
            placeOfBirth.setText(smartCardObject.getPlaceOfBirth());
            gender.setText(smartCardObject.getGender());
            address1.setText(smartCardObject.getAddress1());
            address2.setText(smartCardObject.getAddress2());
            address3.setText(smartCardObject.getAddress3());
            // Concatenating with an empty string turns the postcode value into text whatever its
            // type.
            postcode.setText("" + smartCardObject.getPostcode());
            city.setText(smartCardObject.getCity());
            state.setText(smartCardObject.getState());
            race.setText(smartCardObject.getRace());
            religion.setText(smartCardObject.getReligion());
            citizenship.setText(smartCardObject.getCitizenship());
            dateOfIssuance.setText(smartCardObject.getDateOfIssue());
            eastMsianOrigin.setText(smartCardObject.getEastMalaysiaOrigin());
            handCode.setText(smartCardObject.getHandCode());
            if (TextUtils.isEmpty(smartCardObject.getIcImagePath()) == false && shouldShowIcImage()) {
                // This path matches the one saveMyKadPhoto writes, because fillSmartCardData
                // stores the NRIC field's text and the image directory as icImagePath.
                retrieveIcImage(smartCardObject.getIcImagePath() + "/" + smartCardObject.getNric()+".png");
                // Keeping the stored directory lets a later fillSmartCardData write the same
                // icImagePath back.
                this.icImagePath = smartCardObject.getIcImagePath();
            }
        } else {
            Log.v(LOG_TAG, "fillFormById|:smartCardObject is: Null");
        }

    }

    private void bindViews() {
        Context context = getActivity().getApplicationContext();
        // A new reader is made each time the views are bound; it stays unconnected until
        // usbReceiver gets a granted permission.
        cardReader = new MyKadTerminal(context);
        showIcImage = shouldShowIcImage();

        name = rootView.findViewById(R.id.occupation);
        nric = rootView.findViewById(R.id.amtCredit);
        oldIc = rootView.findViewById(R.id.compName);
        dateOfBirth = rootView.findViewById(R.id.compAdd1);
        placeOfBirth = rootView.findViewById(R.id.placeOfBirth);
        gender = rootView.findViewById(R.id.gender);
        address1 = rootView.findViewById(R.id.address1);
        address2 = rootView.findViewById(R.id.compAdd2);
        address3 = rootView.findViewById(R.id.compAdd3);
        postcode = rootView.findViewById(R.id.postcode);
        city = rootView.findViewById(R.id.city);
        state = rootView.findViewById(R.id.state);
        race = rootView.findViewById(R.id.race);
        religion = rootView.findViewById(R.id.religion);
        citizenship = rootView.findViewById(R.id.citizenship);
        dateOfIssuance = rootView.findViewById(R.id.dateOfIssuance);
        eastMsianOrigin = rootView.findViewById(R.id.eastMsianOrigin);
        handCode = rootView.findViewById(R.id.handCode);
        fingerNotMatchLayout = rootView.findViewById(R.id.fingerNotMatchLinear);

        mykadImage = rootView.findViewById(R.id.mykad_image);
        photoLayout = rootView.findViewById(R.id.mykad_photo_layout);

        // The edit preference is read once per field at bind time, so a change in settings takes
        // effect only when the views are bound again.
        name.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        nric.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        oldIc.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        dateOfBirth.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        placeOfBirth.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        gender.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        address1.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        address2.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        address3.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        postcode.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        city.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        state.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        race.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        religion.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        citizenship.setEnabled(PrefUtils.isEditEnabled(getActivity()));

        infoLayout = rootView.findViewById(R.id.mykad_info_layout);

        dateOfIssuance.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        eastMsianOrigin.setEnabled(PrefUtils.isEditEnabled(getActivity()));
        handCode.setEnabled(PrefUtils.isEditEnabled(getActivity()));
    }

    /**
     * Builds the directory from the external storage root plus a string resource and creates any
     * missing parents. icImagePath is set whether or not mkdirs succeeds, and onPostExecute calls
     * this before saveMyKadPhoto uses the path.
     */
    protected void createIcImageDir() {

        File directory = new File(
                Environment.getExternalStorageDirectory() + getString(R.string.ic_image_path));
        if (!directory.exists()) {
            directory.mkdirs();
        }
        icImagePath = Environment.getExternalStorageDirectory()
                + getString(R.string.ic_image_path);
    }

    /**
     * The listener is told at the end of every read, with success false and null data when the
     * read fails.
     */
    public void setResultListener(ResultListener resultListener){
        this.resultListener = resultListener;
    }

    /**
     * All three filters go to the same usbReceiver, whose onReceive tells the actions apart by the
     * intent action.
     */
    private void registerUsbReceivers() {
        IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
        getActivity().registerReceiver(usbReceiver, permissionFilter);

        IntentFilter attachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        getActivity().registerReceiver(usbReceiver, attachFilter);

        IntentFilter detachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        getActivity().registerReceiver(usbReceiver, detachFilter);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering first means the receiver is in place when the permission results asked for
        // on the next line are broadcast.
        registerUsbReceivers();
        requestUsbPermissionOnAllDevices();
    }

    @Override
    public void onResume() {
        // Opened on resume and closed on pause, so data source calls are only sure to work while
        // the fragment is resumed, or right after onCreate opens it.
        dataSource.open();
        super.onResume();
        Log.d(LOG_TAG, "onResume");
    }

    @Override
    public void onPause() {
        dataSource.close();
        super.onPause();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mykad_form, menu);
    }


    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        MenuIconTinter.tintIcon(menu.findItem(R.id.menu_read_mykad), getActivity());
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so the event counts as handled even for ids not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_settings:
                Intent intent = new Intent(getActivity(), MyKadSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_read_mykad:
                readMyKad();
                break;
            case R.id.menu_clear_form:
                clearForm();
            default:
                break;
        }
        return true;
    }

    /**
     * Sets the photo area to match showIcImage before the read starts. The task is built with the
     * activity so its progress dialog has a window, and execute is called from the UI thread by
     * the menu and by usbReceiver.
     */
    protected void readMyKad() {
        if (showIcImage) {
            photoLayout.setVisibility(View.VISIBLE);
            mykadImage.setVisibility(View.VISIBLE);
        } else {
            photoLayout.setVisibility(View.GONE);
            mykadImage.setVisibility(View.GONE);
        }
        ReadMyKadTask readMyKadTask = new ReadMyKadTask(getActivity());
        readMyKadTask.execute();
    }

    protected void saveMyKadPhoto(byte[] photo) {
        // The path is icImagePath, a separator, the nric text and ".png". For example,
        // "/sdcard/ic" and "880101" give "/sdcard/ic/880101.png". fillFormById rebuilds the same
        // path from the stored icImagePath and NRIC.
        StringBuilder builder = new StringBuilder(icImagePath);
        String filename = builder.append(File.separator).append(nric.getText().toString())
                .append(".png").toString();
        File photoFile = new File(filename);
        try {
            // The card bytes are decoded and written again as PNG. Since PNG is lossless, the
            // quality value of 100 has no effect, and any decode or file error is only logged.
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            FileOutputStream out = new FileOutputStream(photoFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "ReadMyKadTask|error in saving MyKadPhoto", e);
        }

    }

    /**
     * Each field is checked without stopping early, so every empty field gets its own error.
     * oldIc, address2, address3, dateOfIssuance, eastMsianOrigin and handCode are not required.
     */
    public boolean validateForm() {
        boolean success = true;


        if (!validateField(name)) {
            success = false;
        }
        if (!validateField(nric)) {
            success = false;
        }
        if (!validateField(dateOfBirth)) {
            success = false;
        }
        if (!validateField(placeOfBirth)) {
            success = false;
        }
        if (!validateField(gender)) {
            success = false;
        }
        if (!validateField(address1)) {
            success = false;
        }
        if (!validateField(postcode)) {
            success = false;
        }
        if (!validateField(city)) {
            success = false;
        }
        if (!validateField(state)) {
            success = false;
        }
        if (!validateField(race)) {
            success = false;
        }
        if (!validateField(religion)) {
            success = false;
        }
        if (!validateField(citizenship)) {
            success = false;
        }

        // A failed thumbprint check fails validation even when every required field is filled, and
        // it shows its own toast.
        if(thumbMatched == false){
            Toast.makeText(SmartcardApplication.getInstance(),"Thumb print does not match with IC, saving is not allowed", Toast.LENGTH_LONG).show();
            success = false;
        }

        return success;

    }

    /**
     * Only an exactly empty string fails, so text made of spaces counts as filled. A filled field
     * has any earlier error cleared.
     */
    private boolean validateField(EditText editText) {
        boolean success = true;
        if (editText.getText().toString().equals("")) {
            editText.setError("Cannot be empty");
            success = false;
        } else {
            editText.setError(null);
        }
        return success;
    }

    /**
     * RESULT_OK is set at once, so the host activity returns OK when it finishes unless something
     * later changes the result. showIcImage is taken again now that the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Intent intent = new Intent();
        getActivity().setResult(getActivity().RESULT_OK, intent);

        showIcImage = shouldShowIcImage();
        Log.d(LOG_TAG, "onResume|pref|showIcImage="+showIcImage);
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Permission results connect the reader, attach events ask for permission on the new device,
     * and detach events disconnect the reader.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(LOG_TAG, "UsbReceiver|action=" + action);
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing grant extra defaults to false and is treated as a denial.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    Log.d(LOG_TAG, "UsbReceiver|Permission granted for device: " + usbDevice.getDeviceName());
                    try {
                        cardReader.connect(usbDevice);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error in connecting device", e);
                    }
                } else {
                    Log.d(LOG_TAG, "UsbReceiver|Permission denied for device: " + usbDevice.getDeviceName());
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.i(LOG_TAG, "ACTION_USB_DEVICE_ATTACHED");
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                requestUsbPermission(usbDevice);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (cardReader != null) {
                    cardReader.disconnect();
                }
            }

            // This runs after every handled action, detach included. When set, it starts a read
            // and hides the fragment's view.
            if (hideOnUsbEvent) {
                readMyKad();
                if (getView() != null) {
                    getView().setVisibility(View.GONE);
                }
            }

        }
    };
    /**
     * False unless setHideOnUsbEvent turns it on, so by default USB events do not start reads.
     */
    boolean hideOnUsbEvent = false;

    public void setHideOnUsbEvent(boolean hideOnUsbEvents) {
        hideOnUsbEvent = hideOnUsbEvents;
    }

    /**
     * Copies each field's current text into the given object and returns that same instance.
     * Nothing is validated here, so callers run validateForm first if they need the required
     * fields.
     */
    public ReaderConfig fillSmartCardData(ReaderConfig readerConfig) {

        readerConfig.setName(name.getText().toString());
        readerConfig.setNric(nric.getText().toString());
        readerConfig.setOldIc(oldIc.getText().toString());
        readerConfig.setDateOfBirth(dateOfBirth.getText().toString());
        readerConfig.setPlaceOfBirth(placeOfBirth.getText().toString());
        readerConfig.setGender(gender.getText().toString());
        readerConfig.setAddress1(address1.getText().toString());
        readerConfig.setAddress2(address2.getText().toString());
        readerConfig.setAddress3(address3.getText().toString());
        readerConfig.setPostcode(postcode.getText().toString());
        readerConfig.setCity(city.getText().toString());
        readerConfig.setState(state.getText().toString());
        readerConfig.setRace(race.getText().toString());
        readerConfig.setReligion(religion.getText().toString());
        readerConfig.setCitizenship(citizenship.getText().toString());
        readerConfig.setDateOfIssue(dateOfIssuance.getText().toString());
        readerConfig.setEastMalaysiaOrigin(eastMsianOrigin.getText().toString());
        readerConfig.setHandCode(handCode.getText().toString());
        // The image path is only overwritten when images are enabled and a directory is known.
        // Otherwise the caller's value is kept.
        if (PrefUtils.isShowIcImage(getActivity()) == true && TextUtils.isEmpty(icImagePath) == false) {
            Log.e(LOG_TAG,this.icImagePath);
            readerConfig.setIcImagePath(this.icImagePath);
        }
        return readerConfig;
    }

    /**
     * Request usb permission on all of its connected usb device.
     */
    private void requestUsbPermissionOnAllDevices() {
        Log.d(LOG_TAG, "requestUsbPermissionOnConnectedUsbDevice");
        UsbManager usbManager = (UsbManager) getActivity().getBaseContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDeviceMap = usbManager.getDeviceList();
        if (usbDeviceMap == null || usbDeviceMap.isEmpty()) {
            Log.d(LOG_TAG, "requestUsbPermissionOnAllConnectedUsbDevice|" +
                "No smart card reader attach to the system");
        }

        for (UsbDevice usbDevice : usbDeviceMap.values()) {
            Log.d(LOG_TAG, "requestUsbPermissionOnAllConnectedUsbDevice|device|" + usbDevice.getDeviceId()+"|"+usbDevice.getDeviceName());
            requestUsbPermission(usbDevice);
        }
    }

    private void requestUsbPermission(UsbDevice usbDevice) {
        // The broadcast carries ACTION_USB_PERMISSION, so the result comes back to usbReceiver
        // with the device and grant flag as extras.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(getActivity().getBaseContext(), 0,
                new Intent(ACTION_USB_PERMISSION), 0);
        UsbManager usbManager = (UsbManager) getActivity().getBaseContext().getSystemService(Context.USB_SERVICE);

        try {
            // Devices without a smart card interface are only logged. An InvalidDeviceException
            // from the check is logged and no permission is asked.
            if (UsbInterfaceChecker.hasSmartCardInterface(usbDevice)) {
                Log.d(LOG_TAG, "requestUsbPermission|" + usbDevice.getDeviceName()+"|vendorId:"+
                        usbDevice.getVendorId()+"|productId:"+usbDevice.getProductId());
                usbManager.requestPermission(usbDevice, permissionIntent);
            } else {
                Log.d(LOG_TAG, "requestUsbPermission|NotSupported|" + usbDevice.getDeviceName()+"|vendorId:"+
                        usbDevice.getVendorId()+"|productId:"+usbDevice.getProductId());
            }
        }catch(InvalidDeviceException e){
            Log.e(LOG_TAG,"",e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The photo is stored only when it is not empty, so onCreate gets null back otherwise and
        // shows nothing.
        if(myKadPhoto != null && myKadPhoto.length>0) {
            outState.putByteArray("myKadPhoto", myKadPhoto);
        }
        if(myKadPhoto != null && myKadPhoto.length>0) {
            showMyKadImage(myKadPhoto);
        }
        Log.d(LOG_TAG, "onSaveInstanceState");
    }

    private void retrieveIcImage(String imagePath) {
        photoLayout.setVisibility(View.VISIBLE);
        mykadImage.setVisibility(View.VISIBLE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, so a 400x480 file becomes
        // 100x120, one sixteenth of the pixels.
        options.inSampleSize = 4;
        Log.d(LOG_TAG, "retrieveICImage()|imagePath:"+imagePath);

        // decodeFile returns null when the file is missing or unreadable, and setting a null
        // bitmap leaves the image view empty.
        Bitmap bitmap = BitmapFactory.decodeFile( imagePath, options);
        mykadImage.setImageBitmap(bitmap);
    }

    /**
     * The String progress type carries messages from doInBackground to the progress dialog.
     */
    class ReadMyKadTask extends AsyncTask<Void, String, MyKadData> {

        private ProgressDialog progressDialog;

        private Context context;
        private boolean fingerPrintSupported;

        public ReadMyKadTask(Activity context) {
            progressDialog = new ProgressDialog(context);
            this.context = context;
            try {
                // Fingerprint support is taken from whether the connected device has a CDC data
                // interface. It is checked once, on the UI thread, when the task is built, and an
                // InvalidDeviceException counts as no support.
                fingerPrintSupported = UsbInterfaceChecker.hasCdcDataInterface(cardReader.getDevice());
                Log.d(LOG_TAG, "ReadMyKadTask|supportFingerPrint|" + fingerPrintSupported);
            }catch(InvalidDeviceException e){
                Log.e(LOG_TAG,"",e);
                fingerPrintSupported = false;
            }
        }

        @Override
        protected void onPreExecute() {
            if(fingerPrintSupported){
                progressDialog.setMessage("Verifying Finger Print...");
            }
            else {
                progressDialog.setMessage("Reading MyKad...");
            }
            progressDialog.show();
        }

        @Override
        protected MyKadData doInBackground(Void... params) {
            MyKadData myKadData = null;
            try {
                cardReader.powerUp();
                if (fingerPrintSupported) {
                    try {
                        FingerprintResult fingerprintResult = cardReader.readFingerprint();
                        if (fingerprintResult.getStatus() == 1) {
                            thumbMatched = true;
                            publishProgress("Finger Print Verified. Reading MyKad Data...");
                        } else if (fingerprintResult.getStatus() == 2) {
                            thumbMatched = false;
                            return myKadData;
                        } else {
                            return myKadData;
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "ReadMyKadTask|error in verifying finger print", e);
                        return myKadData;
                    }
                }else {
                    // Without fingerprint support the flag is reset, so a refusal from an earlier
                    // read does not block this one.
                    thumbMatched = true;
                }
                // showIcImage is passed so the photo part of the read follows the same setting
                // readMyKad used for the image views.
                myKadData = cardReader.readPersonalData(showIcImage);
            }catch(CommandException e){
                Log.e(LOG_TAG,"ReadMyKadTask|error in reading MyKad",e);
                return null;
            } finally {
                // Every read ends by powering the card down, also after a refused thumbprint or a
                // failed command.
                try {
                    cardReader.powerDown();
                } catch (CommandException e) {
                    Log.e(LOG_TAG, "ReadMyKadTask|error in powering down", e);
                }
            }
            return myKadData;
        }

        @Override
        protected void onProgressUpdate(String... messages){
            if(messages != null && messages.length > 0) {
                progressDialog.setMessage(messages[0]);
            }
        }

        @Override
        protected void onPostExecute(MyKadData data) {
            boolean success = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (data != null) {
                // Must come before saveMyKadPhoto, which builds its file name from icImagePath.
                createIcImageDir();
                name.setText(data.getName());
                // The NRIC text set here is also the file name that saveMyKadPhoto uses just
                // below.
                nric.setText(data.getIdNumber());
                oldIc.setText(data.getOldIdNumber());
                dateOfBirth.setText(data.getBirthDate());
                placeOfBirth.setText(data.getBirthPlace());
                gender.setText(data.getGender());
                address1.setText(data.getAddress1());
                address2.setText(data.getAddress2());
                address3.setText(data.getAddress3());
                postcode.setText(data.getPostcode());
                city.setText(data.getCity());
                state.setText(data.getState());
                race.setText(data.getRace());
                religion.setText(data.getReligion());
                citizenship.setText(data.getCitizenship());
                dateOfIssuance.setText(data.getDateIssued());
                eastMsianOrigin.setText(data.getEastMalaysia());
                handCode.setText(data.getExtra());

                if (fingerPrintSupported) {
                    ThumbprintLogger.logContentThumbprint();
                }else {
                    ThumbprintLogger.logWithoutThumbprint();
                }
                if (!showIcImage) {
                    // An empty array here means onSaveInstanceState stores nothing and a recreated
                    // view shows no photo.
                    myKadPhoto = new byte[0];
                    mykadImage.setVisibility(View.INVISIBLE);
                } else {
                    myKadPhoto = data.getPhoto();
                    if(myKadPhoto != null && myKadPhoto.length>0) {
                        showMyKadImage(myKadPhoto);
                        saveMyKadPhoto(myKadPhoto);
                    }
                }

                success = true;
            } else if(thumbMatched == false){
                Toast.makeText(this.context,"Thumb print does not match with IC", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(this.context,"Cannot read MyKad", Toast.LENGTH_LONG).show();
            }
            // Called after both success and failure, so listeners must accept null data.
            if(resultListener != null){
                resultListener.onResult(success, data);
            }
            // Runs after every read, marking empty required fields and showing the thumbprint
            // toast when the match failed.
            validateForm();
        }
    }

    public boolean getIcImageEnabled() {
        return icImageEnabled;
    }

    public void setIcImageEnabled(boolean icImageEnabled) {
        this.icImageEnabled = icImageEnabled;
    }

    private boolean shouldShowIcImage() {
        // The photo is shown when either the preference or icImageEnabled is true.
        return (PrefUtils.isShowIcImage(getActivity()) || getIcImageEnabled());
    }

    public void showMyKadImage(byte [] photo){
        // photo must not be null, since its length is read before the try. A decode failure is
        // caught and logged.
        Log.d(LOG_TAG,"loadMyKadImage: " + photo.length);

        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            mykadImage.setImageBitmap(bitmap);
        }catch(Exception e){
            Log.e(LOG_TAG,"Error in loading mykad image",e);
        }
    }

    public void clearForm() {
        // Empties every field and hides the photo area, but leaves thumbMatched as it is, so
        // validateForm still reflects the last read's fingerprint result.
        name.setText("");
        nric.setText("");
        oldIc.setText("");
        dateOfBirth.setText("");
        placeOfBirth.setText("");
        gender.setText("");
        address1.setText("");
        address2.setText("");
        address3.setText("");
        postcode.setText("");
        city.setText("");
        state.setText("");
        race.setText("");
        religion.setText("");
        citizenship.setText("");
        dateOfIssuance.setText("");
        eastMsianOrigin.setText("");
        handCode.setText("");
        setFormCleared(false);
        if(mykadImage!=null) {
            mykadImage.setImageBitmap(null);
        }
        photoLayout.setVisibility(View.GONE);
        mykadImage.setVisibility(View.GONE);
        // An empty array rather than null makes the length checks in onCreateView and
        // onSaveInstanceState skip the photo.
        this.myKadPhoto = new byte[0];
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop");
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is ignored. After the disconnect below, the next onStart
            // asks for permission again, and the receiver reconnects.
            getActivity().unregisterReceiver(usbReceiver);
        }catch(IllegalArgumentException e){
            //ignore;
        }catch(Exception e){
            Log.e(LOG_TAG,"Error in unregisterReceiver",e);
        }

        if (cardReader != null) {
            this.cardReader.disconnect();
        }
    }

    public void setFormCleared(boolean formCleared) {
        this.formCleared = formCleared;
    }

}
