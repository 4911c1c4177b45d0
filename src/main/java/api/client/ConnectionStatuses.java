/*
 * Holds one shared Status reused wherever a lost Play services connection is reported.
 */
package api.client;

import com.google.android.gms.common.api.Status;

public final class ConnectionStatuses {
    public static final Status CONNECTION_LOST = new Status(8, "The connection to Google Play services was lost");
}
