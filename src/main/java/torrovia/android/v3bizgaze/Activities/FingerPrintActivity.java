package torrovia.android.v3bizgaze.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.p_2;
import androidx.biometric.q_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torrovia.ExxonMobil.R;

import f.h_2;

import java.util.concurrent.Executor;

/**
 * Shows a biometric prompt as soon as it is created. Success opens MainActivity. Error code 13 or
 * a third failure opens PasswordActivity. Each of these outcomes finishes this activity.
 */
public class FingerPrintActivity extends h_2 {

    public Executor executor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public TextView statusText;
    /**
     * Counts failed matches within this prompt; onCreate resets it to zero.
     */
    public int failedAttempts = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 106 with RESULT_OK shows success. Any other pair shows the failure
        // toast, including results for other request codes.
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
        int sdkInt = Build.VERSION.SDK_INT;
        // Run callbacks on the main thread.
        Executor mainExecutor;
        // Below API 28, callbacks are posted through a Handler on the main looper.
        if (sdkInt >= 28) {
            mainExecutor = b0.a_2.g_2.a(this);
        } else {
            Handler handler = new Handler(getMainLooper());
            mainExecutor = new h0.c_2(handler);
        }
        this.executor = mainExecutor;
        if (y() != null) {
            y().c();
        }
        failedAttempts = 0;
        biometricPrompt = new BiometricPrompt(FingerPrintActivity.this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        statusText.setText("Authentication error: " + errString);
                        Toast.makeText(getApplicationContext(),
                                        "Authentication error: " + errString, Toast.LENGTH_SHORT)
                                .show();
                        // PasswordActivity opens only when biometricPrompt is non-null. Otherwise
                        // this falls through to finish() and no next screen is started.
                        if(errorCode == 13){
                            if(biometricPrompt != null){
                                biometricPrompt.a();
                                Intent ide = new Intent(FingerPrintActivity.this,PasswordActivity.class);
                                startActivity(ide);
                                FingerPrintActivity.this.finish();
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                                // The return keeps the finish() below from running a second time.
                                return;
                            }
                        }
                        // Every other error closes the activity without starting another screen.
                        finish();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        statusText.setText("Authentication failed");
                        Toast.makeText(getApplicationContext(), "Authentication failed",
                                Toast.LENGTH_SHORT)
                                .show();
                        failedAttempts++;
                        // The equality test fires once, on the third failure. Later failures do
                        // not start PasswordActivity again.
                        if (failedAttempts == 3) {
                            biometricPrompt.a();
                            startActivity(new Intent(FingerPrintActivity.this,PasswordActivity.class));
                            FingerPrintActivity.this.finish();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        statusText.setText("Authentication succeeded!");
                        Toast.makeText(getApplicationContext(), "Authentication succeeded!",
                                Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(FingerPrintActivity.this,MainActivity.class));
                        FingerPrintActivity.this.finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                    }
                });

        String message1 = "Biometric login for " + getResources().getString(R.string.app_name) + " app";
        String message2 = "Unlock " + getResources().getString(R.string.app_name);
        String message3 = "Use account M-PIN";
        // Validate the prompt texts and build the prompt info.
        if (TextUtils.isEmpty(message1)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        if (!androidx.biometric.c_2.b(0)) {
            throw new IllegalArgumentException("Authenticator combination is unsupported on API " + sdkInt + ": "
                    + String.valueOf(0));
        }
        if (TextUtils.isEmpty(message3)) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        TextUtils.isEmpty(message3);
        // message3 is checked above as the negative text before it is passed in here.
        promptInfo =  new BiometricPrompt.PromptInfo(
                message1,
                message2,
                null,
                message3,
                true,false,0);

        // The prompt is shown only when this check returns 0. Any other result shows the toast,
        // opens PasswordActivity and finishes.
        boolean biometricReady = new p_2(new p_2.c_2(this)).a(15) == 0;
        if (biometricReady) {
            BiometricPrompt prompt = biometricPrompt;
            BiometricPrompt.PromptInfo info = promptInfo;
            if (info == null) {
                throw new IllegalArgumentException("PromptInfo cannot be null.");
            }
            FragmentManager clientManager = prompt.a;
            if (clientManager == null) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            } else if (clientManager.R()) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            } else {
                // Show the prompt through the biometric fragment, adding it when missing.
                FragmentManager fragmentManager = prompt.a;
                // Looking the fragment up by its tag reuses one that is already added, so only one
                // is attached.
                BiometricFragment fragment = (BiometricFragment) fragmentManager.H("androidx.biometric.BiometricFragment");
                if (fragment == null) {
                    fragment = new BiometricFragment();
                    androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                    transaction.f(0, fragment, "androidx.biometric.BiometricFragment", 1);
                    transaction.c();
                    fragmentManager.C(true);
                    fragmentManager.I();
                }
                FragmentActivity clientActivity = fragment.g();
                if (clientActivity == null) {
                    Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
                } else {
                    q_2 viewModel = fragment.T;
                    // The prompt info is stored before any launch path below reads it.
                    viewModel.e = info;
                    viewModel.f = null;
                    if (fragment.f0()) {
                        fragment.T.j = fragment.B(R.string.confirm_device_credential_password);
                    } else {
                        fragment.T.j = null;
                    }
                    // The API 21 check is evaluated first, so the second availability check runs
                    // only on 21 and later when f0() holds.
                    if (sdkInt >= 21 && fragment.f0() && new p_2(new p_2.c_2(clientActivity)).a(255) != 0) {
                        fragment.T.m = true;
                        fragment.h0();
                    } else if (fragment.T.o) {
                        // Launch is deferred by 600 ms when T.o is set.
                        fragment.S.postDelayed(new BiometricFragment.g_2(fragment), 600L);
                    } else {
                        fragment.l0();
                    }
                }
            }
        } else {
            // Reached when biometrics cannot be used: the user is sent to PasswordActivity
            // instead.
            Toast.makeText(this, "Cannot use biometric", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(FingerPrintActivity.this,PasswordActivity.class));
            finish();
        }
    }
}
