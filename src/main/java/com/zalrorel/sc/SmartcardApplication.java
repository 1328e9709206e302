/*
 * Application singleton that sets up notifications, holds the module configuration and the server
 * API objects, and starts or stops the background scheduler services for purging and sync.
 * onCreate registers the notification channel and publishes the instance for getInstance. init
 * must then be called: it builds the ModuleConfig from stored flags, initialises the shared
 * DataProcessorManager through applyModules, and creates the activation, license and sync APIs.
 * applyLicense later replaces that configuration from a server license and runs the same
 * apply-and-start path again. The module getters, activate and the record methods read fields that
 * only init, applyLicense or applyModules set, so calling them first throws a
 * NullPointerException.
 */
package com.zalrorel.sc;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrorel.sc.dp.DataProcessorException;
import com.zalrorel.sc.fta.JsonActivationRequest;
import com.zalrorel.sc.fta.JsonLicenseV2Response;
import com.zalrorel.sc.mykad.app.ActivationActivity;
import com.zalrorel.sc.mykad.app.MyKadSettingActivity;
import com.zalrorel.sc.mykad.app.fragment.ActivationFragment;
import com.zalrorel.sc.service.DataPurgingSchedulerService;
import com.zalrorel.sc.service.DataSyncSchedulerService;
import com.zalrorel.sc.service.ModuleSchedulerService;
import com.zalrorel.sc.util.LicenseModuleFlag;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import unnamed.ServiceStarter;
import unnamed.DataProcessorManager;
import unnamed.ModuleConfig;
import unnamed.JsonRequestSender;
import unnamed.ServerSyncApi;
import unnamed.LicenseCallback;
import unnamed.LicenseApi;
import unnamed.ActivationApi;
import unnamed.ServerActivationApi;
import unnamed.DeviceManager;
import unnamed.ReaderConfig;
import unnamed.DeviceIdUtil;
import unnamed.PrefUtils;
import unnamed.ImageViewerDialog;

public class SmartcardApplication extends Application {
	private String tag = "SCApplication";
	/**
	 * Set in onCreate and read through getInstance; it is null until the system has created the
	 * application.
	 */
	private static SmartcardApplication instance;
	private JsonRequestSender syncApi;
	/**
	 * Only activate uses this handler, and it stays null until init runs.
	 */
	private ActivationApi activationHandler;
	private DataProcessorManager dataProcessor;
	private LicenseApi licenseApi;
	/**
	 * Replaced as a whole by init and applyLicense; applyModules and every module getter read it.
	 */
	private ModuleConfig moduleConfig;
	/**
	 * Created by getAnalytics on its first call and reused after that.
	 */
	private FirebaseAnalytics analytics;

	@Override
	public void onCreate() {
		super.onCreate();
		createNotificationChannel();
		instance = this;
		Log.d(tag, "SmartcardApplication|onCreate");
		// Passes the application itself, not an activity, as the context.
		ActivationActivity.checkPermissions(SmartcardApplication.this);
	}



	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_LOW;
			// Channel id and name are both "smart-card"; low importance means notifications on
			// this channel make no sound.
			NotificationChannel channel = new NotificationChannel("smart-card", "smart-card", importance);
			channel.setDescription("This notification is from MyKad reader app");
			// Register the channel with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	public void init() {

		// The module flags come from stored preferences, so init rebuilds the configuration
		// without a server call.
		LicenseModuleFlag licenseModuleFlag = PrefUtils.getModuleFlag(getApplicationContext());
		moduleConfig = new ModuleConfig(
			licenseModuleFlag.isCsvModule(),
			licenseModuleFlag.isEmailModule(),
			licenseModuleFlag.isPurgeModule(),
			licenseModuleFlag.isSyncModule()
		);

		// Passes false for reloadDatabase, whereas applyLicense passes true.
		applyModules(false);

		// start doing polling all active module
		startModuleServices();

