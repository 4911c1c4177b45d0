/*
 * Robolectric tests of MainActivity's startup and its web shell. They cover the version check and
 * zip download against a local HTTP server, extraction into the app's files folder, the offline
 * panel and the back-button exit flow. They also cover the WebView and WebChromeClient hooks, a
 * failed extraction and the retry of a refused version request. Each test drives the activity
 * through Robolectric's lifecycle, then uses the inherited idleUntil to let background work and
 * main-looper tasks finish before asserting on views, preferences, shadow intents and the server's
 * request log. Tests that must not start any work use offlineMain, which sets a server URL but
 * removes the active network.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sun.net.httpserver.HttpServer;
import com.torrovia.ExxonMobil.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.stream.Collectors;

import app.download.NetworkManager;
import app.download.ZipExtractTask;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;
import torrovia.android.v3bizgaze.Activities.MainActivity;
import torrovia.android.v3bizgaze.Activities.SplashScreenActivity;

public class MainStartupTest extends AppTestBase {
    /**
     * Prefix of the request line logged for each zip download; the folder name is appended, with
     * subfolders separated by a backslash, as in ZIP + "tenants\\themes".
     */
    static final String ZIP = "GET /apis/v4/Documents/GetZip?path=";

    /**
     * Gives the Robolectric application's connectivity service, so tests can change the active
     * network through its shadow before or after the activity starts.
     */
    ConnectivityManager cm() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Starts MainActivity and waits until its WebView has loaded a page. */
    MainActivity startAndLoad() throws Exception {
        // setup() runs create, start, postCreate, resume and visible in turn, so any startup work
        // begins inside this call.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading is asynchronous, so the test polls until the WebView's shadow has recorded a
        // loaded URL instead of asserting straight after setup.
        idleUntil(() -> shadowOf(m.webView).getLastLoadedUrl() != null);
        return m;
    }

    @Test
    public void newVersionDownloadsUnzipsAndLoadsThenSameVersionLoadsFromDisk() throws Exception {
        // The returned base URL is what the extracted settings.js must end up containing.
        String url = startServer();
        File files = new File(AppUtils.getSavedFilePath(RuntimeEnvironment.getApplication()));
        files.mkdirs();
        // A leftover file in the files folder lets the test check that a new version removes old
        // content before extracting.
        assertTrue(new File(files, "stale.js").createNewFile());
        // A stored version older than the one the server reports makes startup take the download
        // path.
        PrefsHelper.putString("VersionNumber", "0.9");

        MainActivity m = startAndLoad();
        // Waits until the sibling path with the "delete" suffix no longer exists, so the removal
        // of old content has finished before the folder is inspected.
        idleUntil(() -> !new File(files + "delete").exists());
        // distinct() collapses any repeated request, so the list pins only the order: version
        // check, six zip folders in a fixed sequence, then index.html and its two bundles.
        assertEquals(List.of("GET /apis/v4/App/GetVersion", ZIP + "settings", ZIP + "tenants\\themes",
                        ZIP + "platform", ZIP + "libs", ZIP + "signalr", ZIP + "_files\\AppIcons",
                        "GET /index.html", "GET /index.core.min.js", "GET /index.themes.min.js"),
                server.requests.stream().distinct().collect(Collectors.toList()));
        // The page comes from disk as a file URL, not from the server.
        assertEquals("file://" + files + "/index.html", shadowOf(m.webView).getLastLoadedUrl());
        assertFalse(new File(files, "stale.js").exists());
        for (String f : "settings/settings.js tenants/themes/theme.css platform/platform.js libs/libs.js signalr/signalr.js _files/AppIcons/appicon.png index.core.min.js index.themes.min.js".split(" ")) {
            assertTrue(f, new File(files, f).isFile());
        }
        // Every downloaded zip is deleted once it has been extracted.
        assertTrue(Files.walk(files.toPath()).noneMatch(p -> p.toString().endsWith(".zip")));
        // settings.js is rewritten so server_url returns the running server's URL.
        assertEquals("var Settings = { server_url: function () { return '" + url + "';} };",
                Files.readString(new File(files, "settings/settings.js").toPath()).trim());
        assertEquals("1.0.0", PrefsHelper.getString("VersionNumber"));
        // The progress views end in their completed state, and the download panel gives way to the
        // WebView.
        assertEquals(600, m.downloadSeekBar.getProgress());
        assertEquals("100 %", m.progressText.getText().toString());
        assertEquals("100/100", m.progressTotalText.getText().toString());
        assertEquals(View.GONE, m.downloadLayout.getVisibility());
        assertEquals(View.VISIBLE, m.webView.getVisibility());

        // Clearing the log keeps the second start's requests apart from the first.
        server.requests.clear();
        MainActivity again = startAndLoad();
        // The stored version now equals the server's, so only the version check is sent and
        // nothing is downloaded.
        assertEquals(List.of("GET /apis/v4/App/GetVersion"), server.requests);
        assertEquals("file://" + files + "/index.html", shadowOf(again.webView).getLastLoadedUrl());
        assertEquals(View.GONE, again.downloadLayout.getVisibility());
        assertEquals(View.VISIBLE, again.webView.getVisibility());
    }

    @Test
    public void noNetworkShowsTheInternetPanelAndTryAgainGoesThroughTheSplash() throws Exception {
        // The server runs but must receive nothing while the network is reported absent.
        startServer();
        // Keeps the current network info so it can be restored before the second click.
        NetworkInfo online = cm().getActiveNetworkInfo();
        // A null active network is how the activity detects being offline.
        shadowOf(cm()).setActiveNetworkInfo(null);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, m.internetLayout.getVisibility());
        assertEquals(View.GONE, m.downloadLayout.getVisibility());
        // While still offline, Try again leaves the activity open.
        m.tryAgainButton.performClick();
        assertFalse(m.isFinishing());

        shadowOf(cm()).setActiveNetworkInfo(online);
        m.tryAgainButton.performClick();
        // Once back online, Try again restarts the flow through SplashScreenActivity and finishes
        // this activity instead of retrying in place.
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(m.isFinishing());
        // Neither click sends a request to the server.
        assertTrue(server.requests.isEmpty());
    }

    /** A main screen with a server set but no network, so that it stays idle. */
    MainActivity offlineMain() {
        // Port 8090 on this host is what the URL-routing checks treat as the app's own server.
        PrefsHelper.putString("ServerUrl", "http://127.0.0.1:8090");
        shadowOf(cm()).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void backAsksBeforeExitUnlessALoginIsSaved() throws Exception {
        MainActivity m = offlineMain();
        // With both saved login values non-empty, back hands the exit to the web page instead of
        // showing the native sheet.
        PrefsHelper.putString("Login_UserName", "u");
        PrefsHelper.putString("Login_Password", "p");
        m.onBackPressed();
        // The JavaScript call is posted, so the main looper runs before the last evaluated script
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unibase.Themes.Compact.Components.Nav.Instance().exitMobileApp()",
                shadowOf(m.webView).getLastEvaluatedJavascript());
        assertNull(ShadowDialog.getLatestDialog());

        // An empty password counts as no saved login, so back now opens the confirmation bottom
        // sheet.
        PrefsHelper.putString("Login_Password", "");
        m.onBackPressed();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // No closes the sheet and keeps the activity open.
        sheet.findViewById(R.id.btnNO).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(m.isFinishing());
        m.onBackPressed();
        BottomSheetDialog sheet2 = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // Yes finishes the activity.
        sheet2.findViewById(R.id.btnYes).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void webViewClientsRouteUrlsChooseFilesDownloadAndShowViews() throws Exception {
        MainActivity m = offlineMain();
        ShadowWebView w = shadowOf(m.webView);
        ShadowActivity sa = shadowOf(m);
        WebViewClient page = w.getWebViewClient();
        // File URLs and URLs on the configured server's host and port are loaded inside the
        // WebView.
        for (String u : new String[]{"file:///data/files/index.html", "http://127.0.0.1:8090/a?b=1"}) {
            assertTrue(page.shouldOverrideUrlLoading(m.webView, u));
            assertEquals(u, w.getLastLoadedUrl());
        }
        // Any other host, including the same host on a different port, goes to an external
        // ACTION_VIEW intent; both branches return true.
        for (String u : new String[]{"https://example.com/x", "http://127.0.0.1:8091/a"}) {
            assertTrue(page.shouldOverrideUrlLoading(m.webView, u));
            Intent out = sa.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(u, out.getDataString());
        }

        // File chooser: camera and video apps exist; the picked URIs go back to the page.
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            // Registers a resolvable activity for each capture action, so the chooser can include
            // photo and video capture.
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = "camera";
            ri.activityInfo.name = "camera.Capture";
            shadowOf(m.getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
        }
        // A one-slot array lets the lambda keep the last value passed to the callback, including
        // null.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> picked[0] = v;
        WebChromeClient chrome = w.getWebChromeClient();
        // Accept types arrive as one comma-separated string, and listing both image and video
        // offers both kinds of capture.
        assertTrue(chrome.onShowFileChooser(m.webView, callback, accepting("image/*, video/*")));
        Intent chooser = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent file = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, file.getAction());
        // The wrapped picker asks for any type instead of the accept types.
        assertEquals("*/*", file.getType());
        // Initial intents come in a fixed order, photo capture first and video second, and each
        // carries an output location.
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) initial[0]).getAction());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, ((Intent) initial[1]).getAction());
        assertTrue(((Intent) initial[0]).hasExtra(MediaStore.EXTRA_OUTPUT));
        // A result carrying a data URI returns exactly that one URI to the page.
        sa.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("content://docs/7"), picked[0][0]);
        assertEquals(1, picked[0].length);
        // A cancel answers the page with no files; a camera shot (no data back) hands over the photo.
        chrome.onShowFileChooser(m.webView, callback, accepting("image/*"));
        // A cancel passes null to the callback.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
        chrome.onShowFileChooser(m.webView, callback, accepting("image/*"));
        // A successful result with no data is taken as a camera shot, so the prepared
        // pendingFilePath, a .jpg, is returned.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(m.pendingFilePath, picked[0][0].toString());
        assertTrue(m.pendingFilePath.endsWith(".jpg"));
        // With both cameras offered, the one that wrote its file is handed over.
        for (int camera = 0; camera < 2; camera++) {
            chrome.onShowFileChooser(m.webView, callback, accepting("image/*, video/*"));
            Intent both = sa.getNextStartedActivityForResult().intent;
            Intent shot = (Intent) both.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[camera];
            // Writing one byte into the chosen capture's output file makes it the one that
            // produced a file: index 0 is the photo (.jpg), index 1 the video (.3gp).
            Files.write(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{1});
            sa.receiveResult(both, Activity.RESULT_OK, null);
            assertTrue(picked[0][0].toString().endsWith(camera == 0 ? ".jpg" : ".3gp"));
        }

        // A download is queued with DownloadManager.
        w.getDownloadListener().onDownloadStart("http://127.0.0.1:8090/r/report.pdf", "UA",
                "attachment; filename=report.pdf", "application/pdf", 10);
        // Exactly one request is queued, titled with the Content-Disposition filename and keeping
        // the given MIME type.
        ShadowDownloadManager dm = shadowOf((DownloadManager) m.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(0));
        assertEquals("http://127.0.0.1:8090/r/report.pdf", req.getUri().toString());
        assertEquals("report.pdf", req.getTitle().toString());
        assertEquals("application/pdf", req.getMimeType().toString());

        // Geolocation is granted to the app's server only, a custom view is shown and hidden.
        boolean[] granted = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:8090/", (o, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
        // granted[0] was true before this call, so the false proves the callback ran and refused
        // the other origin.
        chrome.onGeolocationPermissionsShowPrompt("http://o/", (o, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);
        View video = new View(m);
        // The second slot records that hiding the view invokes the custom view callback.
        chrome.onShowCustomView(video, () -> granted[1] = true);
        assertEquals(View.VISIBLE, m.customViewContainer.getVisibility());
        assertEquals(video, m.customViewContainer.getChildAt(0));
        assertEquals(View.GONE, m.webView.getVisibility());
        // Hiding removes the view from the container and shows the WebView again.
        chrome.onHideCustomView();
        assertEquals(View.GONE, m.customViewContainer.getVisibility());
        assertEquals(0, m.customViewContainer.getChildCount());
        assertEquals(View.VISIBLE, m.webView.getVisibility());
        assertTrue(granted[1]);
    }

    @Test
    public void aZipThatFailsToExtractLeavesTheFilesMarkedForDownloadAgain() throws Exception {
        MainActivity m = offlineMain();
        // Random(1) gives fixed, hard-to-compress bytes, so the compressed entry stays longer than
        // 1000 bytes and the cut lands inside it.
        byte[] content = new byte[4096];
        new Random(1).nextBytes(content);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zipped)) {
            out.putNextEntry(new ZipEntry("settings.js"));
            out.write(content);
        }
        File zip = new File(m.getCacheDir(), "settings.zip");
        Files.write(zip.toPath(), Arrays.copyOf(zipped.toByteArray(), 1000)); // cut off inside the entry
        // The flag starts false, so the check shows that a failed extraction does not set it.
        PrefsHelper.putBoolean("isfileDownloaded", false);
        new ZipExtractTask(zip, new File(m.getCacheDir(), "settings"), m).execute();
        // The zip is deleted even when extraction fails, which is what the wait relies on.
        idleUntil(() -> !zip.exists());
        // Failure leaves isfileDownloaded false and the activity's downloadIndex at -1, so the
        // files are downloaded again later.
        assertFalse(PrefsHelper.getBoolean("isfileDownloaded"));
        assertEquals(-1, m.downloadIndex);
    }

    @Test
    public void aServerThatRefusesTheVersionCheckIsAskedOnceMoreThenTheFailureShows() throws Exception {
        // Binds an ephemeral loopback port and answers every path with 401, counting each call.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger asked = new AtomicInteger();
        refusing.createContext("/", ex -> {
            asked.incrementAndGet();
            // The declared length of 2 matches the two-byte body written next.
            ex.sendResponseHeaders(401, 2);
            ex.getResponseBody().write("no".getBytes());
            ex.close();
        });
        refusing.start();
        try {
            PrefsHelper.putString("ServerUrl", "http://127.0.0.1:" + refusing.getAddress().getPort());
            MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waiting for the failure toast first means every retry has already happened when the
            // count is read.
            idleUntil(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
            // The version check is sent twice in all: the first request and one retry.
            assertEquals(2, asked.get());
            // Every manager sends through the one queue, so no dispatcher threads pile up.
            assertSame(new NetworkManager(m, m, false).requestQueue, new NetworkManager(m, m, false).requestQueue);
        } finally {
            // Stops the server even when an assertion fails, so the port does not outlive the
            // test.
            refusing.stop(0);
        }
    }

    /**
     * Minimal FileChooserParams for onShowFileChooser: open mode, a single accept-type string, no
     * capture, and null for the rest. Because createIntent is null, the chooser the tests inspect
     * is built by the activity itself.
     */
    static WebChromeClient.FileChooserParams accepting(String types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{types}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
