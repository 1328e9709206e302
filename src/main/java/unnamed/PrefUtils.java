/*
 * Reads and writes app settings and license data in the default SharedPreferences, fetching the
 * store from the given Context on each call. saveLicense stores the license fields together with a
 * module flag string built by buildModuleFlagString, which getModuleFlag later parses back.
 * clearLicense removes those license keys. getCredentials hands the salt and hash to
 * DeviceIdUtil.hasLicenseCredentials. The remaining getters return a stored string or boolean,
 * falling back to a fixed default when the key is missing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalrorel.sc.fta.JsonLicenseV2Response;
import com.zalrorel.sc.util.LicenseModuleFlag;

import java.text.SimpleDateFormat;

public class PrefUtils {
    private static String moduleFlagKey = "module_flag";
    private static String scvKey="module_scv";
    private static String hashKey = "lic_hash";
    private static String saltKey = "lic_salt";
    private static String batchRefKey = "batch_ref_no";
    private static String deviceNameKey="device_name";
    private static String expDateKey="exp_date";
    /**
     * Formats the expiry date as a two-digit day and month and a four-digit year, separated by
     * slashes.
     */
    private static SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Writes all license fields through one editor and commits synchronously, so the values are on
     * disk when this returns. A null expiry date is stored as an empty string, which overwrites
     * any date left by an earlier license.
     */
    public static void saveLicense(JsonLicenseV2Response  jLicense,String batchRefNo,String deviceName,Context ctx){
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        String moduleFlag= buildModuleFlagString(jLicense);
        editor.putString(moduleFlagKey,moduleFlag);
        editor.putString(batchRefKey,batchRefNo);
        editor.putString(deviceNameKey,deviceName);
        editor.putString(hashKey,jLicense.getHash());
        editor.putString(saltKey,jLicense.getSalt());
        if(jLicense.getExpiryDate()!=null) {
            editor.putString(expDateKey, dateFormat.format(jLicense.getExpiryDate()));
        }else{
            editor.putString(expDateKey,"");
        }
        editor.commit();
    }

    /**
     * Removes the license keys in one commit; purge, sync and email settings are left in place.
     */
    public static void clearLicense(Context ctx){
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.remove(moduleFlagKey);
        editor.remove(moduleFlagKey);
        editor.remove(batchRefKey);
        editor.remove(deviceNameKey);
        editor.remove(hashKey);
        editor.remove(saltKey);
        editor.remove(expDateKey);
        editor.commit();
    }
    public static String getDeviceName(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString(deviceNameKey,"");
    }
    /**
     * Missing keys come back as empty strings rather than null; hasLicenseCredentials tests for
     * that emptiness.
     */
    public static LicenseCredentials getCredentials(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String salt=prefs.getString(saltKey, "");
        String hash=prefs.getString(hashKey, "");
        return  new LicenseCredentials(salt,hash);
    }
    /**
     * Builds one character per module, '1' if enabled and '0' otherwise, in the order purge, csv,
     * email, intent, followed by a fixed trailing '0'. For example, purge and email enabled gives
     * "10100".
     */
    public static String  buildModuleFlagString(JsonLicenseV2Response  jLicense){
        StringBuilder sBuffer = new StringBuilder();
        if(jLicense.getPurgeModule()){
            sBuffer.append("1");
        }else{
            sBuffer.append("0");
        }

        if(jLicense.getCsvModule()){
            sBuffer.append("1");
        }else{
            sBuffer.append("0");
        }
        if(jLicense.getEmailModule()){
            sBuffer.append("1");
        }else{
            sBuffer.append("0");
        }

        if(jLicense.getIntentIntegration()){
            sBuffer.append("1");
        }else{
            sBuffer.append("0");
        }

        return sBuffer.append("0").toString();
    }
    public static LicenseModuleFlag getModuleFlag(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing key defaults to "0000", which parses to all four modules off.
        String flagValue=prefs.getString(moduleFlagKey, "0000");
        LicenseModuleFlag flag=new LicenseModuleFlag();
       if(flagValue == null && flagValue.length() != 4){
           Log.d("PrefUtils",flag+"invalid share pref value for module flag");
           return new LicenseModuleFlag(false,false,false,false,false);
       }
        Log.d("PrefUtils",flag+"|is valid share pref value for module flag");
        // Characters 0 to 3 map to purge, csv, email and intent; the fifth character written by
        // buildModuleFlagString is not read.
        flag.setPurgeModule(flagValue.charAt(0)=='1');
        flag.setCsvModule(flagValue.charAt(1)=='1');
        flag.setEmailModule(flagValue.charAt(2)=='1');
        flag.setIntentModule(flagValue.charAt(3)=='1');

        return flag;
    }
    /**
     * Returns the stored text unparsed, so callers must convert it to a number themselves.
     */
    public static String getPurgeDay(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String day = prefs.getString("purge_day", "30");
        return day;
    }

    public static String getPurgeType(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("purge_type", "1");
    }

    public static String getPurgeTime(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Times are kept as text in the same form as this default and returned unparsed;
        // getSyncTime behaves the same way.
        return prefs.getString("purge_time", "01:00AM");
    }

    public static boolean isPurgeEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean("purge_enable", false);
    }

    public static String getSyncTime(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("sync_time", "01:00AM");
    }

    public static String getSchedulerPeriod(Context ctx) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("scheduler_period", "60");
    }

    public static boolean isOnSaveEmail(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("onSave_email", false);
    }

    public static void enableOnSaveEmail(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory value at once and writes to disk in the background, with no
        // failure reported.
        prefs.edit().putBoolean("onSave_email", true).apply();
    }
    public static boolean isOnSaveEmailAttachment(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("onSave_email_attachment", false);
    }

    public static void clearOnSaveEmailAttachment(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Removing the key makes isOnSaveEmailAttachment fall back to its default of false.
        prefs.edit().remove("onSave_email_attachment").apply();
    }
    public static boolean isShowIcImage(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("show_ic_image", false);
    }

    public static String getEmailTo(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String str = prefs.getString("email_to", "");
        Log.d("prefUtil",str);
        return str;
    }

    public static String getPrefAccount(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String str= prefs.getString("prefAccount", "");
        Log.d("prefUtil",str);
        return str;
    }

    /**
     * commit writes synchronously and its success result is ignored; the method returns its
     * account argument unchanged, not a value read back from the store.
     */
    public static String savePrefAccount(Context context,String account) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

         prefs.edit()
                .putString("prefAccount", account)
                .commit();


        Log.d("prefUtil","save => "+account);
        return account;
    }

    public static String getCsvFilePath(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String str= prefs.getString("csv_filepath", "");
        Log.d("prefUtil",str);
        return str;
    }

    public static boolean isBatchCsv(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("batch_csv", false);
    }

    public static boolean isBatchCsvEmail(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("batch_csv_email", false);
    }

    public static boolean isNeverEnabled(Context context) {

        return false;
    }

    public static String getSyncDay(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("sync_day", "30");
    }

    /**
     * The boolean is returned boxed as an Object, so callers must cast it to Boolean;
     * isOnXDayEnabled does the same.
     */
    public static Object getSyncOnSaved(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("sync_onSaved", false);
    }

    public static Object isOnXDayEnabled(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("onXDayEnabled", false);
    }

    public static boolean isEditEnabled(Context context){
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("enableEdit", false);
    }

    public static void setEditEnabled(Context context,boolean enabled){
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Stored with apply, so a following isEditEnabled call in the same process already sees
        // the new value.
        prefs.edit().putBoolean("enableEdit", enabled).apply();
    }
    public static void markSwitchedId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only ever set to true; nothing in this class removes the flag.
        prefs.edit().putBoolean("has_switched_id", true).apply();
    }

    public static boolean hasSwitchedId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("has_switched_id", false);
    }
}
