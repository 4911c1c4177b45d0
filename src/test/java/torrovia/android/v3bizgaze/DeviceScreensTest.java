/*
 * Exercises the QR scanner, video player and print preview activities under Robolectric, using its
 * camera and video shadows plus a print shadow registered through @Config. The scanner tests set
 * permissions through the shadow application and read the scanner view's private camera fields
 * with ReflectionHelpers. They then push a generated preview frame through the scanner to drive a
 * real decode. The video tests launch the player through startVideo, which fires the shadow's
 * prepared listener by hand, and read the stored watch time back through analyticsRows. The print
 * tests set AppUtils.pendingPrintHtml before setup, and the activity loads it then; they read the
 * job name that RecordingPrintManager captured.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.database2.LocalDatabaseHelper;
import app.prefs.AppUtils;
import app.webbridge.IframeCloseBridge;
import me.dm7.barcodescanner.core.CameraWrapper;
import torrovia.android.v3bizgaze.Activities.PrintPreviewFromHtmlActivity;
import torrovia.android.v3bizgaze.Activities.QrCodeScannerActivity;
import torrovia.android.v3bizgaze.Activities.VideoPlayerActivity;

/** QR scanner, video player and print preview, with Robolectric's camera and video shadows. */
@Config(shadows = DeviceScreensTest.RecordingPrintManager.class)
public class DeviceScreensTest extends AppTestBase {

