/*
 * Volley string request that sends an optional UTF-8 body labeled as JSON, takes all its headers
 * from the given map, runs at HIGH priority and decodes the reply with the charset from its
 * Content-Type header.
 */
package app.download;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class StringPostRequest extends StringRequest {
    public final HashMap headers;
    public final String body;

    public StringPostRequest(NetworkManager manager, int method, String url,
                             Response.Listener listener, Response.ErrorListener errorListener,
                             HashMap headers, String body) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        this.body = body;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String value;

        try {
            // Without a charset in Content-Type, ISO-8859-1 is used; "text/html; charset=utf-8"
            // decodes as UTF-8, and an unknown charset name falls back to the platform default.
            value = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            value = new String(response.data);
        }

        // Cache metadata comes from response headers such as Cache-Control and ETag.
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(value, cacheEntry);
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no body at all.
            return body != null ? body.getBytes("utf-8") : null;
        } catch (UnsupportedEncodingException missingCharset) {
            Log.wtf("Volley", String.format(
                    "Unsupported Encoding while trying to get the bytes of %s using %s", this.body, "utf-8"));
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        // The body is labeled JSON whatever string the caller passes.
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public Request.Priority getPriority() {
        // HIGH lets these requests leave the queue ahead of NORMAL-priority ones, such as the JSON
        // requests.
        return Request.Priority.HIGH;
    }
}
