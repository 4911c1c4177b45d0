/*
 * Callback that receives the ConnectionResult of a failed connection.
 */
package api.client;

import com.google.android.gms.common.ConnectionResult;

public interface ResultListener {
    void onConnectionFailed(ConnectionResult result);
}
