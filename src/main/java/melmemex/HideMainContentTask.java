/*
 * Runnable that shows the activity's download layout and removes its web view from layout, so it
 * needs the Android UI thread.
 */
package melmemex;

import android.view.View;

import torrovia.android.v3bizgaze.Activities.MainActivity;

public class HideMainContentTask implements Runnable {

    public final MainActivity activity;

    public HideMainContentTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.downloadLayout.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.GONE);
    }
}
