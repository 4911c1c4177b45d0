/*
 * Exercises FingerPrintActivity's routing. Without usable biometrics it shows a toast and opens
 * PasswordActivity, and a successful prompt opens MainActivity. The negative button or a third
 * failed match opens PasswordActivity, and any other error finishes with no next screen.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import torrovia.android.v3bizgaze.Activities.*;

/** The device answers through ShadowBiometricManager; the user through ShadowBiometricPrompt. */
public class BiometricUnlockTest extends AppTestBase {

    /**
     * Sets whether the shadowed BiometricManager reports that strong biometrics can authenticate,
     * then builds and fully starts the activity.
     */
    FingerPrintActivity open(boolean biometricReady) {
        BiometricManager bm = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ShadowBiometricManager device = Shadow.extract(bm);
        device.setCanAuthenticate(biometricReady);
        device.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        return Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
    }

    /**
     * Runs posted work, requires the activity to be finishing and returns the class name it
     * started next. If no activity was started, this throws NullPointerException and fails the
     * test.
     */
    static String next(FingerPrintActivity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutBiometricsOpensPinScreen() {
        FingerPrintActivity a = open(false);
        assertEquals("Cannot use biometric", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(PasswordActivity.class.getName(), next(a));
    }

    @Test
    public void promptSuccessOpensMain() {
        FingerPrintActivity a = open(true);
        assertEquals("Use account M-PIN", ShadowBiometricPrompt.getCurrentPrompt().getNegativeButtonText());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test
    public void mpinButtonOpensPinScreen() {
        FingerPrintActivity a = open(true);
        // Error 13 is BiometricPrompt's negative-button error, which matches the prompt's "Use
        // account M-PIN" button.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(13, "Use account M-PIN");
        assertEquals(PasswordActivity.class.getName(), next(a));
    }

    @Test
    public void thirdFailedMatchOpensPinScreen() {
        FingerPrintActivity a = open(true);
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        // After two failed matches the activity must still be running; only the third one routes
        // away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        ShadowBiometricPrompt.failCurrentSessionOnce();
        assertEquals(PasswordActivity.class.getName(), next(a));
    }

    @Test
    public void otherErrorFinishesWithoutNextScreen() {
        FingerPrintActivity a = open(true);
        // Error 7 is the lockout error rather than the negative button, so no next screen is
        // started.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
