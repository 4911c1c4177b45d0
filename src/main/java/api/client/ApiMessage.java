/*
 * Groups three final values, a k_2 instance, an integer opcode and the GoogleApi they concern, so
 * they can travel together as one object.
 */
package api.client;

public final class ApiMessage {
    public final com.google.android.gms.common.api.internal.k_2 dispatcher;
    public final int opcode;
    public final com.google.android.gms.common.api.GoogleApi<?> clientApi;

    public ApiMessage(com.google.android.gms.common.api.internal.k_2 dispatcher, int opcode, com.google.android.gms.common.api.GoogleApi<?> clientApi) {
        this.dispatcher = dispatcher;
        this.opcode = opcode;
        this.clientApi = clientApi;
    }
}
