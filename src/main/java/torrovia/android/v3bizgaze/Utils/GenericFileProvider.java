/*
 * Empty FileProvider subclass; all behaviour comes from FileProvider.
 */
package torrovia.android.v3bizgaze.Utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
