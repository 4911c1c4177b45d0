package api.client;

public class UnsupportedConnectionlessClient extends com.google.android.gms.common.api.c_2 {

    /**
     * The message is accepted but neither stored nor used here.
     */
    public UnsupportedConnectionlessClient(String str) {
    }


}
