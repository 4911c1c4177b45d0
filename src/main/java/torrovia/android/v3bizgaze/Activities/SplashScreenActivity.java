/*
 * Acts as the entry screen. On a rooted device it shows only a root panel; otherwise it animates
 * the logo, records reminder extras from the launch intent and starts a SplashTask.
 * routeWithCredentials picks the next screen: with stored web credentials it opens
 * FingerPrintActivity if a PIN hash is saved or SavePasswordActvity if not, and without them
 * openNextScreen opens MainActivity when ServerUrl is set, else SettingsActivity. Each onCreate
 * overwrites ServerUrl and ClientUrl with the bundled serverUrl resource, so openNextScreen finds
 * ServerUrl non-empty unless that resource is empty.
 */
package torrovia.android.v3bizgaze.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.webbridge.WebAppBridge;

import com.torrovia.ExxonMobil.R;

import app.prefs.AppUtils;
import app.prefs.PrefsHelper;

import melmemex.SplashTask;

public class SplashScreenActivity extends Activity {


    public LinearLayout layoutRoot,layoutSplashImage;

    /**
     * Static and acting only on the passed activity; every successful branch finishes it after
     * starting the next screen, and any exception is logged with no navigation.
     */
    public static void routeWithCredentials(SplashScreenActivity activity) {
        try {
            WebAppBridge bridge = new WebAppBridge(activity);
            if (bridge.hasCredentials()) {
                // An empty SavedPassword means no PIN was ever saved, so the user is sent to set
                // one.
                if(!PrefsHelper.getString("SavedPassword").equals(""))
                {
                    Intent mainActivity = new Intent(activity, FingerPrintActivity.class);
                    activity.startActivity(mainActivity);
                    activity.finish();
                }
                else
                {
                    Intent mainActivity = new Intent(activity, SavePasswordActvity.class);
                    activity.startActivity(mainActivity);
                    activity.finish();
                }
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);

            } else {
                activity.openNextScreen();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void openNextScreen()
    {
        try {

            if (!PrefsHelper.getString("ServerUrl").equals("")) {
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
            } else {
                Intent mainActivity = new Intent(this, SettingsActivity.class);
                startActivity(mainActivity);
            }
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.splash_screen_activity);

            layoutSplashImage=(LinearLayout)findViewById(R.id.layoutsplashimage);
            layoutRoot=(LinearLayout)findViewById(R.id.layoutroot);

            layoutRoot.setVisibility(View.GONE);
            // Both keys take the same serverUrl resource, replacing any value saved earlier,
            // including one entered in SettingsActivity.
            PrefsHelper.putString("ServerUrl",getResources().getString(R.string.serverUrl));
            PrefsHelper.putString("ClientUrl",getResources().getString(R.string.serverUrl));

            // On a rooted device only the root panel shows, and no animation, reminder handling,
            // task or routing starts from here.
            if(AppUtils.isDeviceRooted())
            {
                layoutRoot.setVisibility(View.VISIBLE);
                layoutSplashImage.setVisibility(View.GONE);
            }
            else
            {
                layoutRoot.setVisibility(View.GONE);
                layoutSplashImage.setVisibility(View.VISIBLE);
                // The launch intent goes through onNewIntent, so the first launch and later
                // deliveries share one extras path.
                onNewIntent(getIntent());

                try {
                    ImageView imageView = (ImageView) findViewById(R.id.Id_MainSplashImage);
                    Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.title_anim);
                    imageView.clearAnimation();
                    imageView.startAnimation(anim1);

                    SplashTask splashTask = new SplashTask(this);
                    splashTask.start();
                }catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            // Every path writes both ReminderParameters and pendingMessage, so values from an
            // earlier launch never carry over: a missing or empty extra stores an empty string.
            Bundle extras = intent.getExtras();
            if(extras!=null) {
                if(extras.containsKey("GetReminderParams")) {
                    if(extras.getString("GetReminderParams") != null && !extras.getString("GetReminderParams").equalsIgnoreCase("")) {
                        PrefsHelper.putString("ReminderParameters", extras.getString("GetReminderParams"));
                        }
                    else
                        PrefsHelper.putString("ReminderParameters", "");
                }
                else
                    PrefsHelper.putString("ReminderParameters", "");

                // getString returns null for a missing key, so the null check covers both an
                // absent and an empty widget_ReminderType.
                if (extras.getString("widget_ReminderType") != null && !extras.getString("widget_ReminderType").equals(""))
                    AppUtils.pendingMessage = extras.getString("widget_ReminderType");
                else
                    AppUtils.pendingMessage = "";
            } else {
                AppUtils.pendingMessage = "";
                PrefsHelper.putString("ReminderParameters", "");
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }


}
