/*
 * The object that page script calls into. Each method either reads or writes settings directly or
 * forwards to MainActivity, which starts screens, launches result launchers or sends requests.
 * Most methods use main, which the one-argument constructor leaves null for any activity other
 * than MainActivity. Such screens can therefore use only the settings-backed methods.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import callbacks.ActivityCallback;

import app.download.FileDownloadTask;
import app.download.NetworkManager;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;

import torrovia.android.v3bizgaze.Activities.LoadIframesActivity;
import torrovia.android.v3bizgaze.Activities.MainActivity;
import torrovia.android.v3bizgaze.Activities.OpenUrlActivity;
import torrovia.android.v3bizgaze.Activities.PrintPreviewFromHtmlActivity;
import torrovia.android.v3bizgaze.Activities.QrCodeScannerActivity;
import torrovia.android.v3bizgaze.Activities.VideoPlayerActivity;
import torrovia.android.v3bizgaze.Utils.BridgeCommand;

import java.util.HashMap;

/**
 * The page's "_Unibase" object: each call is handed on to MainActivity or the screen that does
 * the work. The one-argument form serves screens that only ask about the saved login.
 */
public class WebAppBridge {
    public final Activity activity;
    public final MainActivity main;
    /**
     * This is passed on to FileDownloadTask; it is null when the bridge was built with the
     * one-argument constructor.
     */
    public final ActivityCallback callback;

    public WebAppBridge(Activity activity) {
        this.activity = activity;
        // Methods that use main need a MainActivity host; for any other activity, main is null.
        this.main = activity instanceof MainActivity ? (MainActivity) activity : null;
        this.callback = null;
    }

    public WebAppBridge(MainActivity activity, ActivityCallback callback) {
        this.activity = activity;
        this.main = activity;
        this.callback = callback;
    }

    /** A login was saved by the page and not cleared since. */
    @JavascriptInterface
    public boolean hasCredentials() {
        // Both fields must be non-empty. clearLogin empties both, so after it this returns false.
        return !PrefsHelper.getString("Login_UserName").equals("")
                && !PrefsHelper.getString("Login_Password").equals("");
    }

    @JavascriptInterface
    public void saveLogin(String userName, String password) {
        // String.valueOf turns a null from script into the text "null", so encryptString never
        // receives null.
        PrefsHelper.putString("Login_UserName", AppUtils.encryptString(String.valueOf(userName), "password"));
        PrefsHelper.putString("Login_Password", AppUtils.encryptString(String.valueOf(password), "password"));
    }

    @JavascriptInterface
    public void clearLogin() {
        PrefsHelper.putString("Login_UserName", "");
        PrefsHelper.putString("Login_Password", "");
    }

    /** Logs the page in again with the saved login. */
    @JavascriptInterface
    public void autoLogin() {
        if (hasCredentials()) {
            // The stored strings are passed exactly as read; nothing here decrypts them.
            main.validateLogin(PrefsHelper.getString("Login_UserName"), PrefsHelper.getString("Login_Password"));
        }
    }

    @JavascriptInterface
    public void scanQrCode(String callbackUrl, String uniqueId) {
        Intent intent = new Intent(main, QrCodeScannerActivity.class);
        intent.putExtra("CallBackUrl", callbackUrl);
        intent.putExtra("UniqueId", uniqueId);
        // The scan result comes back through qrScanLauncher, which is registered on MainActivity.
        main.qrScanLauncher.launch(intent);
    }

    @JavascriptInterface
    public void startSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks for free-form recognition; the recognised text returns through MainActivity's
        // speechLauncher.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        main.speechLauncher.launch(intent);
    }

    @JavascriptInterface
    public void speak(String text) {
        main.playOrSpeak(text);
    }

    @JavascriptInterface
    public void playVideo(String url) {
        main.startActivity(new Intent(main, VideoPlayerActivity.class).putExtra("videoUrl", url));
    }

    @JavascriptInterface
    public void printHtml(String html) {
        // Only the static field carries the HTML; no extra is put on the intent, and a second call
        // replaces the first value.
        AppUtils.pendingPrintHtml = html;
        main.startActivity(new Intent(main, PrintPreviewFromHtmlActivity.class));
    }

    @JavascriptInterface
    public void openUrl(String url) {
        main.startActivity(new Intent(main, OpenUrlActivity.class).putExtra("url", url));
    }

    @JavascriptInterface
    public void loadIframes(String url) {
        main.startActivity(new Intent(main, LoadIframesActivity.class).putExtra("url", url));
    }

    @JavascriptInterface
    public void saveUserDevice(String authToken) {
        main.saveUserDevice(authToken);
    }

    /** The answer reaches MainActivity.onJsonResponse as BridgeCommand.userGPSStatus. */
    @JavascriptInterface
    public void getUserGpsStatus(String authToken) {
        HashMap<String, String> headers = new HashMap<>();
        // The token comes from the page and is sent as a Basic credential.
        headers.put("Authorization", "Basic " + authToken);
        // 1 is GET in BrandConfig.name's numbering, so the body is null.
        new NetworkManager(main, main.responseHandler, false).sendJsonRequest(1,
                PrefsHelper.getString("ServerUrl") + "/apis/v4/unibase/platform/gps/getusergpsstatus",
                BridgeCommand.userGPSStatus, null, headers);
    }

    @JavascriptInterface
    public void updateDeviceStatus(int mobileDeviceTypeId, boolean status) {
        main.updateDeviceStatus(mobileDeviceTypeId, status);
    }

    /** The answer goes to the page's allowMobilePermission with this id. */
    @JavascriptInterface
    public void askMobilePermission(int permissionId, String permission) {
        // Both fields are set before the request, so the permission result can be matched to this
        // id. 101 is the request code that the result arrives with.
        main.mobilePermissionId = permissionId;
        main.permissionPromptPending = true;
        ActivityCompat.requestPermissions(main, new String[]{permission}, 101);
    }

    /** Fetches a file of the web app again; the page hears of it through its FileCacheHelper. */
    @JavascriptInterface
    public void cacheFile(String path, int resourceIndex) {
        // With startup false and replace true, any existing copy is fetched again. Success calls
        // executeFileCacheCallback with resourceIndex, and failure is not reported.
        new FileDownloadTask(main, path, resourceIndex, false, true, callback);
    }

    @JavascriptInterface
    public void retryLoad() {
        main.retryLoad();
    }

    @JavascriptInterface
    public String getReminderParameters() {
        // Returns "" when the key is unset, never null.
        return PrefsHelper.getString("ReminderParameters");
    }

    @JavascriptInterface
    public String getPendingMessage() {
        // Returns the static field as it stands; nothing here clears it after reading.
        return AppUtils.pendingMessage;
    }
}
