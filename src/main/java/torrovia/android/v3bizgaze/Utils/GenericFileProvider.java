package torrovia.android.v3bizgaze.Utils;

import b0.b_2;

/**
 * Adds nothing to its superclass.
 */
public class GenericFileProvider extends b_2 {}
