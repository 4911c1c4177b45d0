/*
 * Deletes a file or folder tree on a background thread, optionally showing a modal "Loading.."
 * dialog meanwhile, then closes the dialog and calls the callback's onTaskCompleted on the UI
 * thread. The callback runs whether deletion worked, failed or found nothing, so callers cannot
 * tell those cases apart.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import callbacks.ResponseCallback;

import app.prefs.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DeleteFolderTask extends AsyncTask {

    public File target;
    public ResponseCallback callback;
    public boolean showProgress = false;
    /**
     * Held weakly so a pending task does not keep the Context alive; if it has been collected,
     * get() returns null when the dialog is built.
     */
    public WeakReference<Context> contextRef;
    public ProgressDialog progressDialog;

    public DeleteFolderTask(Context context,
                            File target, ResponseCallback callback, boolean showProgress) {
        contextRef = new WeakReference<Context>(context);
        this.showProgress = showProgress;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        if (this.showProgress) {
            try {
                // A dialog already in the field is closed before a new one replaces it.
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog.cancel();

                }
                this.progressDialog = new ProgressDialog(contextRef.get());
                this.progressDialog.setMessage("Loading..");
                this.progressDialog.setCancelable(false);
                this.progressDialog.setCanceledOnTouchOutside(false);

                if (this.progressDialog != null) {
                    this.progressDialog.show();
                }
                this.progressDialog.setOnKeyListener(new NonCancellableKeyListener(this));
            } catch (Exception e) {
                // A failure while building the dialog is printed, and the deletion still runs.
                e.printStackTrace();
            }
        }
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // onPostExecute ignores this result. Completion is signalled only through onTaskCompleted.
        try {
            // A missing target is skipped; errors from deletion are printed and swallowed, so
            // onPostExecute still runs.
            if (target.exists())
                AppUtils.deleteRecursively(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPostExecute(Object result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (callback != null) {
            callback.onTaskCompleted();
        }
    }

}
