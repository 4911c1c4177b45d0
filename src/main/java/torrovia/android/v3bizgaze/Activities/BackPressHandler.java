/*
 * Its single method has an empty body, so calling it changes nothing.
 */
package torrovia.android.v3bizgaze.Activities;

/**
 * Called first when the print preview's back is pressed; the activity itself goes back or
 * finishes.
 */
public final class BackPressHandler {
    public static void handle() {
    }
}
