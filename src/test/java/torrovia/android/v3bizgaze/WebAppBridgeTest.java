package torrovia.android.v3bizgaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import app.prefs.AppUtils;
import app.prefs.PrefsHelper;
import app.webbridge.WebAppBridge;
import torrovia.android.v3bizgaze.Activities.LoadIframesActivity;
import torrovia.android.v3bizgaze.Activities.MainActivity;
import torrovia.android.v3bizgaze.Activities.OpenUrlActivity;
import torrovia.android.v3bizgaze.Activities.PrintPreviewFromHtmlActivity;
import torrovia.android.v3bizgaze.Activities.QrCodeScannerActivity;
import torrovia.android.v3bizgaze.Activities.VideoPlayerActivity;

/** Each "_Unibase" call the page makes, on a MainActivity that has loaded the web app. */
public class WebAppBridgeTest extends MainTestBase {
    MainActivity main;
    WebAppBridge bridge;

    @Before
    public void openMain() throws Exception {
        // Set before MainActivity starts so that every device id the app reads is "dev-1", as the
        // registration and status checks expect.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        main = startMain(null).get();
        // The same instance the page reaches through JavaScript, so calling it here runs the real
        // bridge code.
        bridge = (WebAppBridge) shadowOf(main.webView).getJavascriptInterface("_Unibase");
    }

