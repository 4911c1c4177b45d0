/*
 * Checks how MainActivity handles the user's GPS status, both fetched through WebAppBridge from
 * the test server and fed straight to onJsonResponse. With location permissions granted and the
 * tracking window open, the status stores the enabled flag, shows a battery-saver dialog,
 * schedules the morning and stop alarms and starts LocationService. Without permissions the
 * activity asks through an AlertDialog and schedules nothing. Status 2 stops the service and
 * leaves only the stop alarm.
 */
package torrovia.android.v3bizgaze;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.torrovia.ExxonMobil.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import app.location.LocationService;
import app.location.MorningAlarmReceiver;
import app.location.StopAlarmReceiver;
import app.prefs.PrefsHelper;
import app.webbridge.WebAppBridge;
import torrovia.android.v3bizgaze.Activities.MainActivity;
import torrovia.android.v3bizgaze.Utils.BridgeCommand;

public class GpsStatusTest extends MainTestBase {

    @Test
    public void enabledStatusWithPermissionsSchedulesAlarmsAndStartsService() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        // window(true) is the state in which LocationService tracks rather than stopping.
        window(true);
        MainActivity main = startMain(null).get();
        new WebAppBridge(main).getUserGpsStatus("token");
        // The request completes asynchronously. The UserId "7" stored from the response marks that
        // handling is done.
        idleUntil(() -> PrefsHelper.getString("UserId").equals("7"));

        assertTrue(server.requests.contains("GET /apis/v4/unibase/platform/gps/getusergpsstatus"));
        assertEquals(1, PrefsHelper.preferences.getInt("isGPSServiceEnabled", 0));
        Dialog batterySaver = ShadowDialog.getLatestDialog();
        // The battery-saver dialog is recognised by its open-settings text view.
        assertTrue(batterySaver.isShowing() && batterySaver.findViewById(R.id.Id_TxtOpenSettings) != null);
        // Order is asserted: the morning alarm first, then the stop alarm.
        assertEquals(Arrays.asList(MorningAlarmReceiver.class.getName(), StopAlarmReceiver.class.getName()), alarmTargets());
        assertEquals(LocationService.class.getName(), nextStarted());
    }

    @Test
    public void withoutPermissionsAsksForThemAndOtherStatusStopsTracking() throws Exception {
        MainActivity main = startMain(null).get();
        // The result is a JSON object encoded as a string inside the outer JSON, the shape
        // onJsonResponse receives from the bridge.
        main.onJsonResponse(new JSONObject().put("result", "{\"GpsStatusId\":\"1\",\"UserId\":\"7\"}"), BridgeCommand.userGPSStatus);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof AlertDialog && asked.isShowing());
        // Without permissions no alarm is scheduled.
        assertEquals(Collections.emptyList(), alarmTargets());

        main.onJsonResponse(new JSONObject().put("result", "{\"GpsStatusId\":\"2\",\"UserId\":\"7\"}"), BridgeCommand.userGPSStatus);
        // Status 2 stops the tracking service.
        assertEquals(LocationService.class.getName(), nextStopped());
        // After status 2, only the stop alarm is left scheduled.
        assertEquals(Collections.singletonList(StopAlarmReceiver.class.getName()), alarmTargets());
    }
}
