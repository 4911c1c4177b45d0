/*
 * A plain field holder with no behaviour; the columns that gpstrack stores as text are doubles
 * here.
 */
package app.model;

/**
 * One gpstrack row as LocationUploader sends it.
 */
public class LocationRecord {
    public String userId;
    public double latitude;
    public double longitude;
    public String trackingTime;
    public double distance;
    public double accuracy;
    public double batteryLevel;
    public String locationProvider;
    public String address;
}
