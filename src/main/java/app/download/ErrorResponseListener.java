/*
 * On any Volley error, dismisses the shared progress dialog and reports onFailure to the manager's
 * listener, without passing the error itself on.
 */
package app.download;

import app.prefs.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorResponseListener implements Response.ErrorListener {
    public final NetworkManager manager;

    public ErrorResponseListener(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.dismissProgressDialog();
        manager.listener.onFailure();
    }
}
