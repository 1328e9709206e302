package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service. From API 26 it is started as a foreground service, which the services answer
 * with startForeground.
 */
public class ServiceStarter {

    public static void start(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
