package com.zalrorel.sc;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import unnamed.ReaderConfig;
import unnamed.SmartCardDataSource;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a saved licence, granted permissions, records, and waiting. */
public final class AppTestSupport {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /**
     * Starts behind a licence as a device that was activated earlier would: the stored hash, salt
     * and module flags. The app's own check still reads them.
     */
    public static void saveLicence(String moduleFlag) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("lic_hash", "hash-from-an-earlier-activation")
                .putString("lic_salt", "salt-from-an-earlier-activation")
                .putString("module_flag", moduleFlag)
                .putBoolean("intro", true)
                .commit();
    }

    /** Grants the permissions and runs the app's own start-up check, which then calls init(). */
    public static SmartcardApplication startApp() {
        freshProcess();
        grantPermissions();
        com.zalrorel.sc.mykad.app.ActivationActivity.checkPermissions(app());
        return SmartcardApplication.getInstance();
    }

    /** A new process starts without the singletons an earlier test's app left behind. */
    public static void freshProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.DataProcessorManager.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.NotificationHelper.class, "instance", null);
    }

    public static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /** A record as the form fills it, created the given number of days ago. */
    public static ReaderConfig record(String name, String nric, int daysAgo) {
        ReaderConfig r = new ReaderConfig();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        r.setCreatedDate(date);
        r.setModifiedDate(date);
        r.setName(name);
        r.setNric(nric);
        r.setOldIc("");
        r.setDateOfBirth("01/01/1980");
        r.setPlaceOfBirth("KUALA LUMPUR");
        r.setGender("L");
        r.setAddress1("NO 1 JALAN SATU");
        r.setAddress2("TAMAN DUA");
        r.setAddress3("");
        r.setPostcode("50480");
        r.setCity("KUALA LUMPUR");
        r.setState("W.P. KUALA LUMPUR");
        r.setRace("MELAYU");
        r.setReligion("ISLAM");
        r.setCitizenship("WARGANEGARA");
        r.setDateOfIssue("01/01/2010");
        return r;
    }

    public static ReaderConfig saveRecord(String name, String nric, int daysAgo) {
        SmartCardDataSource dataSource = new SmartCardDataSource(app());
        dataSource.open();
        ReaderConfig saved = dataSource.saveSmartCard(record(name, nric, daysAgo));
        dataSource.close();
        return saved;
    }

    /** Runs the main looper until the condition holds, for work on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }
}
