/*
 * Returns true for the back key, which consumes it so back cannot dismiss the dialog. Every other
 * key returns false and is handled normally.
 */
package prefs;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.download.EmptyKeyListener;

/**
 * Keeps back from closing NetworkManager's progress dialog; the request's listeners close it.
 */
public class BlockingKeyListener extends EmptyKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
