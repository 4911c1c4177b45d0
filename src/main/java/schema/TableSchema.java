/*
 * Holds the SQL that creates the three local tables. gpstrack's column names match exactly what
 * LocationTracker writes, including Userid and Lattitude.
 */
package schema;

/**
 * CREATE TABLE statements for LocalDatabaseHelper's three tables.
 */
public final class TableSchema {
    /**
     * Every non-key column is TEXT, so Distance and BatteryLevel compare and sort as strings in
     * SQL.
     */
    public static final String TRACK_TABLE_CREATE = "CREATE TABLE gpstrack ("
            + "Id INTEGER PRIMARY KEY AUTOINCREMENT, Userid TEXT, Lattitude TEXT, Longitude TEXT, "
            + "TrackingTime TEXT, Distance TEXT, Accuracy TEXT, BatteryLevel TEXT, "
            + "LocationProvider TEXT, Address TEXT)";
    public static final String TABLE_WIDGET_DASHBOARD = "CREATE TABLE table_Widget_Dashboard ("
            + "Id INTEGER PRIMARY KEY AUTOINCREMENT, notifications TEXT, chats TEXT, tasks TEXT)";
    public static final String TABLE_VIDEO_ANALYTICS = "CREATE TABLE table_video_analytics ("
            + "Id INTEGER PRIMARY KEY AUTOINCREMENT, vid_url TEXT, vid_duration TEXT, vid_watchedtime TEXT)";
}
