/*
 * Consumes no key event, returning false for every key, and does not keep the task it is given.
 */
package app.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class NonCancellableKeyListener implements DialogInterface.OnKeyListener {

    public NonCancellableKeyListener(DeleteFolderTask asyncTask) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
