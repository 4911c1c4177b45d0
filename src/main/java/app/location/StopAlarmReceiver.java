/*
 * Receives the evening alarm broadcast and has AppUtils stop the GPS service. Other actions are
 * ignored, and nothing here checks whether tracking was on.
 */
package app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.AppUtils;

/**
 * The evening alarm stops the GPS service.
 */
public class StopAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("AlarmStopServiceEvening".equals(intent.getAction())) {
            AppUtils.stopGpsService(context);
        }
    }
}