		// licenseApi and activationHandler are two separate ServerActivationApi instances.
		licenseApi = new ServerActivationApi(getApplicationContext());
		activationHandler = new ServerActivationApi(getApplicationContext());
		syncApi = new ServerSyncApi(getApplicationContext());
		try {
			// A pending save-email-attachment flag is used once: it is cleared first, and on-save
			// email is then switched on only when the email module is enabled and a non-empty
			// recipient is stored.
			if (PrefUtils.isOnSaveEmailAttachment(this)) {
				PrefUtils.clearOnSaveEmailAttachment(this);
				if (PrefUtils.getModuleFlag(this).isEmailModule()) {
					if (PrefUtils.getEmailTo(this) != null && !TextUtils.isEmpty(PrefUtils.getEmailTo(this))) {
						if (!PrefUtils.isOnSaveEmail(this)){
							PrefUtils.enableOnSaveEmail(this);
						}
					}
				}
			}
		}catch (Exception ex){
            // Any preference failure above is printed and swallowed, so the rest of init still
            // runs.
            ex.printStackTrace();
		}

		if (!DeviceIdUtil.hasLicenseCredentials(this) || PrefUtils.hasSwitchedId(this)) {

		} else {
			DeviceManager dm = new DeviceManager(this);
		}
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized SmartcardApplication getInstance() {
		return instance;
	}

	/**
	 * Delegates to the handler created in init and passes the callback through unchanged;
	 * IOException and JSONException propagate to the caller.
	 */
	public void activate(JsonActivationRequest request, final LicenseCallback callback) throws IOException, JSONException {

		activationHandler.activate(request, callback);

	}

	/**
	 * Returns a new ImageViewerDialog on every call; nothing is cached.
	 */
	public ImageViewerDialog createSessionHandler(Context context) {
		return new ImageViewerDialog(context);
	}

	/**
	 * Persists the license and applies its modules.
	 */
	public void applyLicense(JsonLicenseV2Response license, String md5Hash, String memberId) {

		// The license is persisted first, and then the in-memory ModuleConfig is rebuilt from the
		// same license object.
		PrefUtils.saveLicense(license, md5Hash, memberId, getApplicationContext());

		// Sync is always off in this configuration because the fourth argument is the literal
		// false, whatever the license's sync flag says, so applyModules will not start the sync
		// service from here.
		moduleConfig = new ModuleConfig(
			license.getCsvModule(),
			license.getEmailModule(),
			license.getPurgeModule(),
			false
		);

		// Passes true for reloadDatabase, unlike the false that init uses.
		applyModules(true);

		// start doing polling task of all installed module
		startModuleServices();
	}

	/**
	 * Static wrapper around PrefUtils.clearLicense; GcmIntentService calls it after it posts its
	 * notification.
	 */
	public static void clearLicense(Context context) {
		PrefUtils.clearLicense(context);
	}

	/**
	 * Removes the stored registration id and app version, and commit writes synchronously, so the
	 * values are gone when the method returns. getPreferences ignores the given context and needs
	 * getInstance to be non-null.
	 */
	public static void clearRegistration(Context context) {
		final SharedPreferences prefs = getPreferences(context);
		// getAppVersionCode throws a RuntimeException if the package lookup fails, which ends the
		// method before any key is removed.
		Log.i("SCApplication", "Saving regId on app version " + getAppVersionCode(context));
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove("registration_id");
		editor.remove("appVersion");
		editor.commit();
	}

