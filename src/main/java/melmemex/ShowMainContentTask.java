/*
 * Runnable that hides the activity's download and internet layouts and shows its web view,
 * reversing HideMainContentTask for the views that task changes.
 */
package melmemex;

import android.view.View;

import torrovia.android.v3bizgaze.Activities.MainActivity;

public class ShowMainContentTask implements Runnable {

    public final MainActivity activity;

    public ShowMainContentTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.downloadLayout.setVisibility(View.GONE);
        activity.internetLayout.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
    }
}
