/*
 * Base GoogleApiClient for clients that have no connection: each connection, listener, query and
 * dump method declared here throws UnsupportedOperationException carrying the constructor's
 * message. ConnectionlessApi builds on it and overrides enqueue and getLooper, which can work
 * without a connection, while the methods here keep failing fast.
 */
package api.client;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

public class UnsupportedConnectionlessClient extends GoogleApiClient {

    /**
     * Every connection method of GoogleApiClient throws UnsupportedOperationException with this
     * message: a connectionless client has no connection.
     */
    private final String message;

    /**
     * The message is kept as given; a null str yields exceptions with a null message.
     */
    public UnsupportedConnectionlessClient(String str) {
        this.message = str;
    }

    /**
     * Both blocking overloads throw at once instead of waiting, so the timeout is never used.
     */
    @Override public ConnectionResult blockingConnect() { throw new UnsupportedOperationException(message); }
    @Override public ConnectionResult blockingConnect(long timeout, TimeUnit unit) { throw new UnsupportedOperationException(message); }
    /**
     * Per-API results and account resets also throw, since no connection exists to report on or
     * reset.
     */
    @Override public ConnectionResult getConnectionResult(Api<?> api) { throw new UnsupportedOperationException(message); }
    @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(message); }
    @Override public void connect() { throw new UnsupportedOperationException(message); }
    @Override public void disconnect() { throw new UnsupportedOperationException(message); }
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { throw new UnsupportedOperationException(message); }
    @Override public void reconnect() { throw new UnsupportedOperationException(message); }
    /**
     * Registering or unregistering listeners throws, so no connection event can reach a listener
     * through this client.
     */
    @Override public void registerConnectionCallbacks(ConnectionCallbacks listener) { throw new UnsupportedOperationException(message); }
    @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(message); }
    @Override public void stopAutoManage(FragmentActivity activity) { throw new UnsupportedOperationException(message); }
    @Override public void unregisterConnectionCallbacks(ConnectionCallbacks listener) { throw new UnsupportedOperationException(message); }
    @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(message); }
    /**
     * These queries throw rather than return false, so callers must know they hold a
     * connectionless client before asking about connection state.
     */
    @Override public boolean hasConnectedApi(Api<?> api) { throw new UnsupportedOperationException(message); }
    @Override public boolean isConnected() { throw new UnsupportedOperationException(message); }
    @Override public boolean isConnecting() { throw new UnsupportedOperationException(message); }
    @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) { throw new UnsupportedOperationException(message); }
    @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(message); }
}
