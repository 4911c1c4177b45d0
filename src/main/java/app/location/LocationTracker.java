/*
 * Records each location update as a gpstrack row, then tries to upload all of the current user's
 * rows. startTracking subscribes this instance to GPS and network updates on the main looper.
 * onLocationChanged measures the distance from the last position kept in settings, inserts the
 * row, saves the new position and calls upload. The static activeListener holds whichever instance
 * subscribed last, so stopTracking on any instance removes that subscription.
 */
package app.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import app.database2.LocalDatabaseHelper;
import app.download.NetworkManager;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;

import torrovia.android.v3bizgaze.Utils.BridgeCommand;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns location updates into gpstrack rows for the signed-in user and uploads that user's rows.
 * The listener is shared, so any instance can stop the tracking another one started.
 */
public class LocationTracker implements LocationListener {
    /**
     * Set even when neither provider was enabled, so a non-null value does not prove that updates
     * are arriving.
     */
    public static LocationListener activeListener;
    public final Context context;

    public LocationTracker(Context context) {
        this.context = context;
    }

    public void startTracking() {
        // Removes any earlier subscription first, so a second start does not leave two listeners
        // that each insert a row per update.
        stopTracking();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    // 60 * 1000 ms and 10 m are the minimum time and distance between updates.
                    // With both providers on, each delivers its own updates, so rows may come from
                    // either.
                    manager.requestLocationUpdates(provider, 60 * 1000, 10, this, Looper.getMainLooper());
                }
            }
            activeListener = this;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopTracking() {
        if (activeListener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(activeListener);
            activeListener = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        String userId = PrefsHelper.getString("UserId");
        // Distance stays 0 for the first update, when no previous coordinates are saved. For
        // example, a reading 0.001 degrees of latitude north of the last one stores about 111
        // metres.
        float distance = 0;
        String lastLatitude = PrefsHelper.getString("LastLattitude");
        String lastLongitude = PrefsHelper.getString("LastLongitude");
        if (!lastLatitude.equals("") && !lastLongitude.equals("")) {
            float[] results = new float[1];
            // distanceBetween writes the metres into results[0]. It is measured from the previous
            // saved position, whichever provider produced it.
            Location.distanceBetween(Double.parseDouble(lastLatitude), Double.parseDouble(lastLongitude),
                    location.getLatitude(), location.getLongitude(), results);
            distance = results[0];
        }
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        ContentValues row = new ContentValues();
        row.put("Userid", userId);
        row.put("Lattitude", String.valueOf(location.getLatitude()));
        row.put("Longitude", String.valueOf(location.getLongitude()));
        row.put("TrackingTime", AppUtils.getUtcTimestamp());
        row.put("Distance", String.valueOf(distance));
        row.put("Accuracy", String.valueOf(location.getAccuracy()));
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, stored as text like
        // every other column.
        row.put("BatteryLevel", String.valueOf(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
        row.put("LocationProvider", location.getProvider());
        row.put("Address", "");
        LocalDatabaseHelper db = new LocalDatabaseHelper(context);
        // The lock is the interned "dblock" literal, so only other code that synchronizes on that
        // same literal is excluded during the insert.
        synchronized ("dblock") {
            LocalDatabaseHelper.database.insert("gpstrack", null, row);
        }
        // The position is saved only after the insert, so the next row's distance is measured from
        // this one.
        PrefsHelper.putString("LastLattitude", String.valueOf(location.getLatitude()));
        PrefsHelper.putString("LastLongitude", String.valueOf(location.getLongitude()));
        // Every update triggers an upload of all the user's pending rows, not just the row
        // inserted here.
        upload(db, userId);
    }

    /** Sends the user's rows; LocationUploader deletes them once the server has saved them. */
    public void upload(LocalDatabaseHelper db, String userId) {
        try {
            // The rows reach the uploader only through its cursor field, which must be set before
            // buildUploadPayload is called.
            Cursor rows = db.queryTracksByUser(userId);
            LocationUploader uploader = new LocationUploader(context);
            uploader.cursor = rows;
            JSONArray payload = uploader.buildUploadPayload();
            // Nothing is sent when the user has no rows, so an empty Coordinates array never goes
            // out.
            if (payload.length() > 0) {
                JSONObject body = new JSONObject();
                body.put("Coordinates", payload);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "");
                // 2 is POST in BrandConfig.name's numbering. The uploader is passed as the
                // request's handler, and that is where saved rows get deleted.
                new NetworkManager(context, uploader, false).sendJsonRequest(2,
                        PrefsHelper.getString("ServerUrl") + "/apis/v4/unibase/platform/gps/savegpscoordinates",
                        BridgeCommand.gpsUpload, body, headers);
            }
        } catch (Exception e) {
            // Any failure here, such as a query or JSON error, is only logged, and the rows stay
            // for the next upload attempt.
            e.printStackTrace();
        }
    }

    /**
     * The status and provider callbacks are empty: providers are chosen once, in startTracking,
     * and are not re-checked when they change.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
