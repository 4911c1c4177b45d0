/*
 * Holds one push payload's fields, copied from the message data and written back into the tap's
 * JSON extra.
 */
package torrovia.android.v3bizgaze.Notification;

public class Model_Notifications {
    public String body;
    public String title;
    public String recordid;
    public String installedappid;
    public String urltype;
    public String reminderurl;
    public String remindertype;
    public String reminderid;
    public String iconurl;
    public String redirectOptions;
}
