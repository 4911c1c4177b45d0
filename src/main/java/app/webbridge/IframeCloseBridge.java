/*
 * Exposes close to page script. JavaScript-interface calls arrive off the UI thread, so finish is
 * posted to the UI thread with runOnUiThread.
 */
package app.webbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Lets the page in a secondary WebView close its activity.
 */
public class IframeCloseBridge {
    public final Activity activity;

    public IframeCloseBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
