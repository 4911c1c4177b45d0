package torrovia.android.v3bizgaze.Utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;

import app.location.LocationModeReceiver;
import torrovia.android.v3bizgaze.BackgroundServices.ConnectivityReceiver;

/**
 * The running application, assigned in onCreate.
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Notification channels exist only from API 26. The id must match the CHANNEL_ID used in
        // showNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "v3Torrovia";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Torrovia",
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        // Register corresponding Broadcast
        LocationModeReceiver locationModeReceiver = new LocationModeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        // Registered on the application, so it lives for the whole process.
        registerReceiver(locationModeReceiver, filter);
        // Connectivity changes reach only receivers registered at run time from API 24 on.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
