/*
 * A single completion signal that carries no result or error value.
 */
package callbacks;

/**
 * Told when a background task, such as DeleteFolderTask, has finished.
 */
public interface ResponseCallback {
    void onTaskCompleted();
}
