/*
 * Serializable holder for five on/off module flags (purge, email, csv, sync, intent), each read
 * and written through a plain getter and setter with no checks or links between flags.
 */
package com.zalrorel.sc.util;

import java.io.Serializable;

public class LicenseModuleFlag implements Serializable {

  /**
   * Fixed value, so instances serialized earlier can still be read back while the field set stays
   * the same.
   */
  private static final long serialVersionUID = -1419396985643132094L;
  private boolean purgeModule;
  private boolean emailModule;
  private boolean csvModule;
  private boolean syncModule;
  private boolean intentModule;

  /**
   * Leaves every flag false, the Java default for boolean fields.
   */
  public LicenseModuleFlag() {

  }

  /**
   * Four-flag form: intentModule is not set here and keeps its default of false.
   */
  public LicenseModuleFlag(boolean purgeModule, boolean emailModule, boolean csvModule, boolean syncodule) {
    super();
    this.purgeModule = purgeModule;
    this.emailModule = emailModule;
    this.csvModule = csvModule;
    this.syncModule = syncodule;
  }

  /**
   * Same as the four-flag constructor, but also sets intentModule.
   */
  public LicenseModuleFlag(boolean purgeModule, boolean emailModule, boolean csvModule, boolean syncodule, boolean intentModule) {
    super();
    this.purgeModule = purgeModule;
    this.emailModule = emailModule;
    this.csvModule = csvModule;
    this.syncModule = syncodule;
    this.intentModule = intentModule;
  }

  public boolean isPurgeModule() {
    return purgeModule;
  }

  public void setPurgeModule(boolean purgeModule) {
    this.purgeModule = purgeModule;
  }

  public boolean isEmailModule() {
    return emailModule;
  }

  public void setEmailModule(boolean emailModule) {
    this.emailModule = emailModule;
  }

  public boolean isCsvModule() {
    return csvModule;
  }

  public void setCsvModule(boolean csvModule) {
    this.csvModule = csvModule;
  }

  public boolean isSyncModule() {
    return syncModule;
  }

  public void setSyncModule(boolean syncodule) {
    this.syncModule = syncodule;
  }

  public boolean isIntentModule() {
    return intentModule;
  }

  public void setIntentModule(boolean intentModule) {
    this.intentModule = intentModule;
  }

}
