/*
 * Fetches one zipped resource folder and hands it to ZipExtractTask, or, when it is already saved
 * on the device, goes straight to MainActivity.startDownloads. For a missing file the constructor
 * clears the isfileDownloaded preference and runs DownloadTask, which splits the path into folder
 * and name, creates the folder under the saved-files root, measures the size with one connection
 * and streams a second GET into a zip. onPostExecute starts extraction into the folder named by
 * fileNameMap, and onProgressUpdate writes the combined progress into MainActivity's seek bar and
 * labels.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import callbacks.ActivityCallback;

import app.prefs.AppUtils;
import app.prefs.PrefsHelper;

import torrovia.android.v3bizgaze.Activities.MainActivity;

import com.torrovia.ExxonMobil.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class FileDownloader {

    public Context context;
    /**
     * Holds the raw constructor path until the task runs, then only the last segment with its
     * leading slash.
     */
    public String fileName = "";
    public String filePath = "";
    /**
     * Keyed by the normalized relative path plus ".zip"; the value names the extraction folder
     * under the saved-files root.
     */
    public HashMap<String, String> fileNameMap;
    public ActivityCallback callback;
    /**
     * Position of this file in the batch: each file adds 100 points to the shared
     * downloadProgress, so earlier files count as complete.
     */
    public int progress = 0;

    public FileDownloader(Context context,
                          String filePath_param,
                          HashMap<String, String> fileNameMap_param,
                          ActivityCallback callback_param,
                          int progress_param) {
        this.context = context;
        this.fileNameMap = fileNameMap_param;
        this.callback = callback_param;
        this.fileName = filePath_param;
        this.progress = progress_param;

        // if not a local app pick file from saved location
        if (!AppUtils.savedFileExists(this.fileName.replace("\\", "/").replace("\"", ""), context)) {
            // Stays false until ZipExtractTask finishes extraction and sets it true.
            PrefsHelper.putBoolean("isfileDownloaded", false);
            new DownloadTask().execute(this.fileName);
        } else if (callback_param != null) {
            // The callback must be a MainActivity; the cast sits outside the try, so any other
            // type throws here.
            MainActivity target = (MainActivity) this.callback;
            try {
                target.startDownloads();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class DownloadTask extends AsyncTask {

        public int totalSize = 0;
        public int lastPerc = 0;
        public File file = null;
        public File file2 = null;
        public String savedPath = "";
        public String savedFilePath = AppUtils.getSavedFilePath(context);

        @Override
        public void onPreExecute() {

        }

        @SuppressLint("WrongThread")
        @Override
        public Object doInBackground(Object[] objects) {

            filePath = objects[0].toString().replace("\\", "/").replace("\"", "");
            boolean flag = false;

            if (filePath.contains("/")) {
                // The name keeps its leading slash: "docs/img/logo" gives fileName "/logo" and
                // savedPath "docs/img", so the zip is written to <root>/docs/img/logo.zip, the
                // same path onPostExecute rebuilds.
                fileName = filePath.substring(filePath.lastIndexOf('/'), filePath.length());
                savedPath = filePath.substring(0, filePath.lastIndexOf('/'));
            } else {
                fileName = filePath;
                savedPath = "";
            }

            // Returning false makes onPostExecute skip extraction.
            if (AppUtils.savedFileExists(filePath, context)) return false;
            if (!savedPath.equalsIgnoreCase("")) {
                file = new File(savedFilePath + File.separator + savedPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                file = new File(savedFilePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            try {
                URL url;
                // An empty filesUrl resource selects the server API, which takes the path as a
                // query with backslashes: "docs/img/logo" becomes GetZip?path=docs\img\logo;
                // otherwise the zip is fetched as <filesUrl>/docs\img\logo.zip.
                if (context.getResources().getString(R.string.filesUrl).equals("")) {
                    url = new URL(PrefsHelper.getString("ServerUrl") + "/apis/v4/Documents/GetZip?path=" + filePath.replace("/", "\\"));
                } else {
                    url = new URL(context.getResources().getString(R.string.filesUrl) + "/" + filePath.replace("/", "\\") + ".zip");
                }
                // The first connection only reads the content length and is closed; the bytes come
                // from a second GET. A length of -1, meaning unknown, suppresses progress below.
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                this.totalSize = connection.getContentLength();
                ((HttpURLConnection) connection).disconnect();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                conn.getResponseCode();

                //create a new file, to save the downloaded file
                file2 = new File(file, fileName + ".zip");

                if (!file2.exists()) {
                    file2.createNewFile();
                }

                // Both streams close even when a read fails, before the catch deletes the partial
                // file.
                try (FileOutputStream fileOutput = new FileOutputStream(file2);
                     //Stream used for reading the data from the internet
                     InputStream inputStream = conn.getInputStream()) {

                    //create a buffer...
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    int downloaded = 0;

                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        fileOutput.write(buffer, 0, bufferLength);
                        downloaded += bufferLength;
                        // this is where you would do something to report the prgress, like this maybe
                        if (totalSize > 0) {
                            // The 100L keeps the product in long: at 30,000,000 bytes, 30,000,000
                            // × 100 would overflow int.
                            publishProgress(new Integer[]{(int) (downloaded * 100L / totalSize)});
                        }

                    }
                }
                // file downloaded
                flag = true;
            } catch (final IOException e) {
                flag = false;
                e.printStackTrace();
                if (file2 != null) {
                    file2.delete();
                }
            }
            return flag;

        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // A cancelled download leaves no partial zip behind.
            if (file2 != null) {
                file2.delete();
            }
        }

        @Override
        public void onPostExecute(Object result) {
            if ((boolean) result) {
                try {
                    File extractFile = new File(AppUtils.getSavedFilePath(context)
                            + File.separator + filePath + ".zip");

                    File extractFolder = new File(AppUtils.getSavedFilePath(context)
                            + File.separator + fileNameMap.get(filePath + ".zip"));

                    if (extractFile.exists()) {
                        new ZipExtractTask(extractFile, extractFolder, callback)
                                .execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // The shown value is the percent plus one, so 0% shows as 1; a value not above the
            // last shown one is dropped, which skips repeats from small reads.
            int counter = ((Integer[]) values)[0] + 1;
            if (counter > lastPerc && counter != lastPerc) {
                lastPerc = counter;
                if (callback != null) {
                    // For the third file (progress 2) at 40%: 41 + 200 = 241, and with 3 resource
                    // folders the labels show 80 %.
                    AppUtils.downloadProgress = counter+ (progress * 100);

                    MainActivity target = (MainActivity) callback;
                    target.downloadSeekBar.setProgress(AppUtils.downloadProgress);
                    target.progressText.setText((AppUtils.downloadProgress / target.resourceFolders.length) + " %");
                    target.progressTotalText.setText((AppUtils.downloadProgress / target.resourceFolders.length)
                            + "/100");
                }
            }
        }
    }
}
