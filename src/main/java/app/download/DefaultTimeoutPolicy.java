/*
 * Volley retry policy for string requests: every attempt gets the same 60-second timeout with no
 * backoff, and retry counts attempts in retryCount until Volley's default maximum is passed. The
 * count is never reset, so each request needs its own instance.
 */
package app.download;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class DefaultTimeoutPolicy implements RetryPolicy {
    public final NetworkManager manager;
    public int retryCount;

    public DefaultTimeoutPolicy(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public int getCurrentTimeout() {
        return 60 * 1000;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    /** Allows Volley's default number of retries, then hands the error on. */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        // The increment comes first, so the first retry makes the count 1; with a maximum of N,
        // the (N+1)th call throws and the error listener runs.
        if (++retryCount > DefaultRetryPolicy.DEFAULT_MAX_RETRIES) {
            throw error;
        }
    }
}
