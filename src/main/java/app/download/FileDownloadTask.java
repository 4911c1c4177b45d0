/*
 * Downloads one web-app file on a background thread and reports back to MainActivity on the UI
 * thread. doInBackground yields true when the file already exists and replace is off, or when the
 * download was renamed into place. It yields false on a non-200 status or any exception.
 * onPostExecute then loads the next startup file, answers a page cache request, or asks for a
 * startup retry. The constructor starts the task itself, so callers never call execute.
 */
package app.download;

import android.os.AsyncTask;

import callbacks.ActivityCallback;

import app.prefs.AppUtils;
import app.prefs.PrefsHelper;

import torrovia.android.v3bizgaze.Activities.MainActivity;

import com.torrovia.ExxonMobil.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one file of the web app into the saved files folder, then tells MainActivity: the next
 * startup file is loaded, or the page is told its cache request is done. An existing file is kept
 * unless replace is set.
 */
public class FileDownloadTask extends AsyncTask {

    public final MainActivity activity;
    public final String path;
    public final int index;
    public final boolean startup;
    public final boolean replace;
    public final ActivityCallback callback;

    public FileDownloadTask(MainActivity activity, String path, int index, boolean startup,
                            boolean replace, ActivityCallback callback) {
        this.activity = activity;
        this.path = path;
        this.index = index;
        this.startup = startup;
        this.replace = replace;
        this.callback = callback;
        // Every new instance runs at once. An AsyncTask can run only once, so calling execute on
        // it again would throw.
        execute();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        File target = new File(AppUtils.getSavedFilePath(activity), path);
        if (target.exists() && !replace) {
            return true;
        }
        String base = activity.getResources().getString(R.string.filesUrl);
        // When the filesUrl resource is empty, files come from the ServerUrl saved in settings.
        if (base.equals("")) {
            base = PrefsHelper.getString("ServerUrl");
        }
        // Bytes go to a sibling .part file first, so a failed or cut-off download never leaves a
        // partial file at the target path. The rename below moves it into place only after the
        // copy has completed.
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + path).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            target.getParentFile().mkdirs();
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            // The result is whatever renameTo reports, so a failed rename counts as a failed
            // download.
            return part.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes whatever was written to the .part file, so a later attempt starts from
            // nothing.
            part.delete();
            return false;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        if ((boolean) result) {
            if (startup) {
                activity.loadNextResource();
            } else {
                activity.executeFileCacheCallback(path, index);
            }
        } else if (startup) {
            activity.retryLoad();
        }
    }
}
