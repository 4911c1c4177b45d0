/*
 * Service that runs location tracking only inside time windows checked by AppUtils. onStartCommand
 * shows a persistent notification in the extended window and starts a LocationTracker when
 * isInTimeWindow also holds; otherwise it clears the saved last coordinates and stops the service.
 * onTaskRemoved restarts it while in the extended window, and onDestroy stops the tracker in the
 * tracker field.
 */
package app.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.prefs.AppUtils;
import app.prefs.PrefsHelper;

import torrovia.android.v3bizgaze.Activities.SplashScreenActivity;

import com.torrovia.ExxonMobil.R;

public class LocationService extends Service {

    public LocationTracker tracker;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start requests.
        return null;
    }

    public final void showForegroundNotification() {
        // Below Android O nothing is shown and startForeground is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, new Intent(this, SplashScreenActivity.class), 0);

            Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.apphomeicon);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "v3Torrovia");

                    notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
                    notificationBuilder.setContentText(getResources().getString(R.string.app_name) + " App is running in background");
                    notificationBuilder.setLargeIcon(notificationLargeIconBitmap);
                    notificationBuilder.setSmallIcon(R.drawable.notificationicon);
                    notificationBuilder.setContentIntent(pendingIntent);
            // Promotes the service to the foreground with notification id 1; tapping it opens
            // SplashScreenActivity.
            startForeground(1, notificationBuilder.build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clean up resources when the service is destroyed
        if (tracker != null) {
            tracker.stopTracking();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any exception is printed and swallowed, so START_NOT_STICKY is returned either way.
            if (AppUtils.isInExtendedTimeWindow()) {
                showForegroundNotification();
                if (AppUtils.isInTimeWindow()) {
                    tracker = new LocationTracker(this);
                    tracker.startTracking();
                }
            } else {

                PrefsHelper.putString("LastLattitude", "");
                PrefsHelper.putString("LastLongitude", "");
                AppUtils.stopGpsService(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system does not recreate the service after killing it; a new start request is
        // needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            if (AppUtils.isInExtendedTimeWindow()) {
                // Stopping then starting keeps the service running after the task is removed, but
                // only within the extended window.
                AppUtils.stopGpsService(this);
                AppUtils.startGpsServiceIfNeeded(this);
            } else {
                AppUtils.stopGpsService(this);
            }

            super.onTaskRemoved(rootIntent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
