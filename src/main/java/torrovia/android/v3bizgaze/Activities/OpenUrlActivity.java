/*
 * Builds a WebView with JavaScript and DOM storage enabled as the whole screen. It then loads the
 * url extra through the Runnable that loadTask returns, which subclasses override. Back steps
 * through the page history before leaving.
 */
package torrovia.android.v3bizgaze.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import melmemex.OpenUrlTask;

/**
 * Shows the page at the "url" extra in a WebView of its own.
 */
public class OpenUrlActivity extends AppCompatActivity {
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // With no url extra, the screen stays blank.
        if (url != null) {
            runOnUiThread(loadTask(url));
        }
    }

    public Runnable loadTask(String url) {
        return new OpenUrlTask(this, url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
