/*
 * Logs the Volley error under the tag "Error", then dismisses the shared progress dialog and
 * reports onFailure to the manager's listener.
 */
package app.download;

import android.util.Log;

import app.prefs.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LogErrorListener implements Response.ErrorListener {
    public final NetworkManager manager;

    public LogErrorListener(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("Error", error.toString());
        AppUtils.dismissProgressDialog();
        manager.listener.onFailure();

    }
}
