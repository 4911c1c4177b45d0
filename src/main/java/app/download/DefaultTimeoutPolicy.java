package app.download;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class DefaultTimeoutPolicy implements RetryPolicy {
    public final NetworkManager manager;

    public DefaultTimeoutPolicy(NetworkManager manager) {
        this.manager = manager;
    }

    /**
     * Every attempt gets the same 60,000 ms timeout (60 * 1000); it never grows between attempts.
     */
    @Override
    public int getCurrentTimeout() {
        return 60 * 1000;
    }

    @Override
    public int getCurrentRetryCount() {
        return 60 * 1000;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {

    }
}
