package torrovia.android.v3bizgaze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.torrovia.ExxonMobil.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import standin.StandInServer;
import torrovia.android.v3bizgaze.Activities.SplashScreenActivity;

/**
 * The README's start command (not part of the test run): starts the stand-in server, then the app
 * as Android would (application, then the launcher activity), follows the screens it opens, prints
 * the one that shows and writes target/screen.png. With -Dsettings.server=ADDRESS (or "standin")
 * it also types that address into Settings and presses Connect, as a user would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The port comes from -Dstandin.port, default 8090; the content folder path is relative,
        // so the run has to start in the project root.
        server = StandInServer.start(Integer.getInteger("standin.port", 8090), Paths.get("stubs/standin-content"));
        System.out.println("Stand-in server: " + server.url() + "  (type this address in Settings)");
        // setup() takes the splash screen through create, start and resume, as a launch would.
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        screen = follow(screen);
        String typed = System.getProperty("settings.server");
        // Settings is filled in only if the screen reached has the server field; otherwise the
        // screen is captured as it stands.
        if (typed != null && screen.findViewById(R.id.Id_EdtServerUrl) != null) {
            String address = typed.equals("standin") || typed.isEmpty() ? server.url() : typed;
            ((EditText) screen.findViewById(R.id.Id_EdtServerUrl)).setText(address);
            ((EditText) screen.findViewById(R.id.Id_EdtClientUrl)).setText(address);
            screen.findViewById(R.id.Id_TxtConnect).performClick();
            // Connect has to finish Settings for follow to return the next screen.
            screen = follow(screen);
            WebView web = screen.findViewById(R.id.Id_MainWebiview);
            if (web != null) {
                // String.valueOf turns a null URL, before any load, into "null", so the wait just
                // keeps polling.
                idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("index.html"));
                System.out.println("WebView loaded: " + shadowOf(web).getLastLoadedUrl());
            }
        }
        System.out.println("Screen shown: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window that was never laid out
        // reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written relative to the working directory; the target folder must already exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /** Waits until the activity finishes, then starts the one it opened. */
    private static Activity follow(Activity from) throws Exception {
        idleUntil(from::isFinishing);
        // The intent the finished activity started is reused to build the next one, so its extras
        // and data reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        // asSubclass makes a class name that is not an Activity fail with ClassCastException
        // before anything is built.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }
}
