/*
 * Lets a GoogleApi stand in where a GoogleApiClient is required but no connection exists. enqueue
 * hands calls to the wrapped API's doRead, and getLooper returns the wrapped API's looper; the
 * other client methods come from UnsupportedConnectionlessClient and throw with the constructor's
 * message.
 */
package api.client;

import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

import java.util.Objects;


public final class ConnectionlessApi<O extends Api.ApiOptions> extends UnsupportedConnectionlessClient {
    public final GoogleApi<O> api;

    public ConnectionlessApi(GoogleApi<O> api) {
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.api = api;
    }

    @Override
    public final <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(T t) {
        GoogleApi<O> googleApi = this.api;
        // A null api fails here with NullPointerException before anything is dispatched.
        Objects.requireNonNull(googleApi);
        // The wrapped API runs the call itself; t is returned at once and completes later.
        return googleApi.doRead(t);
    }

    @Override
    public final Looper getLooper() {
        return this.api.getLooper();
    }
}
