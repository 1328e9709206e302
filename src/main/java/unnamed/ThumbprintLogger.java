/*
 * Both methods send a select_content analytics event through the application singleton. They
 * differ only in the bundle key under which the manufacturer-model string is stored.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import com.zalrorel.sc.SmartcardApplication;

public class ThumbprintLogger {

	public static void logWithoutThumbprint() {
		Bundle bundle = new Bundle();
		bundle.putString("without_thumb_print", Build.MANUFACTURER + "-"
				+ Build.MODEL);
		SmartcardApplication.getInstance().getAnalytics().logEvent("select_content", bundle);
	}

	public static void logContentThumbprint() {
		Bundle bundle = new Bundle();
		bundle.putString("content_thumb_print", Build.MANUFACTURER + "-"
				+ Build.MODEL);
		SmartcardApplication.getInstance().getAnalytics().logEvent("select_content", bundle);
	}
}
