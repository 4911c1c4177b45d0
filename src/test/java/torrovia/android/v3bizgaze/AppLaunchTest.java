/*
 * Checks first launch with no saved server address. The splash screen must finish and start
 * SettingsActivity, and that screen must show its settings form with an empty server field and a
 * connect control. It relies on the fresh application and cleared handles that AppTestBase
 * provides, so no ServerUrl exists.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torrovia.ExxonMobil.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import torrovia.android.v3bizgaze.Activities.SettingsActivity;
import torrovia.android.v3bizgaze.Activities.SplashScreenActivity;
import torrovia.android.v3bizgaze.Utils.MyApplication;

/**
 * The Robolectric runner and the per-test static reset come from AppTestBase.
 */
public class AppLaunchTest extends AppTestBase {

    @Test
    public void splashRoutesToSettingsWhenNoServerIsSet() throws Exception {
        // Confirms that the manifest's application class is in use, which PrefsHelper reads
        // through MyApplication.instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // SplashTask waits on its own thread, then posts the routing to the main looper.
        idleUntil(() -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, settings.settingsLayout.getVisibility());
        // The hidden internet layout shows that the settings form, not the connection screen, is
        // what opened.
        assertEquals(View.GONE, settings.internetLayout.getVisibility());
        assertNotNull(settings.findViewById(R.id.Id_EdtServerUrl));
        assertEquals("", settings.serverUrlEdit.getText().toString());
        assertNotNull(settings.findViewById(R.id.Id_TxtConnect));
    }
}
