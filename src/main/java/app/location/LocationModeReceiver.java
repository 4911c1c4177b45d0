package app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import app.prefs.AppUtils;

import java.text.DateFormat;

public class LocationModeReceiver extends BroadcastReceiver {
    // Static variable to track the last GPS state across receiver instances
    public static String lastGpsState = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().matches("android.location.MODE_CHANGED")) {
            DateFormat df = AppUtils.timeFormat24h;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Check if GPS state has changed
            if (!lastGpsState.equals(String.valueOf(isGpsEnabled))) {
                // If GPS is enabled, start the GPS service
                if (isGpsEnabled) {
                    lastGpsState = String.valueOf(isGpsEnabled); // Update the lastGpsState
                    AppUtils.startGpsServiceIfNeeded(context); // Start GPS service
                } else {
                    // If GPS is disabled and the state has actually changed, stop it
                    if (!lastGpsState.equals(String.valueOf(isGpsEnabled))) {
                        lastGpsState = String.valueOf(isGpsEnabled); // Update the lastGpsState
                        AppUtils.stopGpsService(context); // Stop GPS service
                    }
                }
            }
        }
    }
}
