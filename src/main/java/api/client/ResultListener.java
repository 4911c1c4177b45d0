package api.client;

import connection.ConnectionOutcome;

/**
 * Receives the outcome of a failed connection attempt.
 */
public interface ResultListener {
    void onConnectionFailed(ConnectionOutcome result);
}
