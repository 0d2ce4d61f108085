/*
 * Turns each push message into one alert listing every message so far: the body joins a static
 * list, the list is joined with newlines into the alert's text, and tapping the alert opens the
 * list screen.
 */
package ralsarix.firemodules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

public class myFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Nothing in this class empties it, so each alert repeats every body received since it was
     * last cleared.
     */
    public static ArrayList<String> notifications = new ArrayList<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notifications.add(remoteMessage.getNotification().getBody());
        String text = String.join("\n", notifications);

        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("incidents", "Incidents", NotificationManager.IMPORTANCE_HIGH));
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, list.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 0 makes each message replace the previous alert, so two messages give one
        // alert reading "A\nB".
        manager.notify(0, new Notification.Builder(this, "incidents")
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle("Incidents")
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
