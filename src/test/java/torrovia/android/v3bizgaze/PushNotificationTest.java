/*
 * Robolectric tests of MyFirebaseMessagingService. A data message becomes a notification whose
 * icon is fetched from the local server and whose tap opens SplashScreenActivity with the payload
 * as JSON. Count fields in a message are written to the widget dashboard table. The splash screen
 * copies a tapped payload into the ReminderParameters preference, and a new token is stored under
 * DeviceToken.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.database2.LocalDatabaseHelper;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;
import torrovia.android.v3bizgaze.Activities.SplashScreenActivity;
import torrovia.android.v3bizgaze.Notification.MyFirebaseMessagingService;

public class PushNotificationTest extends AppTestBase {

    /** Delivers data to a service created as Android creates it; returns the one posted notification. */
    static Notification receive(Map<String, String> data) {
        // Built and created through Robolectric so onCreate runs before the message arrives, as on
        // a device.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
        List<Notification> all = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification must exist, and the caller gets that one.
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void messagePostsNotificationThatOpensSplashWithPayload() throws Exception {
        startServer();
        // iconurl is a path on the configured server, which the service requests there.
        Notification n = receive(Map.of("title", "Leave approved", "body", "Your leave for Monday is approved",
                "iconurl", "_files/AppIcons/appicon.png", "remindertype", "Leave", "recordid", "42"));
        assertEquals("v3Torrovia", n.getChannelId());
        Bundle extras = n.extras;
        assertEquals("Leave approved", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your leave for Monday is approved", extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your leave for Monday is approved", extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(24, n.getLargeIcon().getBitmap().getWidth()); // the served 24 px icon
        assertTrue(server.requests.contains("GET /_files/AppIcons/appicon.png"));
        // Auto-cancel is set, so a tap removes the notification.
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);

        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        // The content PendingIntent may hold several intents; the last one is the intent started
        // on top.
        Intent splashIntent = tap[tap.length - 1];
        assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());
        JSONObject payload = new JSONObject(splashIntent.getStringExtra("GetReminderParams"));
        assertEquals("Leave approved", payload.getString("title"));
        assertEquals("Leave", payload.getString("remindertype"));
        assertEquals("42", payload.getString("recordid"));

        // Seeds a value so that starting the splash screen can be seen to reset it.
        AppUtils.pendingMessage = "stale";
        Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup();
        assertEquals(payload.toString(), PrefsHelper.getString("ReminderParameters"));
        assertEquals("", AppUtils.pendingMessage); // the tap intent carries no widget_ReminderType

        // A second message posts its own notification; the first one's tap keeps the first payload.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("to").setData(Map.of("title", "t", "body", "b", "iconurl", "", "recordid", "77")).build());
        // Two notifications now exist, so the second message did not replace the first.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
        // The first tap still carries recordid 42, so the second message left the earlier pending
        // intent unchanged.
        tap = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals("42", new JSONObject(tap[tap.length - 1].getStringExtra("GetReminderParams")).getString("recordid"));
    }

    @Test
    public void messageWithoutIconUrlOrTitle() throws Exception {
        startServer();
        Notification n = receive(Map.of("body", "Body only"));
        // A missing key arrives as the text "null" (Model_Notifications): that is the title shown.
        assertEquals("null", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body only", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without an icon path the large icon still comes from the app's resources, and no request
        // is sent for the missing path.
        assertNotNull("bundled app icon", n.getLargeIcon());
        assertFalse(server.requests.contains("GET /null"));
    }

    @Test
    public void messageCountsLandInWidgetDashboard() {
        receive(Map.of("title", "t", "body", "b", "iconurl", "", "notificationscount", "5", "chatscount", "2", "taskscount", "7"));
        // The dashboard ends with a single row holding the three counts as text.
        try (Cursor c = LocalDatabaseHelper.database.rawQuery("SELECT notifications, chats, tasks FROM table_Widget_Dashboard", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("5", c.getString(0));
            assertEquals("2", c.getString(1));
            assertEquals("7", c.getString(2));
        }
    }

    @Test
    public void newTokenIsStoredForDeviceRegistration() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        // The token is kept in preferences under DeviceToken.
        assertEquals("fcm-token-1", PrefsHelper.getString("DeviceToken"));
    }
}
