/*
 * Sends string and JSON requests through Volley and routes each result back to listener, the
 * RequestCallback given at construction. Both send methods turn the numeric method into a name
 * with BrandConfig.name, map "GET" and "POST" to Volley methods, and wrap the call in a request
 * whose listeners dismiss the shared progress dialog before calling onStringResponse,
 * onJsonResponse or onFailure. Each request gets a 60-second initial timeout and joins the shared
 * queue.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.Context;

import callbacks.RequestCallback;

import app.prefs.AppUtils;
import prefs.BlockingKeyListener;

import torrovia.android.v3bizgaze.Utils.BridgeCommand;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import app.config.BrandConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * All instances share one request queue. When showProgress is set, an instance also replaces the
 * single shared progress dialog.
 */
public class NetworkManager {
    public Context context;
    public RequestCallback listener;
    public boolean showProgress;
    public static RequestQueue requestQueue;

    public NetworkManager(Context context, final RequestCallback listener_param,
                          boolean showProgress_param) {

        this.context = context;
        this.listener = listener_param;
        this.showProgress = showProgress_param;

        // One queue, with its dispatcher threads, serves every NetworkManager; the first one
        // starts it.
        if (requestQueue == null) {
            Network network = new BasicNetwork(new HurlStack());
            // The cache lives in the application's cache directory, whichever context is passed
            // in.
            Context applicationContext = context.getApplicationContext();

            requestQueue = new RequestQueue(new DiskBasedCache(applicationContext.getCacheDir()), network);
            requestQueue.start();
        }

        if (this.showProgress) {
            try {
                // Any dialog from an earlier manager is dismissed first, so only the newest stays
                // on screen.
                AppUtils.dismissProgressDialog();
                AppUtils.progressDialog = new ProgressDialog(this.context);
                AppUtils.progressDialog.setMessage("Loading..");
                AppUtils.progressDialog.setCancelable(false);
                AppUtils.progressDialog.setCanceledOnTouchOutside(false);
                // With setCancelable(false) set above, neither Back nor an outside touch closes
                // the dialog; the response and error listeners dismiss it.
                AppUtils.progressDialog.setOnKeyListener(new BlockingKeyListener());
                if (AppUtils.progressDialog != null) {
                    AppUtils.progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendStringRequest(int method, String url,
                               final BridgeCommand command, String requestBody_param,
                               HashMap headers) {
        // Any name other than "GET" or "POST", such as "PUT", falls back to GET.
        int method_interger = Request.Method.GET;
        if (BrandConfig.name(method).equals("GET")) {
            method_interger = Request.Method.GET;
        } else if (BrandConfig.name(method).equals("POST")) {
            method_interger = Request.Method.POST;
        }
        Request request = new StringPostRequest(this, method_interger, url, new StringResponseListener(this, command),
                new LogErrorListener(this), headers, requestBody_param);

        // String requests get a fixed 60-second timeout on every retry; a fresh policy per request
        // keeps its retry count apart.
        request.setRetryPolicy(new DefaultTimeoutPolicy(this));
        requestQueue.add(request);
    }

    public void sendJsonRequest(int method, String url,
                                final BridgeCommand command, JSONObject input_JSONobj,
                                HashMap headers) {
        int method_interger = Request.Method.GET;

        if (BrandConfig.name(method).equals("GET")) {
            method_interger = Request.Method.GET;
        } else if (BrandConfig.name(method).equals("POST")) {
            method_interger = Request.Method.POST;
        }
        Request request = new HeadersRequest(this, method_interger, url, input_JSONobj,
                new JsonResponseListener(this, command),
                new ErrorResponseListener(this), headers);
        // JSON requests use Volley's DefaultRetryPolicy instead, which starts at 60 seconds and
        // grows the timeout by the backoff multiplier on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60*1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }
}
