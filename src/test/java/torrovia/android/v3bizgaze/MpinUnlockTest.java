/*
 * Robolectric tests of the mPIN flow. They check that SplashScreenActivity picks PIN setup or
 * unlock, that SavePasswordActvity verifies the saved login and stores a new PIN, and what its
 * skip and never choices do. They also check that PasswordActivity compares typed digits against
 * the stored hash. Saved logins are written through AppUtils.encryptString and PINs through
 * CryptoHelper.hashPin, the forms the screens read back. Assertions read the custom toast layout,
 * field errors, view visibility and the next started activity.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.ExxonMobil.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.prefs.AppUtils;
import app.prefs.CryptoHelper;
import app.prefs.PrefsHelper;
import torrovia.android.v3bizgaze.Activities.*;

public class MpinUnlockTest extends AppTestBase {

    /**
     * Toasts here use a custom view, so the text is read from its Id_ToastMessage TextView.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.Id_ToastMessage)).getText().toString();
    }

    /**
     * Consumes the next started activity and returns its class name.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void saveLogin() {
        // Stored encrypted; the verify form is expected to show the decrypted user name and accept
        // the decrypted password.
        PrefsHelper.putString("Login_UserName", AppUtils.encryptString("ann@example.com", "password"));
        PrefsHelper.putString("Login_Password", AppUtils.encryptString("s3cret", "password"));
    }

    /**
     * A null intent opens the normal setup form; the forgot-PIN intent opens straight at
     * verification.
     */
    SavePasswordActvity savePassword(Intent intent) {
        return Robolectric.buildActivity(SavePasswordActvity.class, intent).setup().get();
    }

    @Test
    public void splashWithSavedLoginOpensMpinSetupOrUnlock() throws Exception {
        saveLogin();
        // An empty saved PIN leads to SavePasswordActvity, a non-empty one to FingerPrintActivity.
        for (String pin : new String[]{"", "1234"}) {
            PrefsHelper.putString("SavedPassword", pin);
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // The splash moves on asynchronously, so the test waits for it to finish before
            // reading the next activity.
            idleUntil(splash::isFinishing);
            assertEquals((pin.isEmpty() ? SavePasswordActvity.class : FingerPrintActivity.class).getName(), next(splash));
        }
    }

    @Test
    public void setMpinVerifiesLoginThenSavesMatchingPins() {
        saveLogin();
        SavePasswordActvity a = savePassword(null);
        assertEquals(View.VISIBLE, a.setMpinLayout.getVisibility());
        a.setMpinCardText.performClick();
        assertEquals(View.VISIBLE, a.verifyUserLayout.getVisibility());
        // The user name field is prefilled with the decrypted saved login.
        assertEquals("ann@example.com", a.usernameEdit.getText().toString());
        a.passwordEdit.setText("s3cret");
        a.verifyUserText.performClick();
        // A correct password swaps the verify form for the new-PIN form.
        assertEquals("Verified!", toast());
        assertEquals(View.VISIBLE, a.saveMpinLayout.getVisibility());
        assertEquals(View.GONE, a.verifyUserLayout.getVisibility());

        a.newPasswordEdit.setText("1234");
        a.confirmPasswordEdit.setText("4321");
        a.saveMpinText.performClick();
        // Mismatched PINs store nothing.
        assertEquals("New PIN and Confirm PIN doesn't match", toast());
        assertEquals("", PrefsHelper.getString("SavedPassword"));
        a.confirmPasswordEdit.setText("1234");
        a.saveMpinText.performClick();
        // Saved as a salted hash, which the unlock screen checks the typed PIN against.
        String saved = PrefsHelper.getString("SavedPassword");
        assertFalse(saved.contains("1234"));
        assertTrue(CryptoHelper.pinMatches("1234", saved));
        assertFalse(CryptoHelper.pinMatches("4321", saved));
        // Saving opens MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void verifyRejectsEmptyInvalidAndWrongLogins() {
        saveLogin();
        SavePasswordActvity a = savePassword(null);
        a.setMpinCardText.performClick();
        // Checks run in a fixed order: empty name, empty password, badly formed name, wrong
        // credentials; each step fixes the previous error to reach the next.
        a.usernameEdit.setText("");
        a.verifyUserText.performClick();
        assertEquals("enter Email / Mobile Number", a.usernameEdit.getError().toString());
        a.usernameEdit.setText("ann@example.com");
        a.verifyUserText.performClick();
        assertEquals("enter password", a.passwordEdit.getError().toString());
        a.usernameEdit.setText("ann");
        a.passwordEdit.setText("s3cret");
        a.verifyUserText.performClick();
        assertEquals("Email / Phone is not valid", a.usernameEdit.getError().toString());
        a.usernameEdit.setText("ann@example.com");
        a.passwordEdit.setText("wrong");
        a.verifyUserText.performClick();
        assertEquals("Error! Invalid credentials", toast());
        // A wrong password keeps the PIN form hidden.
        assertEquals(View.GONE, a.saveMpinLayout.getVisibility());
    }

    @Test
    public void skipAndNeverStoreAskAgainAndOpenMain() {
        SavePasswordActvity never = savePassword(null);
        // Never sets AskAgain to true and skip sets it to false; both continue to MainActivity.
        never.neverText.performClick();
        assertTrue(PrefsHelper.getBoolean("AskAgain"));
        assertEquals(MainActivity.class.getName(), next(never));
        SavePasswordActvity skip = savePassword(null);
        skip.skipText.performClick();
        assertFalse(PrefsHelper.getBoolean("AskAgain"));
        assertEquals(MainActivity.class.getName(), next(skip));
    }

    @Test
    public void eyeButtonShowsAndHidesPassword() {
        SavePasswordActvity a = savePassword(null);
        // Each click toggles between plain text and a password transformation.
        a.showPasswordButton.performClick();
        assertFalse(a.passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.showPasswordButton.performClick();
        assertTrue(a.passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    static int dot(ImageView v) {
        // Reads the drawable resource each dot was last set from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pinScreenFollowsDigitsAndUnlocksOnlyWithSavedPin() throws Exception {
        // The stored value is a hash, in the form SavePasswordActvity saves it.
        PrefsHelper.putString("SavedPassword", CryptoHelper.hashPin("1234"));
        PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Each typed digit fills one dot, so with two digits the third is still empty.
        a.passwordField.setText("12");
        assertEquals(R.drawable.password_entered, dot(a.pinDot2));
        assertEquals(R.drawable.password_white, dot(a.pinDot3));
        // The fourth digit triggers the check; a wrong PIN clears the field asynchronously, shows
        // the toast and empties the dots.
        a.passwordField.setText("9999");
        assertEquals(R.drawable.password_entered, dot(a.pinDot4));
        idleUntil(() -> a.passwordField.getText().length() == 0);
        assertEquals("Incorrect mPIN", toast());
        assertEquals(R.drawable.password_white, dot(a.pinDot1));
        assertFalse(a.isFinishing());
        // The correct PIN finishes the screen and opens MainActivity.
        a.passwordField.setText("1234");
        idleUntil(a::isFinishing);
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test
    public void forgotPinOpensVerifyForm() {
        PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Forgot PIN finishes this screen; its intent makes SavePasswordActvity open at
        // verification with setup and skip hidden.
        a.forgotPinView.performClick();
        Intent forgot = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        SavePasswordActvity s = savePassword(forgot);
        assertEquals(View.VISIBLE, s.verifyUserLayout.getVisibility());
        assertEquals(View.GONE, s.setMpinLayout.getVisibility());
        assertEquals(View.GONE, s.skipText.getVisibility());
    }
}
