package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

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
        // rather than adding another. It is immutable, so no other app can fill in its empty intent.
        this.pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "smart-card").setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(title).setStyle(
                        new NotificationCompat.BigTextStyle().bigText(title)).setContentText(text);
        return builder.build();
    }

    /**
     * Builds a notification and shows it under the given id.
     */
    public void showNotification(int notificationId, String title, String text) {
    	// pendingIntent is assigned only in buildNotification, so it is null here until that
    	// method has run once.
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                context, "smart-card").setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(
                                pendingIntent).setContentTitle(title).setContentText(text).setStyle(
                                new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(text));
    	Notification notification = builder.build();
        // Posting again with an id already in use replaces that notification.
        this.notificationManager.notify(notificationId, notification);
    }
}
