package api.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.auth.AuthRequest;

import com.google.android.gms.common.api.Scope;

import connection.ConnectionOutcome;

import java.util.Set;

import signin.SignInClient;
import signin.SignInDefaults;
import signin.SignInOptions;
import signincallback.SignInCallbackBase;

public final class SignInConnectionCallbacks extends SignInCallbackBase implements com.google.android.gms.common.api.c_2.a_2, com.google.android.gms.common.api.c_2.b_2 {
    /**
     * Not final: the constructor copies it, so reassigning it affects only instances created
     * afterwards.
     */
    public static com.google.android.gms.common.api.a_2.a_3<? extends SignInClient, SignInOptions> DEFAULT_BUILDER = SignInDefaults.CLIENT_BUILDER;
    public final Context context;
    public final Handler handler;
    public final com.google.android.gms.common.api.a_2.a_3<? extends SignInClient, SignInOptions> builder;
    public Set<Scope> scopes;
    public SignInClient signInClient;
    public SignInResultCallback callbacks;
    public AuthRequest settings;

    public SignInConnectionCallbacks(Context context, Handler handler, AuthRequest settings) {
        this.context = context;
        this.handler = handler;
        this.settings = settings;
        // settings must be non-null; its scopes are read once here.
        this.scopes = settings.scopes;
        this.builder = DEFAULT_BUILDER;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // signInClient is not set by the constructor and must be assigned before any connection
        // callback fires.
        this.signInClient.signIn(this);
    }

    @Override
    public final void onConnectionSuspended(int i) {
        this.signInClient.disconnect();
    }

    @Override
    public final void onConnectionFailed(ConnectionOutcome result) {
        ((com.google.android.gms.common.api.internal.c_2.b_2) this.callbacks).b(result);
    }
}
