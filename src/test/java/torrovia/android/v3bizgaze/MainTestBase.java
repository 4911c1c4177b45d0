/*
 * Shared setup for tests of MainActivity. It keeps the application handle, sets the three static
 * AppUtils time windows and resets them after each test, and starts the activity with an
 * app-update manager injected before creation. It also reads which services were started or
 * stopped and which receivers have alarms scheduled. Because window and restoreWindows write the
 * same static fields, later tests rely on the @After reset after any call to window.
 */
package torrovia.android.v3bizgaze;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.prefs.AppUtils;
import torrovia.android.v3bizgaze.Activities.MainActivity;

/** MainActivity on the stand-in server, the GPS time windows, and what was started, stopped and scheduled. */
public abstract class MainTestBase extends AppTestBase {
    public final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreWindows() {
        // Static fields outlive a single test, so fixed values are written back after each one.
        AppUtils.startingWindow = 2100;
        AppUtils.endingWindow = 800;
        AppUtils.endingStartwindow = 2100;
    }

    /** Puts "now" inside both time windows, or outside both. */
    public static void window(boolean inside) {
        // Only endingWindow differs between the two cases; the other two windows are set to 2400
        // either way.
        AppUtils.endingWindow = inside ? 0 : 2400;
        AppUtils.startingWindow = 2400;
        AppUtils.endingStartwindow = 2400;
    }

    /** Starts MainActivity with the Play fake as its update manager and waits for its index.html. */
    public ActivityController<MainActivity> startMain(FakeAppUpdateManager fake) throws Exception {
        startServer();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        // Assigned after buildActivity but before setup, so onCreate already uses it; null falls
        // back to a fresh FakeAppUpdateManager.
        c.get().appUpdateManager = fake != null ? fake : new FakeAppUpdateManager(app);
        c.setup();
        // String.valueOf turns a not-yet-loaded null URL into the text "null", so the check never
        // throws while polling.
        idleUntil(() -> String.valueOf(shadowOf(c.get().webView).getLastLoadedUrl()).endsWith("index.html"));
        return c;
    }

    public String nextStarted() {
        // Each call consumes the next recorded service start, so repeated calls read starts in
        // order.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    public String nextStopped() {
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    /** Receiver classes of the scheduled alarms, sorted by name (the shadow orders them by trigger time, which depends on the time of day). */
    public List<String> alarmTargets() {
        List<String> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm's PendingIntent is unwrapped to the receiver class of the intent it
            // saved.
            out.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        }
        Collections.sort(out);
        return out;
    }
}
