package app.download;

import android.os.AsyncTask;

import callbacks.ActivityCallback;

import app.prefs.AppUtils;
import app.prefs.PrefsHelper;

import torrovia.android.v3bizgaze.Activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip into destDir off the main thread, then marks the download done, starts the next
 * downloads and deletes the zip; a failed extraction only deletes the zip.
 */
public class ZipExtractTask extends AsyncTask {

    public File zipFile;
    public File destDir;
    public ActivityCallback callback;

    public ZipExtractTask(File zipFile, File destDir, ActivityCallback callback) {
        this.zipFile = zipFile;
        this.destDir = destDir;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public void onPostExecute(Object result) {

        // A failed extraction (null result) leaves the flag false and stops here, as a failed
        // download does, so the next start downloads the files again.
        if (result != null) PrefsHelper.putBoolean("isfileDownloaded", true);
        if (callback != null && result != null) {
            // The callback must be a MainActivity. Any other ActivityCallback throws
            // ClassCastException here, before the try.
            MainActivity target = (MainActivity) callback;
            try {
                target.startDownloads();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Runs after startDownloads, so the zip is removed even when that call threw.
        AppUtils.deleteFileTree(zipFile);

    }

    @Override
    public Object doInBackground(Object[] objects) {
        FileInputStream fis;
        //create a buffer to improve copy performance later.
        byte[] buffer = new byte[6 * 1024]; // its 6kb

        try {
            fis = new FileInputStream(zipFile);
            ZipInputStream zis;
            try (BufferedInputStream bis = new BufferedInputStream(fis)) {
                zis = new ZipInputStream(bis);
                try {
                    ZipEntry ze;
                    // Canonical paths resolve ".." and links, so the check below compares real
                    // locations.
                    String destPath = destDir.getCanonicalPath();
                    while ((ze = zis.getNextEntry()) != null) {
                        File file = new File(destDir, ze.getName());
                        String entryPath = file.getCanonicalPath();
                        // Entries that resolve outside destDir, such as "../x", are skipped and
                        // not written.
                        if (!entryPath.equals(destPath)
                                && !entryPath.startsWith(destPath + File.separator))
                            continue;
                        File dir = ze.isDirectory() ? file : file.getParentFile();

                        // A directory that cannot be created aborts the rest of the extraction.
                        // Files already written stay in place.
                        if (!dir.isDirectory() && !dir.mkdirs())
                            throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                        if (ze.isDirectory())
                            continue;
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            int count;
                            // read returns -1 at the end of the current entry, so each file gets
                            // only its own bytes.
                            while ((count = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, count);
                            }
                        }
                    }

                } finally {
                    zis.close();
                }
            } finally {
                fis.close();
            }
            return true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }


}
