package api.client;

import app.auth.Objects2;

import java.util.Arrays;
import java.util.Objects;

public final class ApiKey<O extends com.google.android.gms.common.api.a_2.d_2> {
    public final com.google.android.gms.common.api.a_2<O> client;
    public final O options;
    public final int hash;

    public ApiKey(com.google.android.gms.common.api.a_2<O> client, O options) {
        this.client = client;
        this.options = options;
        // The hash is computed once; both fields are final, so it stays consistent with equals.
        this.hash = Arrays.hashCode(new Object[]{this.client, this.options});
    }

    @Override
    public final boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof ApiKey)) {
            return false;
        }

        ApiKey apiKey = (ApiKey)obj;
        Objects.requireNonNull(apiKey);
        return Objects2.equal(this.client, apiKey.client) && Objects2.equal(this.options, apiKey.options);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
