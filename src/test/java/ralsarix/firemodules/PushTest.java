/*
 * Starts both push services as the system would and checks what they leave behind: a log line for
 * a token refresh, and a single notification for several messages.
 */
package ralsarix.firemodules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** The push services, started as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void tokenRefreshLogsThatATokenCame() {
        // The stub service ignores the intent and treats every start command as a token refresh.
        Robolectric.buildService(myFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("Log").stream().anyMatch(log -> log.msg.equals("My Refreshed Token received: true")));
    }

    @Test
    public void messagesShareOneNotificationThatOpensTheList() {
        // The list is static and may hold bodies from earlier tests, which would change the joined
        // text.
        myFirebaseMessagingService.notifications.clear();
        for (String body : new String[] {"Fire at 12 Mill Road", "Alarm at Park Lane"}) {
            // The stub messaging service wraps the "body" extra in a RemoteMessage for
            // onMessageReceived.
            Robolectric.buildService(myFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("body", body)).create().startCommand(0, 1);
        }
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
        // Both posts reuse id 0, so the second replaces the first.
        assertEquals(1, shown.size());
        assertEquals("Fire at 12 Mill Road\nAlarm at Park Lane", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(list.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
