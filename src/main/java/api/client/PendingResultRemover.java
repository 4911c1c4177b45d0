/*
 * When its pending result completes, removes that result from the registry's pendingResults map so
 * a later cancelAll no longer fails it.
 */
package api.client;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import com.google.android.gms.common.api.PendingResult;

public final class PendingResultRemover implements PendingResult.StatusListener {
    public final PendingResultRegistry owner;
    public final BasePendingResult result;

    public PendingResultRemover(PendingResultRegistry owner, BasePendingResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onComplete(Status status) {
        this.owner.pendingResults.remove(this.result);
    }
}
