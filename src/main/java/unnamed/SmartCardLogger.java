/*
 * Writes debug-level messages to the Android log under the SMART_CARD tag.
 */
package unnamed;

import android.util.Log;

public class SmartCardLogger {

	public static void log(String msg) {
		Log.d("SMART_CARD", msg);
	}
}
