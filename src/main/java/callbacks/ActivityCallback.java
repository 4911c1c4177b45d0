package callbacks;

/**
 * Marks the activity that download and bridge tasks report back to; declares nothing.
 */
public interface ActivityCallback {
}
