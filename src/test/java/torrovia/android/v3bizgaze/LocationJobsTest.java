/*
 * Tests the background location pipeline. Alarm and GPS-mode receivers start and stop
 * LocationService, and the service tracks only inside the time window. LocationTracker stores
 * readings in the gpstrack table, and LocationUploader sends them and deletes what the server
 * saved. Constructing LocalDatabaseHelper opens the static database handle the tests query.
 * Readings are injected through the shadow LocationManager, and uploads go to the base test
 * server, whose gpsRows record what arrived.
 */
package torrovia.android.v3bizgaze;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.content.ContentValues;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.database2.LocalDatabaseHelper;
import app.location.LocationModeReceiver;
import app.location.LocationService;
import app.location.LocationTracker;
import app.location.LocationUploader;
import app.location.MorningAlarmReceiver;
import app.location.StopAlarmReceiver;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;
import torrovia.android.v3bizgaze.Utils.BridgeCommand;

public class LocationJobsTest extends MainTestBase {

    private LocationManager gps(boolean enabled) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Switches the GPS provider in the shadow and returns the manager so tests can inject
        // readings into it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return lm;
    }

    private long rows() {
        // Constructing the helper opens LocalDatabaseHelper.database before the rows are counted.
        new LocalDatabaseHelper(app);
        return DatabaseUtils.queryNumEntries(LocalDatabaseHelper.database, "gpstrack");
    }

    @Test
    public void alarmsAndGpsSwitchStartAndStopTheService() throws Exception {
        window(true);
        PrefsHelper.init();
        // commit writes the enabled flag synchronously, before the receivers run.
        PrefsHelper.preferences.edit().putInt("isGPSServiceEnabled", 1).commit();
        new MorningAlarmReceiver().onReceive(app, new Intent("AlarmStartServiceMorning"));
        assertEquals(LocationService.class.getName(), nextStarted());
        new StopAlarmReceiver().onReceive(app, new Intent("AlarmStopServiceEvening"));
        assertEquals(LocationService.class.getName(), nextStopped());

        // The receiver's static last state is reset so every run starts from the same value.
        LocationModeReceiver.lastGpsState = "";
        gps(true);
        app.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationService.class.getName(), nextStarted());
        gps(false);
        app.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationService.class.getName(), nextStopped());
    }

    @Test
    public void serviceTracksInsideTheWindowAndClearsAndStopsOutside() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        gps(true);
        window(true);
        // startCommand(0, 1) means flags 0 and start id 1.
        ServiceController<LocationService> inside = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(inside.get()).getLastForegroundNotification());
        // Inside the window the service builds a tracker, which becomes LocationTracker's static
        // active listener.
        assertSame(inside.get().tracker, LocationTracker.activeListener);

        window(false);
        PrefsHelper.putString("LastLattitude", "12.9");
        PrefsHelper.putString("LastLongitude", "77.6");
        // Outside the window the service builds no tracker, clears the stored last coordinates,
        // stops itself and leaves no active listener.
        LocationService outside = Robolectric.buildService(LocationService.class).create().startCommand(0, 2).get();
        assertNull(outside.tracker);
        assertEquals("", PrefsHelper.getString("LastLattitude") + PrefsHelper.getString("LastLongitude"));
        assertEquals(LocationService.class.getName(), nextStopped());
        assertNull(LocationTracker.activeListener);
    }

    @Test
    public void trackerStoresLocationsAndUploadsThemDeletingOnlyWhenSaved() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        startServer();
        // The first upload goes to the /down path, and the row stays stored.
        PrefsHelper.putString("ServerUrl", server.url() + "/down");
        PrefsHelper.putString("UserId", "7");
        PrefsHelper.putString("LastLattitude", "12.0");
        PrefsHelper.putString("LastLongitude", "77.0");
        LocationManager lm = gps(true);
        new LocationTracker(app).startTracking();
        boolean[] failed = {false};
        // The dismiss override flags when the failed upload attempt ends, without a real dialog
        // being shown.
        AppUtils.progressDialog = new ProgressDialog(app) {
            @Override public void dismiss() { failed[0] = true; }
        };

        shadowOf(lm).simulateLocation(fix(12.01));
        idleUntil(() -> failed[0]);
        // The reading stays stored and the server saved nothing.
        assertEquals(1, rows());
        assertTrue(server.gpsRows.isEmpty());

        PrefsHelper.putString("ServerUrl", server.url());
        // The clock moves on two minutes before the second reading.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        shadowOf(lm).simulateLocation(fix(12.02));
        // With the working URL, both the earlier row and the new row are sent and then deleted.
        idleUntil(() -> rows() == 0);
        assertEquals(2, server.gpsRows.size());
        JsonObject first = server.gpsRows.get(0);
        assertEquals("7", first.get("userId").getAsString());
        assertEquals(12.01, first.get("latitude").getAsDouble(), 1e-9);
        // The distance is measured from the stored 12.0, 77.0 to 12.01: 0.01° of latitude is about
        // 1106 m, checked within 5 m.
        assertEquals(1106, first.get("distance").getAsDouble(), 5);
        // The last stored position moves to the newest reading.
        assertEquals("12.02", PrefsHelper.getString("LastLattitude"));
    }

    private static Location fix(double latitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(77.0);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock and elapsed-realtime stamps are current, so the reading carries
        // present times.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void uploadPayloadSkipsANonNumberAndSuccessDeletesOnlyTheRowsSent() throws Exception {
        LocalDatabaseHelper db = new LocalDatabaseHelper(app);
        String[] cols = {"Userid", "Lattitude", "Longitude", "TrackingTime", "Distance", "Accuracy", "BatteryLevel", "LocationProvider", "Address"};
        // The second row has a non-numeric latitude, and the first address contains quote
        // characters.
        String[][] rows = {{"7", "12.5", "77.5", "20260101000000", "3.5", "5", "80", "gps", "\"Main\" St"},
                {"7", "north", "77.5", "20260101000100", "0", "5", "80", "gps", ""},
                {"7", "12.6", "77.5", "20260101000200", "0", "5", "80", "gps", ""}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < cols.length; i++) values.put(cols[i], row[i]);
            LocalDatabaseHelper.database.insert("gpstrack", null, values);
        }
        LocationUploader uploader = new LocationUploader(app);
        uploader.cursor = db.queryTracksByUser("7");
        JSONArray payload = uploader.buildUploadPayload();
        // The "north" row is skipped, leaving two records.
        assertEquals(2, payload.length());
        JsonObject record = JsonParser.parseString(payload.getString(0)).getAsJsonObject();
        assertEquals(12.5, record.get("latitude").getAsDouble(), 0);
        assertEquals(80, record.get("batteryLevel").getAsDouble(), 0);
        assertEquals("20260101000000", record.get("trackingTime").getAsString());
        // Quote characters are stripped from the address.
        assertEquals("Main St", record.get("address").getAsString());
        assertEquals("20260101000200", JsonParser.parseString(payload.getString(1)).getAsJsonObject().get("trackingTime").getAsString());

        // The row that was not sent stays for a later upload.
        uploader.onStringResponse("200", BridgeCommand.gpsUpload);
        assertEquals(1, rows());
        // The test assigned this cursor, so it closes it.
        uploader.cursor.close();
    }
}
