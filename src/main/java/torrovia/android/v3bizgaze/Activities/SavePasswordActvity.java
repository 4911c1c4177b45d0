/*
 * Runs a three-panel flow for setting up a four-digit PIN. The panels are an intro card offering a
 * PIN, a check of the typed login against the stored one, and a PIN panel with new and confirm
 * fields. onCreate shows the intro card unless the launching intent has isForgotPassword true,
 * which opens the check directly and hides Skip. Each PIN field's PinTextWatcher copies its
 * trimmed text into newPin or confirmPin and lights that many dots, and onClick reads those arrays
 * when saving. Saving stores a hash under SavedPassword, and saving, Skip and Never all end in
 * openMainActivity.
 */
package torrovia.android.v3bizgaze.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovia.ExxonMobil.R;

import app.prefs.AppUtils;
import app.prefs.CryptoHelper;
import app.prefs.PrefsHelper;

import androidx.appcompat.app.AppCompatActivity;

public class SavePasswordActvity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The three panels of the flow; every transition sets all three visibilities together so
     * exactly one panel shows.
     */
    public LinearLayout setMpinLayout,verifyUserLayout,saveMpinLayout;
    public TextView skipText,neverText,setMpinCardText,saveMpinText,verifyUserText;
   public EditText newPasswordEdit,confirmPasswordEdit,usernameEdit, passwordEdit;
    /**
     * Trimmed contents of the new and confirm PIN fields, written only by PinTextWatcher; both
     * stay null until the matching field first changes, which the save case checks before reading
     * their lengths.
     */
    public char[] newPin,confirmPin;
    /**
     * Four indicator dots per PIN field, where character index 0 to 3 maps to Dot1 to Dot4.
     */
    public ImageView newPassDot1,newPassDot2,newPassDot3,newPassDot4,confirmPassDot1,confirmPassDot2,confirmPassDot3,confirmPassDot4;
    public ImageButton showPasswordButton;

    @Override
    public  void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_password);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        verifyUserText = findViewById(R.id.Id_TxtVerifyUser);
        skipText = findViewById(R.id.Id_TxtSkip);
        neverText = findViewById(R.id.Id_TxtNever);
        setMpinCardText = findViewById(R.id.Id_cardSetMPIN);
        saveMpinText = findViewById(R.id.Id_SaveMPIN);

        showPasswordButton = findViewById(R.id.imgShowPassword);


        setMpinLayout = findViewById(R.id.Id_LayoutSetMPIN);
        verifyUserLayout = findViewById(R.id.Id_LayoutVerifyUSer);
        saveMpinLayout=findViewById(R.id.Id_LayoutSaveMPIN);

        setMpinLayout.setVisibility(View.VISIBLE);
        verifyUserLayout.setVisibility(View.GONE);
        saveMpinLayout.setVisibility(View.GONE);


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing key reads as false, so a launch without this extra keeps the intro card.
            boolean isForgetPassword = extras.getBoolean("isForgotPassword",false);

            if(isForgetPassword){
                setMpinLayout.setVisibility(View.GONE);
                verifyUserLayout.setVisibility(View.VISIBLE);
                saveMpinLayout.setVisibility(View.GONE);
                skipText.setVisibility(View.GONE);
            }
        }

        verifyUserText.setOnClickListener(this);
        skipText.setOnClickListener(this);
        neverText.setOnClickListener(this);

        setMpinCardText.setOnClickListener(this);
        saveMpinText.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);



        newPasswordEdit = findViewById(R.id.edtNewPassword);
        confirmPasswordEdit = findViewById(R.id.edtConfirmPassword);

        usernameEdit =  findViewById(R.id.edtext_username);
        passwordEdit =  findViewById(R.id.edtext_password);


        // The stored login name is decrypted and prefilled into the username field; an empty
        // preference skips both the decryption and the prefill.
        String emailId = PrefsHelper.getString("Login_UserName");

        if(!emailId.equals("")){
            emailId = AppUtils.decryptString(emailId,"password");
            usernameEdit.setText(emailId);
        }

        // One watcher instance per field, each holding its own EditText, so the shared class can
        // tell the fields apart by view id.
        newPasswordEdit.addTextChangedListener(new PinTextWatcher(newPasswordEdit));
        confirmPasswordEdit.addTextChangedListener(new PinTextWatcher(confirmPasswordEdit));


        // The watchers use these dot fields, so they must be assigned before any text change
        // reaches a PIN field; nothing in onCreate sets PIN text before this point.
        newPassDot1= findViewById(R.id.imgNewpass1);
        newPassDot2= findViewById(R.id.imgNewpass2);
        newPassDot3= findViewById(R.id.imgNewpass3);
        newPassDot4= findViewById(R.id.imgNewpass4);

        confirmPassDot1= findViewById(R.id.imgConfirmpass1);
        confirmPassDot2= findViewById(R.id.imgConfirmpass2);
        confirmPassDot3= findViewById(R.id.imgConfirmpass3);
        confirmPassDot4= findViewById(R.id.imgConfirmpass4);

    }



    /**
     * Keeps the dot row of one PIN field in step with its text and publishes that text to newPin
     * or confirmPin for the save step.
     */
    public class PinTextWatcher implements TextWatcher {

        public EditText pinEdit;
        public PinTextWatcher(EditText pinEdit){
            this.pinEdit = pinEdit;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        public void afterTextChanged(Editable s) {
            // Trimming means spaces never count toward the dots or the PIN length.
            String editData = s.toString().trim();

            try {

                if(pinEdit.getId() == R.id.edtNewPassword) {
                    newPin = editData.toCharArray();
                    // Lights dots for indices 0 to length minus one; characters past the fourth
                    // light nothing more, so "12345" lights all four and leaves a length of 5,
                    // which the save step rejects.
                    for (int i = 0; i < newPin.length; i++) {
                        if(i ==0){
                            newPassDot1.setImageResource(R.drawable.password_entered);
                        }
                        else if(i ==1){
                            newPassDot2.setImageResource(R.drawable.password_entered);
                        }
                        else if(i ==2){
                            newPassDot3.setImageResource(R.drawable.password_entered);
                        }
                        else if(i ==3){
                            newPassDot4.setImageResource(R.drawable.password_entered);
                        }

                    }
                    // Blanks the dots past the current length so deleted characters clear; for a
                    // length of 2, Dot3 and Dot4 are reset.
                    resetDots(newPin.length,newPassDot1,newPassDot2,newPassDot3,newPassDot4);

                }
                else if(pinEdit.getId() == R.id.edtConfirmPassword) {
                    confirmPin = editData.toCharArray();
                    for (int i = 0; i < confirmPin.length; i++) {
                        if(i ==0){
                            confirmPassDot1.setImageResource(R.drawable.password_entered);
                        }
                        else if(i==1){
                            confirmPassDot2.setImageResource(R.drawable.password_entered);
                        }
                        else if(i ==2){
                            confirmPassDot3.setImageResource(R.drawable.password_entered);
                        }
                        else if(i ==3){
                            confirmPassDot4.setImageResource(R.drawable.password_entered);
                        }
                    }
                    resetDots(confirmPin.length,confirmPassDot1,confirmPassDot2,confirmPassDot3,confirmPassDot4);

                }

            } catch (Exception e) {
                // The error is logged and dropped, so a failed image update does not leave the
                // text callback.
                e.printStackTrace();

            }
        }

        // Resets the dots beyond the entered length to the empty image
        public void resetDots(int length,ImageView... dots) {

            // The check i > length - 1 means i >= length: a length of 0 blanks all four dots and a
            // length of 4 or more blanks none. If fewer than four dots are passed, the
            // out-of-range index is caught and the loop stops.
            for (int i = 0; i < 4; i++) {
                if (i > length - 1) {
                    try {
                        dots[i].setImageResource(R.drawable.password_white);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            // The checks run in order: empty username, empty password, then the email or phone
            // format, then an exact match against the decrypted stored login name and password.
            // Only the first failing check gives feedback.
            case R.id.Id_TxtVerifyUser:
                try {
                    String userEmail = usernameEdit.getText().toString();
                        String userPass = passwordEdit.getText().toString();

                        String emailId = PrefsHelper.getString("Login_UserName");
                        emailId = AppUtils.decryptString(emailId,"password");

                        String password = PrefsHelper.getString("Login_Password");
                        password = AppUtils.decryptString(password,"password");
                    if (userEmail.length() == 0) {
                            usernameEdit.setError("enter Email / Mobile Number");
                            usernameEdit.requestFocus();
                        } else if (userPass.length() == 0) {
                            passwordEdit.setError("enter password");
                            passwordEdit.requestFocus();
                        } else if (userEmail.length() > 0 && userPass.length() > 0) {
                            // The input is rejected only when it matches neither the platform
                            // email pattern nor the phone pattern.
                            if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches() && !Patterns.PHONE.matcher(userEmail).matches()) {
                                usernameEdit.requestFocus();
                                usernameEdit.setError("Email / Phone is not valid");
                            } else if (emailId.equals(userEmail) && password.equals(userPass)) {

                                // Clearing the field fires its watcher with empty text, which
                                // blanks the new-PIN dots and sets newPin to an empty array. Focus
                                // then moves there with the keyboard forced open before the PIN
                                // panel is shown.
                                newPasswordEdit.setText("");
                                newPasswordEdit.requestFocus();
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                setMpinLayout.setVisibility(View.GONE);
                                verifyUserLayout.setVisibility(View.GONE);
                                saveMpinLayout.setVisibility(View.VISIBLE);
                                AppUtils.showCustomToast(this, R.layout.custom_toast, "Verified!");

                            } else {
                                AppUtils.showCustomToast(this, R.layout.custom_toast, "Error! Invalid credentials");
                            }
                        }
                    }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                break;
            // The intro card leads to the credential check, not straight to PIN entry, so a PIN is
            // only set after the login is confirmed.
            case R.id.Id_cardSetMPIN:
                setMpinLayout.setVisibility(View.GONE);
                verifyUserLayout.setVisibility(View.VISIBLE);
                saveMpinLayout.setVisibility(View.GONE);

                break;
            case R.id.Id_SaveMPIN:
                // Both arrays must exist and hold exactly four characters. Any other case,
                // including fields never touched, shows the same mismatch toast.
                if(newPin != null && confirmPin != null && newPin.length == 4 && confirmPin.length == 4)
                {
                    // Compares the live trimmed field texts, which equal the arrays because the
                    // watchers store that same trimmed text.
                    if(newPasswordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim()))
                    {
                        // Only the hash from CryptoHelper.hashPin is stored. SplashScreenActivity
                        // treats a non-empty SavedPassword as a PIN being set and routes to
                        // FingerPrintActivity.
                        PrefsHelper.putString("SavedPassword",CryptoHelper.hashPin(String.valueOf(newPin)));
                        openMainActivity();
                    }
                    else
                    {
                        AppUtils.showCustomToast(this,R.layout.custom_toast,"New PIN and Confirm PIN doesn't match");
                    }
                }
                else
                {
                    AppUtils.showCustomToast(this,R.layout.custom_toast,"New PIN and Confirm PIN doesn't match");
                }

                break;
            // Never stores AskAgain as true and Skip stores it as false; neither saves a PIN
            // before moving on.
            case R.id.Id_TxtNever:
                   PrefsHelper.putBoolean("AskAgain",true);
                openMainActivity();
                break;
            case R.id.Id_TxtSkip:
                PrefsHelper.putBoolean("AskAgain",false);
                openMainActivity();
                break;
            case R.id.imgShowPassword:
                showHidePassword(v);
                break;


        }
    }

    /**
     * Compares against the shared instance from PasswordTransformationMethod.getInstance, so any
     * other transformation counts as visible and the next tap masks the field again; the eye icon
     * is swapped to match.
     */
    public void showHidePassword(View v){

        if(v.getId()==R.id.imgShowPassword)
        {
            if(passwordEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance()))
            {
                ((ImageButton)(v)).setImageResource(R.drawable.close_eye);

                //Show Password
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            else
            {
                ((ImageButton)(v)).setImageResource(R.drawable.open_eye);

                //Hide Password
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }
    /**
     * finish removes this screen from the back stack, so Back from the main screen does not return
     * to PIN setup; the transition is set after startActivity so it applies to this switch.
     */
    public final void openMainActivity()
    {
        Intent intent = new Intent(SavePasswordActvity.this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
    }
}
