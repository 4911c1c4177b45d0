/*
 * A base class for Robolectric tests. Before each test it drops static handles from the previous
 * application, so PrefsHelper, LocalDatabaseHelper and NetworkManager reopen on the new one.
 * startServer points the saved URLs at a StandInServer, and idleUntil drives asynchronous work
 * until a condition holds.
 */
package torrovia.android.v3bizgaze;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import app.database2.LocalDatabaseHelper;
import app.download.NetworkManager;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;
import standin.StandInServer;

/**
 * Each test gets a fresh application from Robolectric; the app's static handles are cleared so
 * that they open on it. The stand-in server is started on demand and stopped after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public StandInServer server;

    @Before
    public void clearStaticHandles() {
        // Nulling preferences makes PrefsHelper reopen the file on the new application at its next
        // call.
        PrefsHelper.preferences = null;
        LocalDatabaseHelper.database = null;
        AppUtils.progressDialog = null;
        AppUtils.pendingMessage = "";
        AppUtils.pendingPrintHtml = "";
        // The queue is stopped before it is dropped, so its dispatch threads do not deliver into
        // the next test.
        if (NetworkManager.requestQueue != null) {
            NetworkManager.requestQueue.stop();
            NetworkManager.requestQueue = null;
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in server on a free port and stores its address as the app's server. */
    public String startServer() {
        server = StandInServer.start(0, Paths.get("stubs/standin-content"));
        // Both the server and client URLs point at it, so code that reads either key reaches it.
        PrefsHelper.putString("ServerUrl", server.url());
        PrefsHelper.putString("ClientUrl", server.url());
        return server.url();
    }

    /** Runs the main looper (Volley and AsyncTask results arrive there) until done holds, 20 s at most. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs the work posted to the main looper, and the short sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted in the same pass that made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
