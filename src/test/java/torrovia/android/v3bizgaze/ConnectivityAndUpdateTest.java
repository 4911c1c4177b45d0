/*
 * Drives MainActivity through lost and regained connectivity and through Play in-app update checks
 * under Robolectric. The network helper swaps the shadow ConnectivityManager's active network,
 * broadcasts the connectivity change and drains the main looper so the activity's receiver has run
 * before the offline dialog is read. The first test walks the dialog's four exits in turn: back
 * key, settings button, network recovery and close button. A fresh loss comes before each exit.
 * The second test hands a recording FakeAppUpdateManager to startMain and checks which
 * availability states reach startUpdateFlowForResult across resume cycles.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.torrovia.ExxonMobil.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import torrovia.android.v3bizgaze.Activities.MainActivity;

public class ConnectivityAndUpdateTest extends MainTestBase {

    /** Sets the active network (null: none) and sends the connectivity broadcast; returns the offline dialog. */
    private Dialog network(MainActivity main, NetworkInfo active) {
        // A null active network is what the activity reads as offline, and passing the saved
        // NetworkInfo brings it back online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so without idling the receiver would not
        // yet have run and offlineDialog would not reflect the change.
        shadowOf(Looper.getMainLooper()).idle();
        return main.offlineDialog;
    }

    @Test
    public void losingTheNetworkShowsOfflineDialogAndRegainingItDismissesIt() throws Exception {
        MainActivity main = startMain(null).get();
        // Captured before any change so the recovery step can hand back the original network
        // object.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        Dialog offline = network(main, null);
        assertTrue(offline.isShowing());
        // The back key only dismisses the dialog and the activity stays open, unlike the close
        // button at the end.
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(offline.isShowing());

        // The loss is sent again because the previous step dismissed the dialog, and offlineDialog
        // is read afresh from the activity.
        offline = network(main, null);
        offline.findViewById(R.id.Id_OpenSettings).performClick();
        assertFalse(offline.isShowing());
        // The settings button both dismisses the dialog and launches the system settings screen,
        // which the shadow records as the next started intent.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        offline = network(main, null);
        // The return value is ignored here: the dialog captured at the loss must be dismissed by
        // the online broadcast alone.
        network(main, online);
        assertFalse(offline.isShowing());

        offline = network(main, null);
        offline.findViewById(R.id.Id_DialogClose).performClick();
        assertFalse(offline.isShowing());
        // Close is the only exit that also finishes the activity.
        assertTrue(main.isFinishing());
    }

    /** The Play fake, noting the availability of each update flow the activity starts. */
    static class RecordingUpdateManager extends FakeAppUpdateManager {
        /**
         * Availability values in call order. An empty list means no flow was started.
         */
        final List<Integer> started = new ArrayList<>();
        RecordingUpdateManager(Context context) { super(context); }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
            started.add(info.updateAvailability());
            // Delegates to the fake so it still tracks flow visibility and accepts the later
            // userAcceptsUpdate and downloadStarts calls.
            return super.startUpdateFlowForResult(info, type, activity, requestCode);
        }
    }

    @Test
    public void availableUpdateStartsImmediateFlowAndOneInProgressIsResumed() throws Exception {
        RecordingUpdateManager fake = new RecordingUpdateManager(app);
        // No update at launch, so the start-up check in startMain starts no flow.
        fake.setUpdateNotAvailable();
        ActivityController<MainActivity> c = startMain(fake);
        // The update appears only after launch, and the pause/resume cycle that follows must not
        // start a flow for it.
        fake.setUpdateAvailable(2);
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Resume alone ignores a plain available update.
        assertEquals(Collections.emptyList(), fake.started);

        // The explicit check is what starts the immediate flow, recorded as UPDATE_AVAILABLE.
        c.get().initAppUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isImmediateFlowVisible());

        // Accepting and starting the download puts the fake into the developer-triggered
        // in-progress state, so the next resume restarts the flow and records the second entry.
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(UpdateAvailability.UPDATE_AVAILABLE,
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS), fake.started);
    }
}
