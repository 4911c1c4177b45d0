/*
 * Tracks outstanding pending results and task completion sources, each mapped to a Boolean flag,
 * so they can be failed together. Both maps are weak-keyed, so entries disappear once their key is
 * collected, and wrapped with synchronizedMap. PendingResultRemover deletes a result from
 * pendingResults when it completes, and cancelAll fails what remains.
 */
package api.client;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PendingResultRegistry {
    public final Map<BasePendingResult<?>, Boolean> pendingResults = Collections.synchronizedMap(new WeakHashMap());
    public final Map<TaskCompletionSource<?>, Boolean> pendingListeners = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Unless forced, only entries whose flag is TRUE are failed: for {r1: true, r2: false}, r1
     * fails and r2 is left alone. Results are handled before task sources.
     */
    public final void cancelAll(boolean forceFailureUnlessReady, Status status) {
        HashMap resultsCopy;
        // Copying under the map's own lock is required for iterating a synchronizedMap, and the
        // copy lets failure callbacks change the live maps without
        // ConcurrentModificationException.
        synchronized(this.pendingResults) {
            resultsCopy = new HashMap(this.pendingResults);
        }

        HashMap listenersCopy;
        synchronized(this.pendingListeners) {
            listenersCopy = new HashMap(this.pendingListeners);
        }

        Iterator iterator = resultsCopy.entrySet().iterator();

        while(true) {
            Map.Entry entry;
            do {
                if(!iterator.hasNext()) {
                    // All results have been handled, so iteration moves on to the task-source
                    // snapshot.
                    iterator = listenersCopy.entrySet().iterator();

                    while(true) {
                        do {
                            if(!iterator.hasNext()) {
                                return;
                            }

                            entry = (Map.Entry)iterator.next();
                        } while(!forceFailureUnlessReady && !((Boolean)entry.getValue()).booleanValue());

                        ((TaskCompletionSource)entry.getKey()).trySetException(new ApiException(status));
                    }
                }

                entry = (Map.Entry)iterator.next();
            } while(!forceFailureUnlessReady && !((Boolean)entry.getValue()).booleanValue());

            ((BasePendingResult)entry.getKey()).forceFailureUnlessReady(status);
        }
    }
}
