package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrorel.sc.mykad.R;

/**
 * The Class NotificationHelper for building and showing notifications.
 */
public class NotificationHelper {
    
    private NotificationManager notificationManager;
    
    private Context context;
    
    private static NotificationHelper instance;
    
    private PendingIntent pendingIntent;
    
    /**
     * To create only 1 instances for this class.
     */
    private NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * The first caller's context is kept for the life of the instance; contexts passed on later
     * calls are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }
    
    /**
     * To build a notification's properties.
     */
    public Notification buildNotification(String title, String text) {
        // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the same pending intent
        // rather than adding another.
        this.pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        eu.c builder = new eu.c(context, "smart-card").a(R.drawable.ic_launcher)
                .a(true).a(pendingIntent).a((CharSequence) title).a(
                        new eu.b().a(title)).b(text);
        Notification notification = builder.b();
        return notification;
    }

    /**
     * Builds a notification and shows it under the given id.
     */
    public void showNotification(int notificationId, String title, String text) {
    	// pendingIntent is assigned only in buildNotification, so it is null here until that
    	// method has run once.
    	eu.c builder = new eu.c(
                                context, "smart-card").a(R.drawable.ic_launcher).a(true).a(
                                pendingIntent).a((CharSequence) title).b(text).a(
                                new eu.b().a(title).a(text));
    	Notification notification = builder.b();
        // Posting again with an id already in use replaces that notification.
        this.notificationManager.notify(notificationId, notification);
    }
}
