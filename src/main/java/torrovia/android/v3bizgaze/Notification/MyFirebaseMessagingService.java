/*
 * Turns each incoming push message into a system notification whose tap opens SplashScreenActivity
 * with the payload as JSON, then stores the counts the message carries. onMessageReceived copies
 * the data map into a Model_Notifications, and showNotification builds the JSON extra, the
 * back-stack intents, the large icon and the notification. getBitmapFromURL fetches the icon over
 * the network on the calling thread. onNewToken keeps the latest device token in preferences.
 */
package torrovia.android.v3bizgaze.Notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import torrovia.android.v3bizgaze.Activities.SplashScreenActivity;

import com.torrovia.ExxonMobil.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.database2.LocalDatabaseHelper;
import app.prefs.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Returns null on an IOException, and BitmapFactory.decodeStream also gives null for data it
     * cannot decode; callers pass that on as the large icon.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showNotification(Context context, Model_Notifications modelNotifications) {
        // Must match the channel created in MyApplication.onCreate; from API 26 a notification
        // posted to a channel that does not exist is not shown.
        String CHANNEL_ID = "v3Torrovia";
        // Keys mirror the incoming data keys, including the capitalised "RedirectOptions".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("body", modelNotifications.body);
            jsonObject.put("title", modelNotifications.title);
            jsonObject.put("installedappid", modelNotifications.installedappid);
            jsonObject.put("recordid", modelNotifications.recordid);
            jsonObject.put("urltype", modelNotifications.urltype);
            jsonObject.put("reminderurl", modelNotifications.reminderurl);
            jsonObject.put("remindertype", modelNotifications.remindertype);
            jsonObject.put("reminderid", modelNotifications.reminderid);
            jsonObject.put("iconurl", modelNotifications.iconurl);
            jsonObject.put("RedirectOptions", modelNotifications.redirectOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // The whole payload travels as one string extra under "GetReminderParams".
        bundle.putString("GetReminderParams", jsonObject.toString());
        intent.putExtras(bundle);
        ArrayList<Intent> intentList = new ArrayList<>();
        // The explicit constructor already sets the component, so resolveActivity is only a
        // fallback.
        ComponentName target = intent.getComponent();
        if (target == null) {
            target = intent.resolveActivity(context.getPackageManager());
        }
        if (target != null) {
            // size stays 0, so each parent is inserted in front of the last one; for
            // SplashScreenActivity with parent A whose parent is B the list becomes [B, A], and
            // the target is then appended, giving [B, A, Splash].
            int size = intentList.size();
            try {
                Intent parent = NavUtils.getParentActivityIntent(context, target);
                while (parent != null) {
                    intentList.add(size, parent);
                    parent = NavUtils.getParentActivityIntent(context, parent.getComponent());
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                // Rethrown unchecked; onMessageReceived catches it, so no notification is shown.
                throw new IllegalArgumentException(e);
            }
        }

        intentList.add(intent);
        if (intentList.isEmpty()) {
            throw new IllegalStateException(
                    "No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = intentList.toArray(new Intent[intentList.size()]);
        // The root intent is copied and flagged to start a fresh task over the home screen,
        // clearing any existing task, so back from the opened screen walks the parent chain.
        intents[0] = new Intent(intents[0]).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Current milliseconds truncated to int, so each notification gets a new id and none
        // replaces an earlier one; also the tap's request code, so each keeps its own payload.
        int notificationId = (int) System.currentTimeMillis();
        // No options bundle; FLAG_UPDATE_CURRENT replaces extras only for a PendingIntent with the
        // same request code, which the per-notification id keeps apart.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, notificationId, intents,
                PendingIntent.FLAG_UPDATE_CURRENT, null);
        Bitmap bitmap;
        // An empty or missing ("null") iconurl uses the bundled app icon; others are fetched relative to the
        // stored "ServerUrl".
        if (modelNotifications.iconurl.equals("") || modelNotifications.iconurl.equals("null")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.apphomeicon);
        } else {
            // e.g. iconurl "img/a.png" becomes the stored ServerUrl followed by "/img/a.png".
            String imgURL = PrefsHelper.getString("ServerUrl") + "/" + modelNotifications.iconurl;
            // Blocks the calling thread until the download ends; a null result leaves the
            // notification without a large icon.
            bitmap = getBitmapFromURL(imgURL);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.notificationicon);
        builder.setContentTitle(modelNotifications.title);
        builder.setContentText(modelNotifications.body);
        builder.setLargeIcon(bitmap);
        // Expanded view shows the full body instead of one truncated line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(modelNotifications.body);
        builder.setStyle(bigTextStyle);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);
        // Tapping dismisses the notification as well as firing the intent.
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // Same id as the PendingIntent's request code.
        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        try {
            if (message != null) {

                Model_Notifications modelNotifications = new Model_Notifications();

                // String.valueOf turns a missing key into the text "null", which is why
                // showNotification tests iconurl against "null".
                modelNotifications.body = String.valueOf(message.getData().get("body"));
                modelNotifications.title = String.valueOf(message.getData().get("title"));
                modelNotifications.installedappid = String.valueOf(message.getData().get("installedappid"));
                modelNotifications.recordid = String.valueOf(message.getData().get("recordid"));
                modelNotifications.urltype = String.valueOf(message.getData().get("urltype"));
                modelNotifications.reminderurl = String.valueOf(message.getData().get("reminderurl"));
                modelNotifications.remindertype = String.valueOf(message.getData().get("remindertype"));
                modelNotifications.reminderid = String.valueOf(message.getData().get("reminderid"));
                modelNotifications.iconurl = String.valueOf(message.getData().get("iconurl"));
                modelNotifications.redirectOptions = String.valueOf(message.getData().get("RedirectOptions"));
                // Missing counts are stored as "null" text as well.
                String cNotifications = String.valueOf(message.getData().get("notificationscount"));
                String cTasks = String.valueOf(message.getData().get("taskscount"));
                String cChats = String.valueOf(message.getData().get("chatscount"));
                showNotification(this, modelNotifications);
                // Runs after showNotification, so if building the notification throws, the counts
                // are not stored either.
                LocalDatabaseHelper cacheHelper = new LocalDatabaseHelper(this);
                cacheHelper.insertWidgetDashboard(cNotifications, cChats, cTasks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String deviceToken) {
        super.onNewToken(deviceToken);
        // Saved under "DeviceToken", replacing any earlier token.
        PrefsHelper.putString("DeviceToken", deviceToken);
    }
}