	/**
	 * Wraps any lookup failure in an unchecked RuntimeException, so callers have no checked
	 * exception to handle.
	 */
	private static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		// Always opens the application's private file named after ActivationFragment's simple
		// name; the context argument is never used.
		return getInstance().getSharedPreferences(ActivationFragment.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Start polling for purging and sync when
	 * there is a valid license and configuration of purging and sync
	 * been set
	 */
	public void startModuleServices() {

		Intent intent = new Intent(this, ModuleSchedulerService.class);
		ServiceStarter.start(this, intent);
	}

	/**
	 * Restart purging and sync
	 */
	public void restartModuleServices() {

		// Stopping first makes the next start create a fresh service instance instead of only
		// delivering another intent to the running one.
		stopService(new Intent(this, ModuleSchedulerService.class));
		Intent intent = new Intent(this, ModuleSchedulerService.class);

		ServiceStarter.start(this, intent);
	}

	/**
	 * Restart purging
	 */
	public void restartPurgingServices() {
		// Same stop-then-start order as restartModuleServices, applied to the purge scheduler
		// only.
		stopService(new Intent(this, DataPurgingSchedulerService.class));
		Intent intent = new Intent(this, DataPurgingSchedulerService.class);
		ServiceStarter.start(this, intent);
	}


	/**
	 * Stop purging
	 */
	public void stopPurgingServices() {
		stopService(new Intent(this, DataPurgingSchedulerService.class));

	}

	/**
	 * Start Purging
	 */
	public void startPurgingServices() {
		Intent intent = new Intent(this, DataPurgingSchedulerService.class);
		ServiceStarter.start(this, intent);
	}

	/**
	 * Stop sync
	 */
	public void stopDataSyncServices() {
		stopService(new Intent(this, DataSyncSchedulerService.class));

	}

	/**
	 * Start sync
	 */
	public void startDataSyncServices() {
		Log.v(tag, "startDataSyncModuleServices");
		Intent intent = new Intent(this, DataSyncSchedulerService.class);
		ServiceStarter.start(this, intent);

	}

	/**
	 * Restart sync
	 */
	public void restartDataSyncServices() {
		Log.v(tag, "restartDataSyncModuleServices");
		// Unlike the other restart methods, this one does not stop the service first; it starts
		// the sync service only when the on-X-day preference is true, and otherwise it only logs.
		if (PrefUtils.isOnXDayEnabled(this).equals(true)) {

			Intent intent = new Intent(this, DataSyncSchedulerService.class);
			ServiceStarter.start(this, intent);
			Log.v(tag, "restartDataSyncModuleServices|" +"getSyncOnXDays is Enabled");

		}else {
			Log.v(tag, "restartDataSyncModuleServices|" +"getSyncOnXDays is not Enabled");


		}

	}

	/**
	 * Apply all modules such as purging, sync and email
	 *
	 * @param reloadDatabase
	 */
	public void applyModules(boolean reloadDatabase) {
		// DataProcessorManager is initialised again on each call and the shared instance is read
		// again, so after this call dataProcessor matches the current moduleConfig.
		DataProcessorManager.init(moduleConfig, this, reloadDatabase);
		dataProcessor = DataProcessorManager.getInstance();

		// Only enabled modules are started here, and disabled ones are not stopped, so a service
		// started earlier keeps running after the configuration turns its module off.
		if(moduleConfig.isPurgeModule()){
			Intent intent = new Intent(this, DataPurgingSchedulerService.class);
			ServiceStarter.start(this, intent);
		}

		if(moduleConfig.isSyncModule()){
			Intent intent = new Intent(this, DataSyncSchedulerService.class);
			ServiceStarter.start(this, intent);
		}

	}

	public boolean isEmailModuleEnabled() {
		return moduleConfig.isEmailModule();
	}

	public boolean isCsvModuleEnabled() {
		return moduleConfig.isCsvModule();
	}

	public boolean isPurgeModuleEnabled() {
		return moduleConfig.isPurgeModule();
	}

	public boolean isSyncModuleEnabled() {
		return moduleConfig.isSyncModule();
	}

	/**
	 * Processor errors reach the caller as DataProcessorException; saveRecords below declares no
	 * checked exception.
	 */
	public void processRecord(ReaderConfig config) throws DataProcessorException {
		dataProcessor.processRecord(config);
	}

	public void saveRecords(List<ReaderConfig> readerConfigList) {
		dataProcessor.processList(readerConfigList);
	}

	/**
	 * Only hands the context to the data processor; this method does no processing itself.
	 */
	public void processPendingData(Context context) {
		dataProcessor.attachContext(context);

	}

	/**
	 * The dialog is built on the caller's context, so the caller must pass an activity context
	 * that can show windows.
	 */
	public void showSetupDialog(final Context context) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title
		alertDialogBuilder.setTitle("Set Up");
		alertDialogBuilder.setMessage("Please Set Up Your  Preferred Folder");
		alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent();
				intent.setClass(context,MyKadSettingActivity.class);
				intent.setAction(MyKadSettingActivity.class.getName());
				// NEW_TASK allows the start when the context is not an activity, and
				// EXCLUDE_FROM_RECENTS keeps the settings screen out of the recent-apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				context.startActivity(intent);
			}
		});
		alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public FirebaseAnalytics getAnalytics(){
		if (analytics == null) {
			analytics = FirebaseAnalytics.getInstance(this);
		}

		return analytics;
	}
}
