/*
 * Holds four licence module switches, CSV, email, purge and sync, set once through the constructor
 * and read by getters; the fields are final, so a changed licence needs a new instance.
 */
package unnamed;

/**
 * The modules the licence turns on, fixed when built.
 */
public class ModuleConfig {
    private final boolean csvModule;
    private final boolean emailModule;
    private final boolean purgeModule;
    private final boolean syncModule;

    public ModuleConfig(boolean csvModule, boolean emailModule, boolean purgeModule, boolean syncModule) {
        this.csvModule = csvModule;
        this.emailModule = emailModule;
        this.purgeModule = purgeModule;
        this.syncModule = syncModule;
    }

    public boolean isCsvModule() {
        return csvModule;
    }

    public boolean isEmailModule() {
        return emailModule;
    }

    public boolean isPurgeModule() {
        return purgeModule;
    }

    public boolean isSyncModule() {
        return syncModule;
    }
}
