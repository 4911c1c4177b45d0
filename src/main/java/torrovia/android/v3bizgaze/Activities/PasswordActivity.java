/*
 * Gates entry behind a four-character PIN. Digits typed into the et_pwd_real field go to
 * PinTextWatcher, which copies them into pin and fills that many of the four dot images. It then
 * starts a thread that waits one second and, back on the UI thread, verifies when the field still
 * holds four characters. Pressing Go or Done on the keyboard verifies at once when four characters
 * are stored. verifyPassword compares them with the saved value and opens MainActivity on a match;
 * on either outcome it clears the field, which runs the watcher again and blanks every dot.
 */
package torrovia.android.v3bizgaze.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.ExxonMobil.R;

import app.prefs.AppUtils;
import app.prefs.CryptoHelper;
import app.prefs.PrefsHelper;
import androidx.appcompat.app.AppCompatActivity;

public class PasswordActivity extends AppCompatActivity  implements View.OnClickListener{
    public EditText passwordField=null;
    /**
     * Trimmed field contents as the watcher last saw them; shared by the watcher, the
     * editor-action listener and the delayed check, and null until the first edit.
     */
    public char[] pin;
    public ImageView pinDot1 , pinDot2 , pinDot3 , pinDot4;
    public TextView forgotPinView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        passwordField = (EditText) findViewById(R.id.et_pwd_real);

        forgotPinView=(TextView) findViewById(R.id.Id_TxtForgotPIN);
        passwordField.addTextChangedListener(new PasswordActivity.PinTextWatcher(passwordField));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        passwordField .setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    // Exactly four stored characters are required; with three digits, Done only
                    // hides the keyboard and checks nothing.
                    if (pin != null && pin.length == 4){
                        verifyPassword(String.valueOf(pin));
                    }
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

        pinDot1 = (ImageView) findViewById(R.id.et_pwd_1);
        pinDot2 = (ImageView) findViewById(R.id.et_pwd_2);
        pinDot3 = (ImageView) findViewById(R.id.et_pwd_3);
        pinDot4 = (ImageView) findViewById(R.id.et_pwd_4);

        // Every dot starts blank; the watcher switches them between password_white and
        // password_entered as the length changes.
        pinDot1.setImageResource(R.drawable.password_white);
        pinDot2.setImageResource(R.drawable.password_white);
        pinDot3.setImageResource(R.drawable.password_white);
        pinDot4.setImageResource(R.drawable.password_white);
        forgotPinView.setOnClickListener(this);

        // Focus plus the always-visible soft input mode opens the keyboard so digits can be typed
        // without a tap.
        passwordField.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    public class PinTextWatcher implements TextWatcher {
        public EditText editor;
        public PinTextWatcher(EditText editText){
            editor = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void afterTextChanged(Editable text) {
            // Trimming drops leading and trailing whitespace, so pin and the dot count reflect
            // only the kept characters.
            String inputValue = text.toString().trim();

            // Only the et_pwd_real field updates the dots; a watcher attached to any other editor
            // falls to default and does nothing.
            switch (editor.getId()){

                case R.id.et_pwd_real:

                    pin = inputValue.toCharArray();
                    // Marks dots 1 to min(length, 4) as entered; characters past the fourth change
                    // no dot.
                    for (int i = 0; i < pin.length; i++) {
                        if (i == 0) {
                            pinDot1.setImageResource(R.drawable.password_entered);
                        }
                        else if (i == 1) {
                            pinDot2.setImageResource(R.drawable.password_entered);
                        } else if (i == 2) {
                            pinDot3.setImageResource(R.drawable.password_entered);
                        } else if (i == 3) {
                            pinDot4.setImageResource(R.drawable.password_entered);
                        }
                    }

                    int pinLentgth = pin.length;

                    ImageView[] pinDotsArray = {pinDot1, pinDot2, pinDot3 , pinDot4};
                    // Blanks every dot at an index at or past the length; for example, length 2
                    // leaves dots 1 and 2 entered and 3 and 4 white, and length 0 whitens all
                    // four.
                    for (int j = 0; j < 4; j++) {
                        if (j > pinLentgth - 1) {
                            pinDotsArray[j].setImageResource(R.drawable.password_white);
                        }
                    }

                    // Check the PIN a second after the last change
                    Thread delayThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Every text change starts its own thread, and each one, on
                                // waking, reads the field as it is then rather than the text that
                                // started it.
                                sleep(1000);
                            } catch(InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                // Sitting in finally, the check still runs if sleep is
                                // interrupted; it is posted to the UI thread because the views may
                                // only be read there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For example, typing a fourth digit and deleting it
                                        // within the second leaves length 3, so no verification
                                        // happens.
                                        if(passwordField.getText().toString().trim().length()==4) {
                                            verifyPassword(String.valueOf(pin));
                                        }
                                    }
                                });
                            }
                        }
                    };

                    delayThread.start();

                    break;

                default:

                    break;
            }
        }
    }


    public void verifyPassword(String passwordByUser) {
        // The user's entry is checked against the value stored under the SavedPassword key, with
        // CryptoHelper.pinMatches deciding whether they match.
        if (CryptoHelper.pinMatches(passwordByUser, PrefsHelper.getString("SavedPassword"))) {

            startActivity(new Intent(PasswordActivity.this, MainActivity.class));
            // Finishing removes the PIN screen, so Back from MainActivity does not return to it.
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);


            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
        else
            AppUtils.showCustomToast(PasswordActivity.this, R.layout.custom_toast, "Incorrect mPIN");

        // Runs on both outcomes; clearing the text fires the watcher, which empties pin, whitens
        // all dots and starts a delayed check that finds length 0.
        passwordField.setText("");
        passwordField.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The forgot-PIN link opens SavePasswordActvity with isForgotPassword set to true and
            // closes this screen.
            case R.id.Id_TxtForgotPIN:
                try {
                    Intent loginintent = new Intent(PasswordActivity.this, SavePasswordActvity.class);
                    loginintent.putExtra("isForgotPassword",true);
                    startActivity(loginintent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);


                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
        }
    }
}
