/* Stand-in: declares only what this project calls of a library-internal type that no served package makes public. */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

public final class c_2 {
    /** Receives a failed connection's result. */
    public interface b_2 {
        void b(ConnectionResult result);
    }
}
