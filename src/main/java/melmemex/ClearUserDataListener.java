/*
 * Handles a dialog button by dismissing the dialog and blanking the stored login name and
 * password. When the saved-file folder exists and holds entries, it renames that folder with a
 * "delete" suffix and passes the renamed folder to DeleteFolderTask, together with the activity's
 * fileDeleteListener.
 */
package melmemex;

import android.content.DialogInterface;

import app.download.DeleteFolderTask;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;
import torrovia.android.v3bizgaze.Activities.SettingsActivity;

import java.io.File;

public class ClearUserDataListener implements DialogInterface.OnClickListener {

    public final SettingsActivity activity;

    public ClearUserDataListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PrefsHelper.putString("Login_UserName", "");
        PrefsHelper.putString("Login_Password", "");
        File filePath = new File(AppUtils.getSavedFilePath(activity));
        if (filePath.exists() && filePath.listFiles().length > 0) {
            String fileName = filePath.getName() + "delete";
            filePath.renameTo(new File(filePath.getParent(), fileName));
            // The path is rebuilt from the saved-file path plus the suffix, so the task starts
            // only if the rename produced a non-empty folder there.
            File deleteFile = new File(AppUtils.getSavedFilePath(activity) + "delete");
            if (deleteFile.exists() && deleteFile.listFiles().length > 0) {
                new DeleteFolderTask(activity, deleteFile, activity.fileDeleteListener, true).execute();
            }
        }
    }
}
