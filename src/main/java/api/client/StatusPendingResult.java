package api.client;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import results.ApiResult;

public class StatusPendingResult extends BasePendingResult {
    public StatusPendingResult(com.google.android.gms.common.api.c_2 client) {
        super(client);
    }

    /**
     * Returns the given status itself as the result, unchanged.
     */
    @Override
    public ApiResult b(Status status) {
        return status;
    }
}
