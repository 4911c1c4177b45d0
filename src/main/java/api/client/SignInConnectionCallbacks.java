/*
 * Relays connection events from a sign-in client back into sign-in handling. The constructor takes
 * the required scopes from ClientSettings and the current default builder; signInClient and
 * callbacks stay null until assigned, and each must be set before the matching callback runs. On
 * connect it starts sign-in with itself as the callback, on suspension it disconnects the sign-in
 * client, and on failure it hands the result to callbacks, which must be a c_2.b_2 for the cast to
 * succeed.
 */
package api.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

import signin.SignInClient;
import signin.SignInDefaults;
import com.google.android.gms.signin.SignInOptions;
import signincallback.SignInCallbackBase;

public final class SignInConnectionCallbacks extends SignInCallbackBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Not final and read only in the constructor, so a new value affects only instances created
     * afterwards.
     */
    public static Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> DEFAULT_BUILDER = SignInDefaults.CLIENT_BUILDER;
    public final Context context;
    public final Handler handler;
    public final Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> builder;
    public Set<Scope> scopes;
    public SignInClient signInClient;
    public SignInResultCallback callbacks;
    public ClientSettings settings;

    public SignInConnectionCallbacks(Context context, Handler handler, ClientSettings settings) {
        this.context = context;
        this.handler = handler;
        this.settings = settings;
        this.scopes = settings.getRequiredScopes();
        this.builder = DEFAULT_BUILDER;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.signInClient.signIn(this);
    }

    @Override
    public final void onConnectionSuspended(int i) {
        this.signInClient.disconnect();
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        ((com.google.android.gms.common.api.internal.c_2.b_2) this.callbacks).b(result);
    }
}
