/*
 * Abstract dialog key listener that adds nothing; each subclass must supply onKey.
 */
package app.download;

import android.content.DialogInterface;

public abstract class EmptyKeyListener implements DialogInterface.OnKeyListener {

}
