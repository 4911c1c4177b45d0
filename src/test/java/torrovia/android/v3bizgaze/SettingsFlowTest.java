/*
 * Drives SettingsActivity through Robolectric the way a user would. It covers empty-field errors,
 * servers that fail the online check, the no-network panel, and a successful connect that saves
 * both URLs and opens MainActivity. It also covers the offline-file delete with its reload to the
 * splash screen, and the store link. Requests are counted on the server inherited from the base
 * class, so the steps inside each test must run in order: later assertions index into requests
 * recorded by earlier steps.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import app.prefs.AppUtils;
import app.prefs.PrefsHelper;
import torrovia.android.v3bizgaze.Activities.MainActivity;
import torrovia.android.v3bizgaze.Activities.SettingsActivity;
import torrovia.android.v3bizgaze.Activities.SplashScreenActivity;

public class SettingsFlowTest extends AppTestBase {
    /**
     * The toast expected both for a reply other than "true" and for a connection that fails; the
     * test checks the same text in both cases.
     */
    static final String BAD = "Invalid Server Or Server Not Connecting This Time!";

    /** A loopback port that nothing listens on. */
    static String closedUrl() throws Exception {
        // Port 0 lets the system pick a free port, and the socket is closed on return, so a
        // connection to the returned URL is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    /** Sets both fields, clicks Connect and waits for the answer's toast or the next screen. */
    void connect(SettingsActivity a, String serverUrl, String clientUrl) throws Exception {
        // Cleared first so that the wait below ends on this attempt's toast, not on one left from
        // an earlier click.
        ShadowToast.reset();
        a.serverUrlEdit.setText(serverUrl);
        a.clientUrlEdit.setText(clientUrl);
        a.connectLayout.performClick();
        // A failed check shows a toast and a successful one finishes Settings, so either outcome
        // ends the wait.
        idleUntil(() -> ShadowToast.shownToastCount() > 0 || a.isFinishing());
    }

    @Test
    public void connectChecksTheServerAndOpensTheMainScreen() throws Exception {
        String url = startServer();
        // Starts with an empty saved server, so the checks below can show that a failed connect
        // saves nothing.
        PrefsHelper.putString("ServerUrl", "");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        a.clientUrlEdit.setText(url);
        a.connectLayout.performClick();
        // With only the client field filled, the server field is the one flagged; the client field
        // is checked once the server field has text.
        assertEquals("Enter Server Url", a.serverUrlEdit.getError().toString());
        a.serverUrlEdit.setText(url);
        a.clientUrlEdit.setText("");
        a.connectLayout.performClick();
        assertEquals("Enter Client Url", a.clientUrlEdit.getError().toString());

        // Nothing was sent above. An answer other than "true" (the version text), then a refused connection.
        connect(a, url + "/version.txt?", url);
        // The '?' turns the status path the app appends to the server URL into a query, so the
        // server serves version.txt and records a single entry.
        assertEquals(List.of("GET /version.txt?/Account/GetOnlineStatus"), server.requests);
        assertEquals(BAD, ShadowToast.getTextOfLatestToast());
        // A rejected server leaves the saved URL unchanged.
        assertEquals("", PrefsHelper.getString("ServerUrl"));
        // closedUrl gives a port with no listener, so this attempt fails at the connection rather
        // than on the answer.
        connect(a, closedUrl(), url);
        assertEquals(BAD, ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsHelper.getString("ClientUrl"));
        assertFalse(a.isFinishing());

        // No network: the internet panel, no request; Try again returns to the form.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline case.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With a null active network the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        connect(a, url, url);
        assertEquals(View.VISIBLE, a.internetLayout.getVisibility());
        assertEquals(View.GONE, a.settingsLayout.getVisibility());
        a.tryAgainButton.performClick();
        assertEquals(View.GONE, a.internetLayout.getVisibility());
        assertEquals(View.VISIBLE, a.settingsLayout.getVisibility());
        // Still only the version.txt request: the refused attempt and the offline attempt never
        // reached this server.
        assertEquals(1, server.requests.size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The trailing space is trimmed: the request path below is plain, and the saved URL equals
        // url without the space.
        connect(a, url + " ", url);
        assertEquals("GET /Account/GetOnlineStatus", server.requests.get(1));
        assertEquals(url, PrefsHelper.getString("ServerUrl"));
        assertEquals(url, PrefsHelper.getString("ClientUrl"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deleteOfflineFilesThenReloadAtTheSplash() throws Exception {
        File files = new File(AppUtils.getSavedFilePath(RuntimeEnvironment.getApplication()));
        // Creates five folders plus settings, each holding a file, so the delete has to remove
        // non-empty nested folders.
        for (String name : "a b c d e settings".split(" ")) {
            new File(files, name).mkdirs();
            assertTrue(new File(files, name + "/x.js").createNewFile());
        }
        // Saved values that the delete is expected to clear.
        PrefsHelper.putString("VersionNumber", "1.0.0");
        PrefsHelper.putString("Login_UserName", "u");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.deleteLayout.getVisibility());

        a.deleteOfflineButton.performClick();
        // The delete button first asks for confirmation, and its positive button starts the
        // deletion.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload question is a second AlertDialog, so the wait ends only when a dialog other
        // than the confirmation appears, after the deletion has run.
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(files.exists());
        // A path named after the folder with "delete" appended must be gone as well.
        assertFalse(new File(files + "delete").exists());
        assertEquals("", PrefsHelper.getString("VersionNumber"));
        assertEquals("", PrefsHelper.getString("Login_UserName"));

        AlertDialog reload = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to reload app?",
                ((TextView) reload.findViewById(android.R.id.message)).getText().toString());
        reload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The mask keeps only the two task flags, so any other flags on the intent don't matter;
        // both must be set, which starts the splash screen on a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateButtonOpensTheStoreAndNoStoreLeavesSettingsOpen() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.checkUpdateButton.performClick();
        // The store link is the market URI carrying this app's package name.
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        // From here Robolectric throws ActivityNotFoundException for intents nothing can handle,
        // as on a device with no store; the second click must neither throw out of the test nor
        // close Settings.
        shadowOf(a.getApplication()).checkActivities(true);
        a.checkUpdateButton.performClick();
        assertFalse(a.isFinishing());
    }
}
