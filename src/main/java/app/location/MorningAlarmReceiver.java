/*
 * Receives the morning alarm broadcast and asks AppUtils to start the GPS service. Intents with
 * any other action are ignored.
 */
package app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.AppUtils;

/**
 * The morning alarm starts the GPS service when tracking is on.
 */
public class MorningAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("AlarmStartServiceMorning".equals(intent.getAction())) {
            AppUtils.startGpsServiceIfNeeded(context);
        }
    }
}
