/*
 * Volley JSON object request whose headers come only from the map passed in: getHeaders returns
 * that map as is, so callers set every request header, and the manager argument is not kept.
 */
package app.download;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeadersRequest extends JsonObjectRequest {
    public final HashMap headers;

    public HeadersRequest(NetworkManager manager, int method, String url, JSONObject requestBody,
                          Response.Listener listener, Response.ErrorListener errorListener,
                          HashMap headers) {
        super(method, url, requestBody, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
