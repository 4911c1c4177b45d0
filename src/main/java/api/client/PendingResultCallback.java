/*
 * Callback that receives a BasePendingResult once its result is ready.
 */
package api.client;

import com.google.android.gms.common.api.internal.BasePendingResult;

public interface PendingResultCallback {
    void onResultReady(BasePendingResult<?> result);
}