    /**
     * Idles the main looper so that work queued by the call has run, then returns the last script
     * evaluated, which may be null if none was.
     */
    String script() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.webView).getLastEvaluatedJavascript();
    }

    /**
     * Asserts the class of the last started screen and returns its intent for further checks; each
     * call takes one started intent off the queue.
     */
    Intent next(Class<?> screen) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void scanQrCodeResultReachesPageCallback() {
        bridge.scanQrCode("Page.onScan", "u1");
        Intent scan = next(QrCodeScannerActivity.class);
        // The callback name and id travel to the scanner as extras and come back with the result,
        // which is how the answer finds its page callback.
        assertEquals("Page.onScan", scan.getStringExtra("CallBackUrl"));
        assertEquals("u1", scan.getStringExtra("UniqueId"));
        // The scanned code arrives in QRResult, delivered with result code 105.
        shadowOf(main).receiveResult(scan, 105, new Intent().putExtra("QRResult", "ABC")
                .putExtra("UniqueId", "u1").putExtra("CallBackUrl", "Page.onScan"));
        // The call is written as callback("code","id"); with both values as quoted strings.
        assertEquals("Page.onScan(\"ABC\",\"u1\");", script());
        // Quotes and backslashes in the code reach the page as a JavaScript string, not as script.
        shadowOf(main).receiveResult(scan, 105, new Intent().putExtra("QRResult", "a\"); x(\"\\")
                .putExtra("UniqueId", "u1").putExtra("CallBackUrl", "Page.onScan"));
        // Worked example: a"); x("\ arrives as "a\"); x(\"\\", with each quote escaped and the
        // backslash doubled, so the page receives a single string argument.
        assertEquals("Page.onScan(\"a\\\"); x(\\\"\\\\\",\"u1\");", script());
    }

    @Test
    public void speechInputShowsFirstResultAndSpeakPlaysOrSpeaks() {
        bridge.startSpeechInput();
        Intent speech = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello", "yellow"))));
        // Of the recognizer's results only the first, "hello", is shown.
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        ShadowTextToSpeech tts = shadowOf(main.textToSpeech);
        bridge.speak("Order saved");
        // Ordinary text goes to text-to-speech.
        assertEquals("Order saved", tts.getLastSpokenText());
        // Cleared so that the last check can show "Coupon Applied" is not spoken.
        tts.clearLastSpokenText();
        Uri beep = Uri.parse("android.resource://" + main.getPackageName() + "/raw/coupon_beep");
        // ShadowMediaPlayer rejects a data source it has no media info for, so the beep resource
        // is registered first with a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, beep), new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Keeps the player the app creates so its state and source can be checked.
        ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
        bridge.speak("Coupon Applied");
        // Idling lets a queued prepare and start run before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // "Coupon Applied" plays the beep resource instead of being spoken.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        assertEquals(DataSource.toDataSource(main, beep), shadowOf(player[0]).getDataSource());
        assertEquals(null, tts.getLastSpokenText());
    }

    @Test
    public void screensStartWithTheirArgumentsAndLoadTheUrl() {
        bridge.playVideo("http://127.0.0.1/v.mp4");
        assertEquals("http://127.0.0.1/v.mp4", next(VideoPlayerActivity.class).getStringExtra("videoUrl"));
        bridge.printHtml("<p>bill</p>");
        next(PrintPreviewFromHtmlActivity.class);
        // The HTML is expected in AppUtils.pendingPrintHtml; the intent is checked only for its
        // screen.
        assertEquals("<p>bill</p>", AppUtils.pendingPrintHtml);

        bridge.openUrl(server.url() + "/index.html");
        // Each screen is built from the intent the bridge started, so the check also covers that
        // the URL travels in that intent and gets loaded.
        OpenUrlActivity open = Robolectric.buildActivity(OpenUrlActivity.class, next(OpenUrlActivity.class)).setup().get();
        assertEquals(server.url() + "/index.html", shadowOf(open.webView).getLastLoadedUrl());
        bridge.loadIframes(server.url() + "/libs/libs.js");
        LoadIframesActivity frames = Robolectric.buildActivity(LoadIframesActivity.class, next(LoadIframesActivity.class)).setup().get();
        assertEquals(server.url() + "/libs/libs.js", shadowOf(frames.webView).getLastLoadedUrl());
    }

    @Test
    public void savedLoginLogsInAgainUntilCleared() {
        // An empty password is not kept as credentials, so autoLogin then evaluates no validate
        // call.
        bridge.saveLogin("ann", "");
        assertFalse(bridge.hasCredentials());
        bridge.autoLogin();
        // String.valueOf is used because script() may return null when nothing has been evaluated.
        assertFalse(String.valueOf(script()).contains("validate"));

        bridge.saveLogin("ann", "it's");
        // Each value gets its own IV: the same password saved twice is stored differently.
        String stored = PrefsHelper.getString("Login_Password");
        // The stored value decrypts with the key "password" back to the saved text.
        assertEquals("it's", AppUtils.decryptString(stored, "password"));
        assertNotEquals(stored, AppUtils.encryptString("it's", "password"));
        assertTrue(bridge.hasCredentials());
        bridge.autoLogin();
        // The saved name and password are passed to validate as double-quoted strings, so the
        // apostrophe appears unchanged.
        assertEquals("Unibase.Themes.Providers.Login.Instance().validate(\"ann\",\"it's\",true);", script());
        bridge.clearLogin();
        assertFalse(bridge.hasCredentials());

        // Reminder parameters and the pending message come back exactly as stored.
        PrefsHelper.putString("ReminderParameters", "{\"due\":1}");
        AppUtils.pendingMessage = "open order 5";
        assertEquals("{\"due\":1}", bridge.getReminderParameters());
        assertEquals("open order 5", bridge.getPendingMessage());
    }

    @Test
    public void deviceAndGpsStatusCallsReachTheServer() throws Exception {
        // The value saved as DeviceToken is sent as the Token field, and the argument to
        // saveUserDevice becomes the Basic authorization.
        PrefsHelper.putString("DeviceToken", "fcm-1");
        bridge.saveUserDevice("tok");
        // Waits until the server has recorded the registration before reading it.
        idleUntil(() -> !server.devices.isEmpty());
        JsonObject device = server.devices.get(0);
        assertEquals("dev-1", device.get("DeviceUniqueId").getAsString());
        assertEquals("fcm-1", device.get("Token").getAsString());
        assertEquals("Basic tok", server.deviceAuthorizations.get("dev-1"));

        bridge.getUserGpsStatus("tok");
        // The GPS-status answer is expected to set UserId to 7 in prefs, which ends the wait.
        idleUntil(() -> PrefsHelper.getString("UserId").equals("7"));
        assertTrue(server.requests.contains("GET /apis/v4/unibase/platform/gps/getusergpsstatus"));

        bridge.updateDeviceStatus(3, true);
        // The device id goes in single quotes, followed by the status and the flag as given.
        assertEquals("Unibase.Platform.Helpers.MobileHelper.Instance().updateUserDeviceStatus('dev-1',3,true);", script());
    }

    @Test
    public void mobilePermissionAnswerGoesToPage() {
        String camera = Manifest.permission.CAMERA;
        bridge.askMobilePermission(9, camera);
        // The system request uses code 101, not the page's id 9; the page id is kept to answer the
        // page.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(101, new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant answers the page's id with true, and a denial below answers with false.
        assertEquals("Unibase.Platform.Helpers.MobileHelper.allowMobilePermission(9,true);", script());

        bridge.askMobilePermission(4, camera);
        main.onRequestPermissionsResult(101, new String[]{camera}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Unibase.Platform.Helpers.MobileHelper.allowMobilePermission(4,false);", script());
        // A later answer the page did not ask for (e.g. the start-up permissions) is not passed on.
        main.onRequestPermissionsResult(101, new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Unibase.Platform.Helpers.MobileHelper.allowMobilePermission(4,false);", script());
    }

    @Test
    public void cacheFileRefetchesAndTellsPageAndRetryLoadReloads() throws Exception {
        // Only requests made after this point are searched, so earlier loads of the same file
        // don't count.
        int before = server.requests.size();
        bridge.cacheFile("index.core.min.js", 2);
        idleUntil(() -> String.valueOf(shadowOf(main.webView).getLastEvaluatedJavascript()).contains("executeCallback"));
        // The index passed as 2 comes back to the page as the string "2".
        assertEquals("Unibase.Platform.Helpers.FileCacheHelper.Instance().executeCallback(\"2\");", script());
        assertTrue(server.requests.subList(before, server.requests.size()).contains("GET /index.core.min.js"));

        // Loading a blank page first means the wait can end only after retryLoad has loaded
        // index.html again.
        main.webView.loadUrl("about:blank");
        bridge.retryLoad();
        idleUntil(() -> shadowOf(main.webView).getLastLoadedUrl().endsWith("index.html"));
    }
}
