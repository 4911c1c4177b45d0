/*
 * Reacts to connectivity broadcasts by checking the active network and telling the static
 * listener, which must be a MainActivity, to show or dismiss its offline dialog. Whatever object
 * set the listener last gets the calls; with no listener only the log line runs.
 */
package torrovia.android.v3bizgaze.BackgroundServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import torrovia.android.v3bizgaze.Activities.MainActivity;

import java.util.Objects;

public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so the dialog is dismissed
        // early.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (listener != null) {
            // The cast sits outside the try, so a listener that is not a MainActivity throws out
            // of onReceive.
            MainActivity activity = (MainActivity) listener;
            Objects.requireNonNull(activity);
            try {
                if (isConnected) {
                    activity.dismissOfflineDialog();
                } else {
                    activity.showNoInternetDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("Connection Receiver", "Called");
    }

    /**
     * Marker type with no methods; implementing it lets an object be stored as the listener.
     */
    public interface ConnectivityListener {
    }
}
