/*
 * Has one method for each of the three outcomes of a NetworkManager request. The BridgeCommand
 * lets one implementation tell several requests apart.
 */
package callbacks;

import org.json.JSONObject;

import torrovia.android.v3bizgaze.Utils.BridgeCommand;

/**
 * Receives the outcome of a NetworkManager request: a failure, a JSON answer or a text answer,
 * each with the command that asked for it.
 */
public interface RequestCallback {
    void onFailure();

    void onJsonResponse(JSONObject response, BridgeCommand command);

    void onStringResponse(String response, BridgeCommand command);
}
