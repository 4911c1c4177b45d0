/*
 * Loads HTML into a WebView and hands the rendered page to the Android print framework. onCreate
 * relaxes the StrictMode thread policy, requests any brand permissions not yet granted and
 * configures the WebView. configureWebView then runs PrintPreviewLoadHtmlTask on the UI thread.
 * When a page finishes loading, PrintWebViewClient clears AppUtils.pendingPrintHtml and, on
 * Lollipop and later, starts a print job kept in printJob. onResume inspects that job when the
 * user comes back from the print dialog and closes the screen once it is completed, cancelled or
 * failed.
 */
package torrovia.android.v3bizgaze.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torrovia.ExxonMobil.R;

import app.prefs.AppUtils;
import app.webbridge.IframeCloseBridge;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import melmemex.PrintPreviewLoadHtmlTask;

public class PrintPreviewFromHtmlActivity extends AppCompatActivity {
    /**
     * Null until onPageFinished starts printing; onResume reads it on each return to this screen.
     */
    public PrintJob printJob;
    public WebView webView;
    @Override
    public void finish() {
        // From API 21, finishAndRemoveTask also drops the task from the recents list; older
        // versions fall back to a plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (printJob != null) {
            // Started, blocked and queued jobs keep the screen open, and the job is checked again
            // on the next resume.
            if (printJob.isCompleted()) {
                // Completed
                finish();
            } else if (printJob.isStarted()) {
                // Started
            } else if (printJob.isBlocked()) {
                // Blocked
            } else if (printJob.isCancelled()) {
                // Cancelled
                finish();
            } else if (printJob.isFailed()) {
                // Failed
                finish();
            } else if (printJob.isQueued()) {
                // Queued
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_printpreview);
            // permitAll switches off StrictMode thread checks, so disk or network work on the main
            // thread is no longer flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            List<String> permissionRequested = new ArrayList<String>();
            // Collects only the brand permissions not yet granted and requests them together under
            // code 101; when all are granted, no dialog appears. onRequestPermissionsResult only
            // forwards to the superclass.
            for (String permission : AppUtils.getBrandPermissions()) {
                if (ContextCompat.checkSelfPermission(PrintPreviewFromHtmlActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequested.add(permission);
                }
            }
            if (!permissionRequested.isEmpty()) {
                ActivityCompat.requestPermissions(PrintPreviewFromHtmlActivity.this, permissionRequested.toArray(new String[permissionRequested.size()]), 101);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            webView = (WebView) findViewById(R.id.Id_MainWebiview);
            configureWebView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean callFinish = false;
        switch (item.getItemId()) {
            // The Up arrow in the action bar closes the screen through the overridden finish.
            case android.R.id.home:
                callFinish = true;
                break;
        }
        if (callFinish) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView() {
        try {
            WebSettings webSettings = webView.getSettings();
            // JavaScript, DOM storage, file and content access, zoom without on-screen controls
            // and wide viewport are all enabled for the loaded HTML.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            WebView.setWebContentsDebuggingEnabled(false);
            // Exposes an IframeCloseBridge instance to page JavaScript under the name
            // Unibase_IFrame.
            webView.addJavascriptInterface(new IframeCloseBridge(PrintPreviewFromHtmlActivity.this), "Unibase_IFrame");
            webView.setWebViewClient(new PrintWebViewClient());
            // An anonymous subclass of CustomWebChromeClient adds denial of page permission
            // requests on top of its alert and geolocation handling.
            webView.setWebChromeClient(new CustomWebChromeClient() {
                // The printed page gets no camera or microphone
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        request.deny();
                }
            });
            // Set after setAllowFileAccess(true): pages loaded from file URLs may still load, but
            // their scripts cannot read other file URLs or content from any origin.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            try {
                // configureWebView runs from onCreate on the UI thread, and there runOnUiThread
                // executes the task immediately instead of queuing it.
                runOnUiThread(new PrintPreviewLoadHtmlTask(PrintPreviewFromHtmlActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if(Build.VERSION.SDK_INT >= 21){
                super.onActivityResult(requestCode, resultCode, intent);
                return;

            }
            if (Build.VERSION.SDK_INT <= 19) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        BackPressHandler.handle();
        // Back first steps through WebView history; with none left, it clears history and cache,
        // including disk files, then closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (webView != null) {
                webView.clearHistory();
                webView.clearCache(true);
            }
            finish();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Confirming at once makes a JavaScript alert() return without showing a dialog;
            // returning true tells the WebView the alert was handled.
            result.confirm();
            return true;
        }
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Geolocation is refused for every origin, and the false retain flag means the refusal
            // is not remembered, so each request is answered the same way again.
            callback.invoke(origin, false, false);
        }
    }

    public class PrintWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads inside this same WebView; returning true skips the WebView's
            // default handling for that URL.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The pending HTML is cleared whenever any page finishes, including later navigations
            // inside the preview.
            AppUtils.pendingPrintHtml ="";
            if (webView != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Get a PrintManager instance
                    PrintManager printManager = (PrintManager) PrintPreviewFromHtmlActivity.this.getSystemService(Context.PRINT_SERVICE);
                    // The job name joins the app name, " webpage" and the current URL with no
                    // separator between the last two.
                    String jobName = getString(R.string.app_name) + " webpage" + webView.getUrl();
                    // Get a print adapter instance
                    android.print.PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

                    // Create a print job with name and adapter instance and save it for later status checking
                    printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
                } else
                    Toast.makeText(PrintPreviewFromHtmlActivity.this, "Not available for device below Android LOLLIPOP", Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(PrintPreviewFromHtmlActivity.this, "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
        }
    }


}
