/*
 * Keeps OpenUrlActivity's WebView setup and back handling, and swaps only the task that loads the
 * url.
 */
package torrovia.android.v3bizgaze.Activities;

import melmemex.LoadIframesUrlTask;

/**
 * Shows a page of iframes at the "url" extra, like OpenUrlActivity.
 */
public class LoadIframesActivity extends OpenUrlActivity {
    @Override
    public Runnable loadTask(String url) {
        return new LoadIframesUrlTask(this, url);
    }
}
