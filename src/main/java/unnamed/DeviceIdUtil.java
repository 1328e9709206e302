/*
 * Builds a device identifier as a UUID string from hash codes of the telephony device id, the SIM
 * serial and the Settings.Secure ANDROID_ID, and reports whether license credentials are stored.
 * The fallback variant leaves out the SIM serial. hasLicenseCredentials reads its data through
 * PrefUtils.getCredentials.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtil {
    public static String deviceUuidFromPhone(Context ctx) {
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never run on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The ANDROID_ID hash fills the most significant half. The device id hash is shifted into
        // the upper 32 bits of the least significant half and combined with the SIM serial hash by
        // bitwise OR.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
    public static String deviceUuidFallback(Context ctx) {
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, androidId;
        tmDevice = "" + tm.getDeviceId();
        androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // Without the serial, the low 32 bits of the least significant half stay zero, so this
        // differs from deviceUuidFromPhone whenever the serial hash is non-zero.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32));
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
    public static boolean hasLicenseCredentials(Context ctx){
        LicenseCredentials credentials= PrefUtils.getCredentials(ctx);
        // Returns false only when both salt and hash are null or empty; one non-empty value is
        // enough for true.
        if(TextUtils.isEmpty(credentials.getHash()) && TextUtils.isEmpty(credentials.getSalt())){
            return false;
        }
        return true;
    }
}
