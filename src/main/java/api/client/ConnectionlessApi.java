package api.client;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Objects;

import results.ApiResult;

public final class ConnectionlessApi<O extends com.google.android.gms.common.api.a_2.d_2> extends UnsupportedConnectionlessClient {
    public final com.google.android.gms.common.api.b_2<O> api;

    public ConnectionlessApi(com.google.android.gms.common.api.b_2<O> api) {
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.api = api;
    }

    @Override
    public final <A extends com.google.android.gms.common.api.a_2.b_2, T extends com.google.android.gms.common.api.internal.b_2<? extends ApiResult, A>> T a(T t) {
        com.google.android.gms.common.api.b_2<O> googleApi = this.api;
        Objects.requireNonNull(googleApi);
        // Sets t.j if it is already set or this thread's flag is true; it is never cleared here.
        t.j = t.j || BasePendingResult.k.get().booleanValue();
        com.google.android.gms.common.api.internal.c_2 manager = googleApi.h;
        com.google.android.gms.common.api.internal.l_2 call = new com.google.android.gms.common.api.internal.l_2<>(1, t);
        Handler handler = manager.j;
        // The call is posted to the manager's handler, not run here, so it runs on that handler's
        // thread while t returns at once.
        handler.sendMessage(handler.obtainMessage(4, new ApiMessage(call, manager.f.get(), googleApi)));
        return t;
    }

    @Override
    public final Looper b() {
        // Uses the looper held by the wrapped API.
        return this.api.e_4;
    }
}
