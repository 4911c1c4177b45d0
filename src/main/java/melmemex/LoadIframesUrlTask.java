/*
 * Runnable that loads the URL, fixed at construction, into the activity's web view each time it
 * runs, on the UI thread.
 */
package melmemex;

import torrovia.android.v3bizgaze.Activities.LoadIframesActivity;

public class LoadIframesUrlTask implements Runnable {

    public final LoadIframesActivity activity;
    public final String url;

    public LoadIframesUrlTask(LoadIframesActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(url);
    }
}
