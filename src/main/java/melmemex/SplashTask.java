/*
 * A thread that sleeps two seconds, then has SplashScreenActivity route on the UI thread. An
 * interrupt only cuts the wait short; routing still happens.
 */
package melmemex;

import torrovia.android.v3bizgaze.Activities.SplashScreenActivity;

/**
 * Lets the splash show for a moment, then routes on the UI thread.
 */
public class SplashTask extends Thread {

    public final SplashScreenActivity activity;

    public SplashTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity.routeWithCredentials(activity);
            }
        });
    }
}
