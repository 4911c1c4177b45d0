/*
 * Gates entry to the app behind a strong biometric prompt, falling back to PasswordActivity when
 * biometrics are unavailable, refused or repeatedly failed. onCreate builds the prompt and its
 * callback, then authenticates at once or redirects. The callback runs on the main executor and
 * shares failedAttempts and biometricPrompt with the activity. Success opens MainActivity, while
 * the negative button or a third failure opens the password screen. Every route finishes this
 * activity, so Back does not return to it.
 */
package torrovia.android.v3bizgaze.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.torrovia.ExxonMobil.R;

import java.util.concurrent.Executor;

public class FingerPrintActivity extends AppCompatActivity {

    public Executor executor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public TextView statusText;
    /**
     * Counts rejected biometric attempts. It is reset in onCreate and compared with 3 in
     * onAuthenticationFailed.
     */
    public int failedAttempts = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 106 with RESULT_OK shows success. Any other code, even with RESULT_OK,
        // shows the failure toast.
        if (resultCode == RESULT_OK && requestCode == 106) {
            Toast.makeText(FingerPrintActivity.this,
                    "Success: Verified user's identity",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(FingerPrintActivity.this,
                    "Failure: Unable to verify user's identity",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        statusText = findViewById(R.id.Id_TxtAuthStatus);
        // Run callbacks on the main thread.
        executor = ContextCompat.getMainExecutor(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Each creation of the activity starts with a fresh attempt count.
        failedAttempts = 0;
        // The callback reads the biometricPrompt field, which is assigned here before authenticate
        // is called below, so it is set by the time any callback fires.
        biometricPrompt = new BiometricPrompt(FingerPrintActivity.this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        statusText.setText("Authentication error: " + errString);
                        Toast.makeText(getApplicationContext(),
                                        "Authentication error: " + errString, Toast.LENGTH_SHORT)
                                .show();
                        // Tapping the negative button arrives as this error code and leads to the
                        // password screen instead of just closing.
                        if(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                            if(biometricPrompt != null){
                                biometricPrompt.cancelAuthentication();
                                Intent ide = new Intent(FingerPrintActivity.this,PasswordActivity.class);
                                startActivity(ide);
                                FingerPrintActivity.this.finish();
                                // Called after finish so the slide animation applies to this
                                // transition.
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                                return;
                            }
                        }
                        // Any other error, such as a user or system cancel, closes the activity
                        // without opening another screen.
                        finish();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        statusText.setText("Authentication failed");
                        Toast.makeText(getApplicationContext(), "Authentication failed",
                                Toast.LENGTH_SHORT)
                                .show();
                        failedAttempts++;
                        // Equality means the redirect happens exactly on the third failure.
                        // Failures one and two only update the status text and toast.
                        if (failedAttempts == 3) {
                            biometricPrompt.cancelAuthentication();
                            startActivity(new Intent(FingerPrintActivity.this,PasswordActivity.class));
                            FingerPrintActivity.this.finish();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        statusText.setText("Authentication succeeded!");
                        Toast.makeText(getApplicationContext(), "Authentication succeeded!",
                                Toast.LENGTH_SHORT).show();
                        // The activity finishes after starting MainActivity, so the prompt screen
                        // is not left on the back stack.
                        startActivity(new Intent(FingerPrintActivity.this,MainActivity.class));
                        FingerPrintActivity.this.finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                    }
                });

        String title = "Biometric login for " + getResources().getString(R.string.app_name) + " app";
        String subtitle = "Unlock " + getResources().getString(R.string.app_name);
        String negativeButtonText = "Use account M-PIN";
        // The builder requires a negative button text when device credentials are not allowed.
        // Confirmation required makes passive biometrics wait for an explicit tap.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText(negativeButtonText)
                .setConfirmationRequired(true)
                .build();

        // Any status other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, takes
        // the fallback branch.
        boolean biometricReady = BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
        if (biometricReady) {
            biometricPrompt.authenticate(promptInfo);
        } else {
            Toast.makeText(this, "Cannot use biometric", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(FingerPrintActivity.this,PasswordActivity.class));
            finish();
        }
    }
}
