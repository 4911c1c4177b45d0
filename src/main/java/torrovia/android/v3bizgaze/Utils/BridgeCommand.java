/*
 * Fixed set of five command names held as enum constants.
 */
package torrovia.android.v3bizgaze.Utils;

public enum  BridgeCommand {
    checkOnlineStatus,
    getVersion,
    saveUserDevices,
    gpsUpload,
    userGPSStatus
}
