/*
 * Hands each successful string response, with the command it was built for, to the manager's
 * listener after dismissing the shared progress dialog.
 */
package app.download;

import torrovia.android.v3bizgaze.Utils.BridgeCommand;

import app.prefs.AppUtils;

import com.android.volley.Response;

public class StringResponseListener implements Response.Listener {
    public final NetworkManager manager;
    public final BridgeCommand command;

    public StringResponseListener(NetworkManager manager, BridgeCommand command) {
        this.manager = manager;
        this.command = command;
    }

    @Override
    public void onResponse(Object result) {
        String response = (String) result;
        // An exception from dismissing or from the listener is printed and goes no further.
        try {
            AppUtils.dismissProgressDialog();
            manager.listener.onStringResponse(response.toString(),
                    command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
