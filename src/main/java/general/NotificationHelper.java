/*
 * Registers the notification channel that notifications name by Notification_ChannelId; call
 * initializeChannel before posting on Android 8.0 and later, while on older versions it does
 * nothing because channels do not exist there.
 */
package general;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {

    public static String Notification_ChannelId = "privalia.outlookmessenger.messengernotification";

    public static void initializeChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence channelName = "Chat Notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(Notification_ChannelId, channelName, importance);
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this call on each start is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
