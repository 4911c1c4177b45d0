/*
 * Runnable that loads the URL given at construction into the activity's web view whenever it is
 * run.
 */
package melmemex;

import torrovia.android.v3bizgaze.Activities.OpenUrlActivity;

public class OpenUrlTask implements Runnable {

    public final OpenUrlActivity activity;
    public final String url;

    public OpenUrlTask(OpenUrlActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(url);
    }
}
