/*
 * Serves as a hash key that identifies an API by its Api descriptor and options together. The hash
 * is computed once from both fields, and equals compares the same two fields, so keys built from
 * equal parts match and hash alike.
 */
package api.client;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class ApiKey<O extends Api.ApiOptions> {
    public final Api<O> client;
    public final O options;
    public final int hash;

    public ApiKey(Api<O> client, O options) {
        this.client = client;
        this.options = options;
        // All fields are final, so the cached hash cannot go stale.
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
        java.util.Objects.requireNonNull(apiKey);
        return Objects.equal(this.client, apiKey.client) && Objects.equal(this.options, apiKey.options);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
