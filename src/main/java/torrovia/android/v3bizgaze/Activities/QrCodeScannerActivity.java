/*
 * Scans a QR code with ZXingScannerView and returns its text to the calling activity. The caller
 * passes CallBackUrl and UniqueId extras, which are sent back with the decoded text under QRResult
 * with result code 105. onCreate shows the scanner layout and requests any missing brand
 * permissions. onResume starts the camera only once all of them are granted, and onPause and
 * onDestroy stop it. The close button finishes without setting a result.
 */
package torrovia.android.v3bizgaze.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;

import com.torrovia.ExxonMobil.R;

import app.prefs.AppUtils;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.google.zxing.Result;

public class QrCodeScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

    public ZXingScannerView scannerView;
    public ImageButton closeButton;
    /**
     * Starts empty, but an extras bundle lacking either key makes getString return null and
     * overwrite the default.
     */
    public String callbackUrl="";
    public String uniqueId="";
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_qr_code_scaner);
        FrameLayout QrFrameLayout =(FrameLayout)findViewById(R.id.Id_FraemlayoutScanner);
        closeButton=(ImageButton)findViewById(R.id.Id_Close);
        scannerView=(ZXingScannerView)findViewById(R.id.Id_QrScanner);
        Bundle extras = getIntent().getExtras();
        // With no extras at all, both values stay empty strings.
        if (extras != null) {
            callbackUrl = extras.getString("CallBackUrl");
            uniqueId =extras.getString("UniqueId");
        }
        requestCameraPermissions();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Returns true only when every permission from AppUtils.getBrandPermissions is already
     * granted; otherwise it requests the missing ones under code 101 and returns false, so
     * onResume skips the camera until a later resume.
     */
    public final boolean requestCameraPermissions() {
        // Gather every permission that is not granted yet into a list
        List<String> permissionRequested = new ArrayList<String>();
        for (String permission : AppUtils.getBrandPermissions()) {
            if (ContextCompat.checkSelfPermission(QrCodeScannerActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionRequested.add(permission);
            }
        }
        if (!permissionRequested.isEmpty()) {
            ActivityCompat.requestPermissions(QrCodeScannerActivity.this, permissionRequested.toArray(new String[permissionRequested.size()]), 101);
            return false;
        }else
            return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the camera and release it
        scannerView.stopCamera();
        // stopCamera runs before the field is nulled; onPause checks for null before touching it.
        scannerView = null;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Acts only on request code 107, the code the rationale dialog's OK button uses; any
            // other code reaches only the superclass.
            case 107: {
                if (grantResults.length > 0) {
                    // Only the first entry of grantResults is read and taken as the camera result.
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted){
                        //Show permission granted message in toast
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();
                    }
                    else {
                        //Show permission denied message in toast
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();

                        // The rationale dialog appears only on API 23 and later, and only when the
                        // user denied without choosing not to be asked again; OK asks for the
                        // camera alone under code 107.
                        if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            DialogInterface.OnClickListener okClicklistener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= 23)
                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 107);
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(QrCodeScannerActivity.this);
                            builder.setMessage("You need to allow access to both the permissions");
                            builder.setPositiveButton("OK", okClicklistener);
                            builder.setNegativeButton("Cancel", null);
                            builder.create().show();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released while paused; onResume starts it again
        if (scannerView != null)
            scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Permissions are checked again on every resume, so once they are granted, a later resume
        // starts the camera without restarting the activity.
        if(requestCameraPermissions()){
            // When no scanner view exists, a new one becomes the entire content view, replacing
            // the layout from onCreate and its close button.
            if(scannerView==null)
                setContentView(scannerView=new ZXingScannerView(this));
            // The handler is set on every resume, before the camera starts, so each decoded frame
            // reaches handleResult.
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    public void handleResult(Result result) {
        Intent data = new Intent();
        data.putExtra("QRResult", result.getText());
        data.putExtra("UniqueId", uniqueId);
        data.putExtra("CallBackUrl", callbackUrl);
        // 105 is a custom result code; the caller's onActivityResult must match it to read
        // QRResult, UniqueId and CallBackUrl.
        setResult(105, data);
        finish();
    }
}