    /** Robolectric has no print-system shadow: this one records the job the app hands over. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static because Robolectric creates shadow instances itself, so a test cannot reach the
         * instance. The print test resets it to null first so a leftover name cannot satisfy the
         * check.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = name;
            // Only the name passed in is asserted, so no PrintJob is returned.
            return null;
        }
    }

    /**
     * Both extras are echoed back in the scan result intent, which the decode test checks.
     */
    static Intent scanIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), QrCodeScannerActivity.class)
                .putExtra("CallBackUrl", "Page.onScan").putExtra("UniqueId", "u1");
    }

    @Test
    public void qrScannerAsksMissingPermissionsAndCloseFinishes() {
        // Grants every brand permission except CAMERA, so the scanner's request must list exactly
        // that one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.stream(AppUtils.getBrandPermissions())
                .filter(p -> !p.equals(Manifest.permission.CAMERA)).toArray(String[]::new));
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class, scanIntent()).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
        // Without the camera permission the scanner view never starts its camera handler thread.
        assertEquals(null, ReflectionHelpers.getField(scanner.scannerView, "mCameraHandlerThread"));
        scanner.closeButton.performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void qrFrameFromCameraIsDecodedAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppUtils.getBrandPermissions());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric reports no cameras until one is registered. A back-facing camera at index 0
        // gives the scanner one to open.
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<QrCodeScannerActivity> controller = Robolectric.buildActivity(QrCodeScannerActivity.class, scanIntent()).setup();
        QrCodeScannerActivity scanner = controller.get();
        // The camera is opened off the test thread, so the test idles until the wrapper field is
        // set instead of reading it straight after setup.
        idleUntil(() -> ReflectionHelpers.getField(scanner.scannerView, "mCameraWrapper") != null);
        Camera held = ((CameraWrapper) ReflectionHelpers.getField(scanner.scannerView, "mCameraWrapper")).mCamera;
        // Leaving the screen releases the camera; coming back opens it again.
        controller.pause();
        assertTrue(shadowOf(held).isReleased());
        controller.resume();
        idleUntil(() -> ReflectionHelpers.getField(scanner.scannerView, "mCameraWrapper") != null);
        // The wrapper is read again after resume, and this newly opened camera must not be
        // released.
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(scanner.scannerView, "mCameraWrapper")).mCamera;
        assertFalse(shadowOf(camera).isReleased());

        // NV21 frame of the preview size: white luminance plane, a QR code in the scanner's frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Converts the on-screen framing rectangle into preview coordinates, so the code is drawn
        // where the scanner crops the frame.
        Rect area = scanner.scannerView.getFramingRectInPreview(size.width, size.height);
        // Uses a square side that fits the framing area in both dimensions.
        int side = Math.min(area.width(), area.height());
        BitMatrix qr = new QRCodeWriter().encode("INV-42", BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame holds width×height luminance bytes followed by half as many chroma bytes.
        // For example, 640×480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 makes the whole luminance plane white. The QR modules are then drawn as black on
        // top.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) {
                    // This is a row-major luminance index. Row y+top is multiplied by the frame
                    // width, and column x+left is added, which places each module inside the
                    // framing area.
                    frame[(y + area.top) * size.width + x + area.left] = 0;
                }
            }
        }
        // Delivers the frame through the preview callback directly. The decode completes
        // asynchronously, hence the wait for finishing.
        scanner.scannerView.onPreviewFrame(frame, camera);
        idleUntil(scanner::isFinishing);
        // The scanner's result code for a successful scan, returned with the decoded text and both
        // echoed extras.
        assertEquals(105, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("INV-42", result.getStringExtra("QRResult"));
        assertEquals("u1", result.getStringExtra("UniqueId"));
        assertEquals("Page.onScan", result.getStringExtra("CallBackUrl"));

        // Full teardown must release the camera that was opened on resume.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    static VideoPlayerActivity startVideo(int durationMs, Bundle saved) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoUrl", "http://127.0.0.1/v.mp4");
        // create(saved) passes the bundle as saved instance state, which is how play_time reaches
        // the player.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create(saved).start().resume().visible().get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals("http://127.0.0.1/v.mp4", video.getVideoURIString());
        // The shadow never prepares on its own, so the duration is set first and the prepared
        // callback is fired by hand.
        video.setDuration(durationMs);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        return player;
    }

    /** The stored table_video_analytics rows as "url total watched;". */
    static String analyticsRows() {
        // Constructing the helper opens the static database handle that the query reads. The
        // instance itself is dropped.
        new LocalDatabaseHelper(RuntimeEnvironment.getApplication());
        StringBuilder rows = new StringBuilder();
        try (Cursor c = LocalDatabaseHelper.database.rawQuery(
                "SELECT vid_url, vid_duration, vid_watchedtime FROM table_video_analytics", null)) {
            while (c.moveToNext()) {
                // Columns are read as strings, so the stored hh:mm:ss values appear exactly as
                // written.
                rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void videoPlaysFromSavedPositionAndCloseStoresWatchTime() {
        Bundle saved = new Bundle();
        saved.putInt("play_time", 65_000);
        // 3,725,000 ms is 3600 + 120 + 5 seconds, which the row shows as 01:02:05.
        VideoPlayerActivity player = startVideo(3_725_000, saved);
        assertEquals(65_000, player.videoView.getCurrentPosition());

        player.closeButton.performClick();
        assertTrue(player.isFinishing());
        // The watched time is the restored 65,000 ms, shown as 00:01:05. The shadow's position
        // never advances, so nothing is added.
        assertEquals("http://127.0.0.1/v.mp4 01:02:05 00:01:05;", analyticsRows());
    }

    @Test
    public void videoUnderASecondStoresNoRowWhenEndedOrLeft() {
        VideoPlayerActivity ended = startVideo(600, null);
        // With no saved state the position is 1 ms rather than 0.
        assertEquals(1, ended.videoView.getCurrentPosition());
        shadowOf(ended.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(ended.isFinishing());

        VideoPlayerActivity left = startVideo(900, null);
        left.onBackPressed();
        assertTrue(left.isFinishing());
        // Neither the 600 ms video that completed nor the 900 ms video left with back stored
        // anything: runs under one second produce no analytics row.
        assertEquals("", analyticsRows());
    }

    @Test
    public void printPreviewLoadsPendingHtmlAndPrintsWhenLoaded() {
        AppUtils.pendingPrintHtml = "<h1>Invoice 42</h1>";
        PrintPreviewFromHtmlActivity preview = Robolectric.buildActivity(PrintPreviewFromHtmlActivity.class).setup().get();
        assertEquals("<h1>Invoice 42</h1>", shadowOf(preview.webView).getLastLoadDataWithBaseURL().data);

        // The page gets neither location nor camera.
        WebChromeClient chrome = shadowOf(preview.webView).getWebChromeClient();
        // answer[0] starts true, so only an explicit refusal from the geolocation callback turns
        // it false. answer[1] starts false, so only deny() sets it.
        boolean[] answer = {true, false};
        chrome.onGeolocationPermissionsShowPrompt("null", (o, allow, retain) -> answer[0] = allow);
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = true; }
            public void deny() { answer[1] = true; }
        });
        assertFalse(answer[0]);
        // grant() would have set answer[0] true, so this pair shows the camera request was denied
        // and not granted.
        assertTrue(answer[1]);

        RecordingPrintManager.jobName = null;
        // Printing is triggered on page load, so firing onPageFinished by hand performs the
        // hand-off to PrintManager.
        shadowOf(preview.webView).getWebViewClient().onPageFinished(preview.webView, "about:blank");
        assertTrue(RecordingPrintManager.jobName.startsWith(preview.getString(com.torrovia.ExxonMobil.R.string.app_name)));
        // The pending HTML is emptied once it has been printed.
        assertEquals("", AppUtils.pendingPrintHtml);
    }

    @Test
    public void printPreviewBackGoesBackOrFinishesAndIframeCloseFinishes() {
        PrintPreviewFromHtmlActivity preview = Robolectric.buildActivity(PrintPreviewFromHtmlActivity.class).setup().get();
        shadowOf(preview.webView).setCanGoBack(true);
        preview.onBackPressed();
        // With history available, back navigates the WebView once and keeps the activity open.
        assertEquals(1, shadowOf(preview.webView).getGoBackInvocations());
        assertFalse(preview.isFinishing());
        shadowOf(preview.webView).setCanGoBack(false);
        preview.onBackPressed();
        assertTrue(preview.isFinishing());

        PrintPreviewFromHtmlActivity other = Robolectric.buildActivity(PrintPreviewFromHtmlActivity.class).setup().get();
        ((IframeCloseBridge) shadowOf(other.webView).getJavascriptInterface("Unibase_IFrame")).close();
        assertTrue(other.isFinishing());
    }
}
