/*
 * Sets up process-wide state at startup. It reads the licensed module flags from preferences into
 * a ModuleConfig, initialises the data processor with them, starts the module scheduler service,
 * and creates the license and sync API clients. initModules can be called again later, optionally
 * forced, to rerun processor setup and to start the purge and sync schedulers for whichever
 * modules are enabled.
 */
package com.zalrorel.sc.mykad;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.zalrorel.sc.service.DataPurgingSchedulerService;
import com.zalrorel.sc.service.DataSyncSchedulerService;
import com.zalrorel.sc.service.ModuleSchedulerService;
import com.zalrorel.sc.util.LicenseModuleFlag;

import unnamed.DataProcessorManager;
import unnamed.JsonRequestSender;
import unnamed.LicenseApi;
import unnamed.ModuleConfig;
import unnamed.PrefUtils;
import unnamed.ServerActivationApi;
import unnamed.ServerSyncApi;

/**
 * Smartcard application entry class.
 */
public class SmartcardApplication extends Application {
  private LicenseApi licenseApi;
  private JsonRequestSender syncApi;
  private ModuleConfig moduleConfig;
  private DataProcessorManager dataManager;
  private String logTag = "SCApplication";

  @Override public void onCreate() {
    super.onCreate();
    Log.d(logTag, "SmartcardApplication|onCreate");

    LicenseModuleFlag flag = PrefUtils.getModuleFlag(getApplicationContext());
    moduleConfig = new ModuleConfig(flag.isCsvModule(), flag.isEmailModule(), flag.isPurgeModule(),
        flag.isSyncModule());

    // moduleConfig must be built first, because initModules passes it to DataProcessorManager.
    initModules(false);

    // start module scheduler
    this.startModuleScheduler();

    licenseApi = new ServerActivationApi(getApplicationContext());
    syncApi = new ServerSyncApi(getApplicationContext());
  }

  /**
   * Start module scheduler.
   */
  public void startModuleScheduler() {
    startService(new Intent(this, ModuleSchedulerService.class));
  }


  /**
   * Each call starts the enabled scheduler services again; for a service that is already running,
   * startService just delivers another start command.
   */
  public void initModules(boolean forced) {
    DataProcessorManager.init(moduleConfig, this, forced);
    dataManager = DataProcessorManager.getInstance();

    // start purging scheduler when the purge module is enabled
    if (moduleConfig.isPurgeModule()) {
      startService(new Intent(this, DataPurgingSchedulerService.class));
    }

    // start sync scheduler when the sync module is enabled
    if (moduleConfig.isSyncModule()) {
      startService(new Intent(this, DataSyncSchedulerService.class));
    }
  }
}
