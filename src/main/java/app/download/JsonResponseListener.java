/*
 * Casts each successful response to a JSONObject, dismisses the shared progress dialog, then
 * passes the object, with the command this listener was created for, to the manager's listener.
 */
package app.download;

import torrovia.android.v3bizgaze.Utils.BridgeCommand;

import app.prefs.AppUtils;

import com.android.volley.Response;

import org.json.JSONObject;

public class JsonResponseListener implements Response.Listener {
    public final NetworkManager manager;
    public final BridgeCommand command;

    public JsonResponseListener(NetworkManager manager, BridgeCommand command) {
        this.manager = manager;
        this.command = command;
    }

    @Override
    public void onResponse(Object result) {
        JSONObject response = (JSONObject) result;
        AppUtils.dismissProgressDialog();
        manager.listener.onJsonResponse(response, command);
    }
}
