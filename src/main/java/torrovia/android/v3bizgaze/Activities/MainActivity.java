/*
 * Runs a web app inside one full-screen WebView from files cached on the device, and links that
 * page to native features. On an online start it asks the server at the stored ServerUrl for a
 * version string. If that string differs from the stored VersionNumber, or the cache is missing,
 * the cached folder is cleared. startDownloads then fetches each zip folder in turn,
 * loadNextResource fetches the three page files, and finally index.html is opened from disk. The
 * page calls native code through the bridge registered in configureWebView, and native code
 * answers by evaluating script through runJavascript. Activity-result launchers, permission
 * results and Play update checks report back into shared pending-path, index and flag fields.
 */
package torrovia.android.v3bizgaze.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;

import callbacks.ActivityCallback;
import callbacks.RequestCallback;
import callbacks.ResponseCallback;
import app.download.DeleteFolderTask;
import app.download.FileDownloadTask;
import app.download.FileDownloader;
import app.download.NetworkManager;
import app.location.MorningAlarmReceiver;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;
import app.webbridge.WebAppBridge;

import melmemex.HideMainContentTask;
import melmemex.ShowMainContentTask;

import torrovia.android.v3bizgaze.BackgroundServices.ConnectivityReceiver;
import torrovia.android.v3bizgaze.Utils.BridgeCommand;
import torrovia.android.v3bizgaze.Utils.MyApplication;

import com.torrovia.ExxonMobil.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RequestCallback, ResponseCallback and ActivityCallback. onCreate stores this in
 * responseHandler, appCallback and fileCallback. Those fields are what the network, download and
 * delete helpers receive, so their replies arrive in the callback methods below.
 */
public class MainActivity extends AppCompatActivity implements RequestCallback, ResponseCallback, ActivityCallback, TextToSpeech.OnInitListener, ConnectivityReceiver.ConnectivityListener
{
    public LinearLayout internetLayout,downloadLayout,landscapeLayout;
    public FrameLayout mainFrame;
    public WebView webView;
    public WebSettings webSettings;
    /**
     * Callback of the full-screen view currently shown. onHideCustomView invokes it so the page
     * learns that the view has been dismissed.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ChromeClient chromeClient;
    /**
     * Pending WebView file-chooser callback. ChromeClient.onShowFileChooser sets it, and
     * fileChooserLauncher answers it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public FrameLayout customViewContainer;
    /**
     * Non-null exactly while a full-screen view from the page is attached. It blocks a second
     * onShowCustomView and tells onStop whether there is anything to hide.
     */
    public View customView;
    public SeekBar downloadSeekBar;
    public TextView progressText,progressTotalText,tryAgainButton;
    /**
     * File name that loadNextResource opens from the saved file path once all downloads are in
     * place.
     */
    public String indexPage="index.html";
    /**
     * Maps each zip name to the folder, under the saved file path, that its contents belong in. It
     * pairs with resourceFolders when the filesUrl resource is empty. The map is static and
     * rebuilt in every onCreate.
     */
    public static HashMap<String,String> zipPathMap = new HashMap<>();
    /**
     * Counterpart of zipPathMap, used together with resourceFoldersAlt when the filesUrl resource
     * is set.
     */
    public static HashMap<String,String> zipPathMapAlt = new HashMap<>();
    public String deviceManufacturer;public String deviceModel; public String androidId;public String latestVersion="";public String deviceToken="";
    /**
     * downloadIndex and resourceIndex start at -1 and are incremented before each use, so the
     * first call of startDownloads or loadNextResource works on entry 0. mobilePermissionId is
     * echoed back to the page when a 101 permission result is reported.
     */
    public int downloadIndex=-1;public int resourceIndex=-1;public int mobilePermissionId=0;
    public Dialog offlineDialog;
    /**
     * While true, the next result for request code 101 is reported to the page. It is reset after
     * one report, so later results stay silent.
     */
    public boolean permissionPromptPending=false;
    /**
     * Fetched one per loadNextResource call, in this order, after every folder has been
     * downloaded.
     */
    public String[] resourceNames={"index.html","index.core.min.js","index.themes.min.js"};
    /**
     * Read by downloadIndex together with resourceFoldersAlt, so both arrays must keep the same
     * length and order. Each entry plus ".zip" is a key in zipPathMap. The length also sets the
     * progress bar maximum in resetDownloadProgress.
     */
    public String[] resourceFolders={"settings","tenants/themes","platform","libs","signalr","_files/AppIcons"};
    /**
     * Flat names for the alternate layout. Each entry plus ".zip" is a key in zipPathMapAlt.
     */
    public String[] resourceFoldersAlt={"settings","themes","platform","libs","signalr","AppIcons"};
    public ResponseCallback fileCallback;public RequestCallback responseHandler;public ActivityCallback appCallback;
    /**
     * authHelper is consulted only by onBackPressed, through hasCredentials. The bridge that the
     * page actually talks to is a separate instance created in configureWebView.
     */
    public TextToSpeech textToSpeech;public WebAppBridge authHelper=null;
    /**
     * The GET_CONTENT intent in onShowFileChooser always uses this type. The page's accept types
     * therefore never narrow the file picker; they only decide which camera intents are offered.
     */
    public static String acceptAllMime="*/*";
    /**
     * file: URIs of the camera output files prepared in onShowFileChooser. They are returned by
     * fileChooserLauncher when the camera result carries no data. The video path is kept apart so
     * the result handler can pick whichever file the camera actually wrote.
     */
    public String pendingFilePath = null;
    public String pendingVideoPath = null;
    /**
     * Created in initAppUpdate and reused by onResume. onResume therefore depends on onCreate
     * having reached initAppUpdate.
     */
    public AppUpdateManager appUpdateManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            // Lets StrictMode allow every operation on this thread. File reads, the sleeps in
            // onStringResponse and clearAndRedownload, and helper work started from the main
            // thread are then not reported.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            if (getSupportActionBar() != null)
            {
                getSupportActionBar().hide();
            }

            // Requests are only started here; the answers arrive later in
            // onRequestPermissionsResult under code 101, and onCreate carries on without waiting.
            ensurePermissions(AppUtils.getBrandPermissions());

            // Keys are zip paths and values are target folders under the saved file path. Because
            // the maps are static and shared by every instance, they are rebuilt on each creation.
            zipPathMap=new HashMap<>();
            zipPathMap.put("settings.zip","/settings");
            zipPathMap.put("tenants/themes.zip","/tenants/themes");
            zipPathMap.put("platform.zip","/platform");
            zipPathMap.put("libs.zip","/libs");
            zipPathMap.put("signalr.zip","/signalr");
            zipPathMap.put("_files/AppIcons.zip","/_files/AppIcons");

            // The flat file names map onto the same top-level folders as zipPathMap, except
            // AppIcons.zip. That file targets /_files instead of /_files/AppIcons.
            zipPathMapAlt=new HashMap<>();
            zipPathMapAlt.put("settings.zip","/settings");
            zipPathMapAlt.put("themes.zip","/tenants/themes");
            zipPathMapAlt.put("platform.zip","/platform");
            zipPathMapAlt.put("libs.zip","/libs");
            zipPathMapAlt.put("signalr.zip","/signalr");
            zipPathMapAlt.put("AppIcons.zip","/_files");

            // Initialization completes asynchronously in onInit; playOrSpeak relies on that having
            // finished.
            textToSpeech = new TextToSpeech(this, this);

            responseHandler=this;
            appCallback=this;
            fileCallback = this;
            authHelper=new WebAppBridge(this);
            webView = (WebView) findViewById(R.id.Id_MainWebiview);
            customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
            downloadLayout = (LinearLayout) findViewById(R.id.Id_LayoutDownload);
            internetLayout = (LinearLayout) findViewById(R.id.Id_InternetLayout);
            landscapeLayout = (LinearLayout) findViewById(R.id.Id_LayoutLandscape);
            mainFrame = (FrameLayout) findViewById(R.id.Id_MainFrame);
            downloadSeekBar = (SeekBar) findViewById(R.id.id_SeekbarDownload);
            progressText = (TextView) findViewById(R.id.Id_TxtPrgress);
            progressTotalText = (TextView) findViewById(R.id.Id_TxtPrgressTotal);
            tryAgainButton = (TextView) findViewById(R.id.Id_BtnTryAgain);

            // The thumb is made invisible, and resetDownloadProgress disables the bar, so the seek
            // bar serves only as a progress display the user cannot drag.
            downloadSeekBar.getThumb().mutate().setAlpha(0);

            // Only the main frame starts visible. The WebView stays hidden until downloaded or
            // cached content is ready, and the offline branch below can reveal the no-internet
            // layout instead.
            mainFrame.setVisibility(View.VISIBLE);
            internetLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            landscapeLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);

            // Creates the cache folder before any download or read touches it.
            AppUtils.ensureFilesDirectory(MainActivity.this);

            //redirect to settings if no url exists
            if(PrefsHelper.getString("ServerUrl").equals("")){
                // Without a server URL there is nothing to load. The activity hands over to
                // settings and returns before the WebView, the device info and the update check
                // are set up.
                Intent intent=new Intent(MainActivity.this,SettingsActivity.class);
                startActivity(intent);
                finish();
                return;
            }

            resetDownloadProgress();
            configureWebView();
            // The device fields feed saveUserDevice. If this block throws, they stay null, and
            // saveUserDevice then skips the request because androidId is missing.
            try{
                deviceManufacturer= Build.MANUFACTURER;
                deviceModel= Build.MODEL;
                androidId=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // The version check only runs online. Its reply in onStringResponse decides between a
            // fresh download and loading the cached files.
            if(AppUtils.isNetworkConnected(MainActivity.this)){
                checkAppVersion();
            }
            else {
                //show no internet layout
                Toast.makeText(this,"No internet connection!",Toast.LENGTH_SHORT).show();
                internetLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

            // When the network is back, the flow restarts from the splash screen in a new task
            // that clears this activity, rather than retrying in place.
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppUtils.isNetworkConnected(MainActivity.this)){
                        Intent intent = new Intent(MainActivity.this, SplashScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(MainActivity.this,"No Internet Connection!",Toast.LENGTH_SHORT).show();
                        internetLayout.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                    }
                }
            });

            // Runs after both the online and the offline branch, but not when onCreate returned
            // early for a missing server URL.
            initAppUpdate();

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Asks Play for update info. When an update is available and the immediate type is allowed, it
     * starts the blocking full-screen update flow with request code 100. The listener runs on the
     * main thread, so it can start the flow directly.
     */
    public final void initAppUpdate()
    {
        // One manager per activity; one already set (the Play fake in tests) is kept.
        if (appUpdateManager == null)
        {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        OnSuccessListener<AppUpdateInfo> updateListener = new OnSuccessListener<AppUpdateInfo>()
        {
            @Override
            public void onSuccess(AppUpdateInfo updateInfo)
            {
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && updateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)))
                { // Request the update.

                    try
                    {
                        appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 100);

                    }
                    catch (IntentSender.SendIntentException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // Only success is handled. A failed lookup starts no update and leaves the app running
        // normally.
        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateListener);
    }

    /**
     * Collects every permission not yet granted and requests only those, under code 101. It
     * returns true without prompting when nothing is missing, which includes an empty array. A
     * false return only means a request was started; the outcome arrives in
     * onRequestPermissionsResult.
     */
    public final boolean ensurePermissions(String[] permissions)
    {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty())
        {
            return true;
        }
        else
        {
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 101);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // Results of ensurePermissions, and of any other 101 request that leaves
            // permissionPromptPending set.
            case 101:
                //get Device Permissions allowed or not
                if (grantResults.length > 0)
                {
                    // Reports once. The first pass sends the outcome held in grantResults[0] to
                    // the page and clears permissionPromptPending, so the remaining passes do
                    // nothing.
                    for (String permission : permissions)
                    {
                        if (permissionPromptPending)
                        {
                            String content = "";
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                            {
                                // With mobilePermissionId 7 the script reads
                                // allowMobilePermission(7,true); the boolean is concatenated as
                                // the literal true or false.
                                content = "Unibase.Platform.Helpers.MobileHelper.allowMobilePermission(" + mobilePermissionId + "," + true + ");";
                            }
                            else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                            {
                                content = "Unibase.Platform.Helpers.MobileHelper.allowMobilePermission(" + mobilePermissionId + "," + false + ");";
                            }

                            runJavascript(content);
                            permissionPromptPending = false;
                        }
                    }
                }
                break;

            // Answer to the coarse plus background location request made by
            // showLocationPermissionDialog.
            case 102:

                boolean isCoarseLocationAllowed = false;
                boolean isBackGroundLocationAllowed = false;
                for (int i = 0; i < permissions.length; i++)
                {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a result of at
                        // least PERMISSION_GRANTED means granted.
                        if (grantResults[i] >= PackageManager.PERMISSION_GRANTED)
                        {
                            isCoarseLocationAllowed = true;
                        }
                        else
                        {
                            // A coarse denial leaves the whole callback at once, so no alarm is
                            // scheduled.
                            Toast.makeText(getApplicationContext(), "Location Permission denied", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    else
                    {
                        // A background grant also sets the coarse flag, because background access
                        // is only granted alongside foreground location.
                        if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                        {
                            if (grantResults[i] >= PackageManager.PERMISSION_GRANTED)
                            {
                                Toast.makeText(getApplicationContext(), "Background location location permission allowed", Toast.LENGTH_SHORT).show();
                                isBackGroundLocationAllowed = true;
                                isCoarseLocationAllowed=true;
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Background location location permission denied", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The decision is taken at the last index. showLocationPermissionDialog
                        // lists background location last, so both flags have been seen by then.
                        if (i == permissions.length - 1)
                        {
                            if (isCoarseLocationAllowed && isBackGroundLocationAllowed)
                            {
                                scheduleMorningAlarm();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds a prefix from the current date and time; createTempFile appends a unique part and the
     * .jpg suffix. The file lives in the app's external Pictures folder, and the method throws
     * IOException when the file cannot be created.
     */
    public static File createImageFile(MainActivity activity) throws IOException
    {
        String imageFileName = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+ "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName,".jpg",storageDir);
        return imageFile;
    }

    /**
     * Same scheme as createImageFile, with a file_ prefix and a .3gp suffix, in the same Pictures
     * folder.
     */
    public static File createVideoFile(MainActivity activity) throws IOException
    {
        String videoFileName = "file_" + new SimpleDateFormat("yyyy_mm_ss").format(new Date())+ "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File videoFile = File.createTempFile(videoFileName,".3gp",storageDir);
        return videoFile;
    }

    /**
     * Turns the chooser result into the Uri array that WebView expects, choosing between a camera
     * output file, a multi-select ClipData, a single picked item and an in-memory thumbnail.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        Uri[] results = null;

        // There is nothing to answer without a pending callback. Below API 21 none is ever stored,
        // because onShowFileChooser only sets it from 21 upward.
        if (filePathCallback == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return;
        }

        // Check that the response is a good one
        if(result.getResultCode() == Activity.RESULT_CANCELED)
        {
            // If the user cancelled the request
            filePathCallback.onReceiveValue(null);
        }

        else
        {
            // Result codes other than OK and CANCELED skip this block, so results stays null and
            // the page receives null.
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                if (null == filePathCallback)
                {
                    return;
                }

                Intent intent = result.getData();
                String dataString = null;
                ClipData clipData = null;

                // A camera app that writes to EXTRA_OUTPUT may return RESULT_OK with no intent at
                // all. The calls then throw, the exception is caught, and both values stay null.
                // This sends control to the pending-file branch below.
                try
                {
                    clipData = intent.getClipData();
                    dataString = intent.getDataString();
                }
                catch (Exception ex){
                    clipData = null;
                }

                // Camera case: nothing came back in the intent, so the file prepared in
                // onShowFileChooser is the answer.
                if (clipData == null && dataString == null && pendingFilePath != null)
                {
                    // Of the photo and the video file, the camera that was used has written to its own.
                    if (pendingVideoPath != null && new File(Uri.parse(pendingFilePath).getPath()).length() == 0)
                    {
                        pendingFilePath = pendingVideoPath;
                    }
                    results = new Uri[]{Uri.parse(pendingFilePath)};
                }
                else if (clipData != null)
                {
                    // Multi-select: one Uri per ClipData item, in item order.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                else
                {
                    // Reached when a single item was picked or no camera file was prepared. A
                    // picked item leaves dataString set, the thumbnail lookup throws and is
                    // caught, and the picked Uri is returned. A thumbnail in the "data" extra is
                    // instead inserted into MediaStore, and the resulting content URI string
                    // becomes the answer. If neither happens, the page gets null.
                    Bitmap bitmap = null;
                    try {
                        bitmap = (Bitmap) intent.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        dataString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                    } catch (Exception ex) {}
                    results = dataString == null ? null : new Uri[]{Uri.parse(dataString)};
                }
            }
            // The callback is answered and then cleared, so the next chooser request starts clean.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    });

    /**
     * Acts only on result code 105 that carries data. The script is the function name from the
     * CallBackUrl extra, called with the scan result and UniqueId as quoted JavaScript strings.
     * With callback cb, result abc and id 9, it reads cb("abc","9");.
     */
    public ActivityResultLauncher<Intent> qrScanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        if (!(result.getData() == null))
        {
            if (result.getResultCode() == 105)
            {
                Intent resultIntent = result.getData();
                String QRResult = resultIntent.getStringExtra("QRResult");
                String UniqueId = resultIntent.getStringExtra("UniqueId");

                String jsString = resultIntent.getStringExtra("CallBackUrl") +
                        "(" + JSONObject.quote(QRResult) + "," + JSONObject.quote(UniqueId) + ");";

                runJavascript(jsString);
            }
        }
    });

    /**
     * Shows the first recognition result as a toast when it is not empty.
     */
    public ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        if (!(result.getData() == null))
        {
            if(result.getResultCode() == RESULT_OK)
            {
                Intent intent = result.getData();
                ArrayList<String> arrayList=intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if(arrayList.get(0).toString()!=null && !arrayList.get(0).toString().equals("")){
                    Toast.makeText(MainActivity.this,arrayList.get(0).toString(),Toast.LENGTH_SHORT).show();
                }
            }
        }
    });

    /**
     * Runs after returning from the system battery-optimization screen. If the app is now exempt,
     * BatterysaverRestricted is stored as true, which stops showBatterySaverDialog from appearing
     * again. The check only exists from API 23.
     */
    public ActivityResultLauncher<Intent> batterySettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        try
        {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (pm.isIgnoringBatteryOptimizations(getPackageName()))
                {
                    Log.e("PowerManager", "ignored");
                    PrefsHelper.putBoolean("BatterysaverRestricted", true);
                }
            }
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    });

    public class ChromeClient extends WebChromeClient
    {
        /**
         * Page alerts are confirmed immediately without any UI, so the page's script continues as
         * if the user pressed OK.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        /**
         * Offers a chooser whose main entry is a file picker for any type. Camera capture intents
         * for photo and video are added when the page's accept types allow them, each with a
         * prepared output file. Returning true commits to answering the callback later through
         * fileChooserLauncher.
         */
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            if (Build.VERSION.SDK_INT >= 21)
            {
                // The video path is reset so a path left over from an earlier chooser is not
                // returned for this one.
                MainActivity.this.filePathCallback = filePathCallback;
                pendingVideoPath = null;

                String[] acceptedMimes = fileChooserParams.getAcceptTypes();

                boolean allowImages = false;
                boolean allowVideo = false;

                for (String mime : acceptedMimes)
                {
                    for (String splittedMime : mime.split(", ?+"))
                    {
                        switch (splittedMime)
                        {
                            case "image/*": allowImages = true; break;
                            case "video/*": allowVideo = true; break;
                            case "*/*":
                                allowImages = true;
                                allowVideo = true;
                                break;
                        }
                    }
                }

                if (fileChooserParams.getAcceptTypes().length == 0)
                {
                    allowImages = true; allowVideo = true;
                }

                Intent takePictureIntent = null, takeVideoIntent = null,
                            takeFileIntent = null;

                if (allowImages)
                {
                    takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // An output file is only prepared when some camera app can handle the intent.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null)
                    {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try
                        {
                            photoFile = MainActivity.createImageFile(MainActivity.this);
                            takePictureIntent.putExtra("PhotoPath", pendingFilePath);
                        }
                        catch (IOException ex)
                        {
                            // Error occurred while creating the File
                            Log.e("Image", "Image file creation failed", ex);
                        }

                        // On success, the full-size photo is written to this file and its file:
                        // URI becomes the pending answer. On failure, the photo option is dropped
                        // and no pending path remains.
                        if (photoFile != null)
                        {
                            pendingFilePath = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        }
                        else
                        {
                            pendingFilePath = null;
                            takePictureIntent = null;
                        }
                    }
                }

                if(allowVideo)
                {
                    takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (takeVideoIntent.resolveActivity(getPackageManager()) != null)
                    {
                        File videoFile = null;
                        try
                        {
                            // Create the File where the video should go
                            videoFile = MainActivity.createVideoFile(MainActivity.this);
                        }
                        catch (IOException ex) { Log.e("TAG", "Video file creation failed", ex); }
                        // Continue only if the File was successfully created
                        if (videoFile != null)
                        {
                            // Beside the photo camera, the video's path is kept apart from the photo's.
                            pendingVideoPath = "file:" + videoFile.getAbsolutePath();
                            // When there is no photo intent, the video file is also the primary
                            // pending path, so the result handler returns it directly.
                            if (takePictureIntent == null) pendingFilePath = pendingVideoPath;
                            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                        }
                        else
                        {
                            pendingFilePath = null;
                            takeVideoIntent = null;
                        }
                    }
                }

                // The file picker is always present, whatever the accept types, and always accepts
                // any type.
                takeFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                takeFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                takeFileIntent.setType(acceptAllMime);

                Intent[] alternateIntents;

                // Only camera intents that survived file creation are listed beside the file
                // picker. An empty array leaves the picker alone.
                if (takePictureIntent != null && takeVideoIntent != null)
                {
                    alternateIntents = new Intent[] { takePictureIntent, takeVideoIntent };
                }
                else if (takePictureIntent != null)
                {
                    alternateIntents = new Intent[] { takePictureIntent };
                }
                else if (takeVideoIntent != null)
                {
                    alternateIntents = new Intent[] { takeVideoIntent };
                }
                else
                {
                    alternateIntents = new Intent[] { };
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, takeFileIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, alternateIntents);

                fileChooserLauncher.launch(chooserIntent, null);
                return true;
            }
            else
            {
                // Below API 21, returning false leaves file choosing to WebView's default
                // handling.
                return false;
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation hint is ignored; both variants share one code path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view at a time. A second request is refused by telling its
            // callback the view is already hidden.
            if (customView != null)
            {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            // The WebView is hidden while the custom view fills its container, and
            // onHideCustomView reverses these steps.
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Returns when nothing is shown, so the extra call from onStop has no effect in that
            // case.
            if (customView == null)
            {
                return;
            }

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            // The page is notified before customView is cleared, and clearing it allows the next
            // onShowCustomView to succeed.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            // The second argument grants location only to origins that isAppUrl accepts. The false
            // third argument means the decision is not retained, so each request is decided
            // afresh.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Only the app's own pages (its files and its server) get the location.
            callback.invoke(origin, isAppUrl(origin), false);
        }
        public View loadingView;
        /**
         * The progress view is inflated once and reused for every later video load.
         */
        public View getVideoLoadingProgressView () {
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                loadingView = inflater.inflate(R.layout.video_progress, null);
            }
            return loadingView;
        }
    }

    public class PageClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            String target;
            if ((url.substring(0,1)).contains("/"))
            {
                target = url.substring(1);
            }
            else
            {
                target = url;
            }

            if (isAppUrl(target))
            {
                view.loadUrl(target);
            }
            else
            {
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                }
                catch (ActivityNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon){
            super.onPageStarted(view,url,favicon);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
        }
    }

    /**
     * Every file: URL counts as the app's own. Other URLs count only when they match the origin of
     * the stored ServerUrl or of the filesUrl resource.
     */
    private boolean isAppUrl(String url)
    {
        Uri target = Uri.parse(url);
        if ("file".equalsIgnoreCase(target.getScheme()))
        {
            return true;
        }
        return hasSameOrigin(target, PrefsHelper.getString("ServerUrl"))
                || hasSameOrigin(target, getResources().getString(R.string.filesUrl));
    }

    /**
     * Compares host ignoring case, scheme ignoring case, and port exactly. A null or empty base,
     * or a target without a host, never matches. Uri.getPort gives -1 when no port is written, so
     * a target with an explicit 443 does not match a base that omits its port.
     */
    private static boolean hasSameOrigin(Uri target, String base)
    {
        if (base == null || base.isEmpty() || target.getHost() == null)
        {
            return false;
        }
        Uri baseUri = Uri.parse(base);
        return target.getHost().equalsIgnoreCase(baseUri.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(baseUri.getScheme())
                && target.getPort() == baseUri.getPort();
    }

    /**
     * Sets up the WebView before any page loads: settings for the cached page app, the script
     * bridge, the page and chrome clients, and a download handler. Any failure is only logged,
     * leaving the WebView partly configured.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView() {
        try {
            webSettings = webView.getSettings();
            // JavaScript and DOM storage are what the page app runs on. The page is opened from a
            // file: path, and the file-access flags let it read its sibling cached files and reach
            // other origins from there.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSaveFormData(false);
            WebView.setWebContentsDebuggingEnabled(true);

            // A new bridge instance is exposed to page scripts under this name. It reports to
            // appCallback, which is this activity.
            webView.addJavascriptInterface(new WebAppBridge(this,appCallback), "_Unibase"); //for inter android js conversation
            webView.setWebViewClient(new PageClient()); //for link load in same page
            // The chrome client is kept in a field so onStop can call its onHideCustomView.
            chromeClient=new ChromeClient();
            webView.setWebChromeClient(chromeClient);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    // The page's cookies and user agent are copied onto the request, so the server
                    // sees the same session that started the download.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    // The name is guessed from the URL, the Content-Disposition header and the
                    // MIME type. The same guess is used for the title and for the file in the
                    // public Downloads folder.
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                }
            }); //for file downloads

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The bar allows 100 steps per folder: six resourceFolders give a maximum of 600. The text
     * labels restart at 0 % and 0/100.
     */
    public final void resetDownloadProgress() {
        try {
            downloadSeekBar.setMax(100 * resourceFolders.length);
            downloadSeekBar.setProgress(0);
            downloadSeekBar.setEnabled(false);
            progressText.setText("0" + " " + "%");
            progressTotalText.setText("0" + "/" + "100");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Advances to the next resource folder and starts a FileDownloader for it. Once every folder
     * is done, it stores the version and moves on to the page files. Each call handles exactly one
     * step, because downloadIndex is incremented first.
     */
    public final void startDownloads()
    {
        try
        {
            // HideMainContentTask runs on the UI thread before each step.
            runOnUiThread(new HideMainContentTask(this));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // The first call moves from -1 to 0 and fetches settings. The sixth fetches
            // _files/AppIcons. The seventh reaches 6, which is not below the length 6, and
            // finishes.
            downloadIndex++;
            if (downloadIndex < resourceFolders.length)
            {
                // An empty filesUrl resource selects the primary names and map; otherwise the flat
                // alternate names are used with zipPathMapAlt.
                if (getResources().getString(R.string.filesUrl).equals(""))
                {
                    new FileDownloader(MainActivity.this, resourceFolders[downloadIndex], zipPathMap, appCallback, downloadIndex);
                }
                else
                {
                    new FileDownloader(MainActivity.this, resourceFoldersAlt[downloadIndex], zipPathMapAlt, appCallback, downloadIndex);
                }
            }
            else
            {
                // The version is saved only after the last folder. If a download changing from
                // version A to B is interrupted, A stays stored, and the next start sees a
                // mismatch and downloads again.
                PrefsHelper.putString("VersionNumber", latestVersion);
                try
                {
                    runOnUiThread(new ShowMainContentTask(this));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                // With all folders in place, the three page files are fetched next.
                loadNextResource();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The resource index is passed as a quoted string, so index 3 yields executeCallback("3").
     */
    public void executeFileCacheCallback(String combination, int resourceIndex) {
        try {
            String jsString = "Unibase.Platform.Helpers.FileCacheHelper.Instance().executeCallback(\"" + resourceIndex + "\");";
            runJavascript(jsString);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delegates to loadNextResource, which increments resourceIndex before use and so moves to the
     * following name.
     */
    public void retryLoad() {
        try {
            loadNextResource();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the next of the three page files. After the last one, it opens the cached index.html
     * in the WebView. settings.js is patched on every call.
     */
    public void loadNextResource() {
        //called after each file download
        try {
            // Patching on every call means settings.js receives the server URL as soon as the
            // settings folder exists. Once patched, later calls leave the file unchanged.
            patchSettingsFile();

            resourceIndex++;

            // From -1 the calls move to 0 for index.html, 1 for the core script and 2 for the
            // themes script. At 3, the cached page is opened.
            if (resourceIndex < resourceNames.length) {
                new FileDownloadTask (MainActivity.this, resourceNames[resourceIndex], 0, true, false, appCallback);
            } else {
                String location = "";
                try {
                    // The page is only opened when index.html exists locally. Otherwise the
                    // WebView stays as it was.
                    File file = new File(AppUtils.getSavedFilePath(this), indexPage);
                    if (file.exists()) {
                        location = "file://" + file.toString();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!location.equalsIgnoreCase("")) {
                    String url = location;
                    // History and cache are cleared before loading, so pages and assets from an
                    // earlier load do not linger.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.clearHistory();
                                webView.clearCache(true);
                                webView.loadUrl(url); //load file from cache
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With stored credentials, the page itself runs its exit flow; otherwise the native exit
        // sheet asks. The back key never walks back through WebView history.
        if (authHelper.hasCredentials())
        {
            runJavascript("Unibase.Themes.Compact.Components.Nav.Instance().exitMobileApp()");
        }
        else
        {
            showExitSheet();
        }
    }

    /**
     * Shows a bottom sheet asking to leave. Yes clears the WebView history and cache and finishes
     * the activity; No only dismisses the sheet.
     */
    public final void showExitSheet() {
        View view = this.getLayoutInflater().inflate(R.layout.bottom_sheet_exit, null);
        BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.SheetDialog);
        sheet.setContentView(view);
        sheet.show();

        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        Button btnNo = (Button) view.findViewById(R.id.btnNO);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sheet != null) {
                    sheet.dismiss();
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (webView != null)
                        {
                            webView.clearHistory();
                            webView.clearCache(true);
                        }
                    }
                });
                finish();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheet != null) {
                    sheet.dismiss();
                }
            }
        });
    }

    /**
     * Reads settings.js fully as UTF-8, one character at a time. When it contains the exact
     * server_url function returning an empty string, that function is rewritten to return the
     * stored ServerUrl. Any other spelling of the function does not match and is left alone. An
     * IOException is logged and the file is kept.
     */
    public final void patchSettingsFile(){
        try{

            File file = new File(AppUtils.getSavedFilePath(MainActivity.this) + "/settings", "settings.js");
            if(file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                StringBuilder stringBuilder = new StringBuilder();
                int i;
                while ((i = reader.read()) != -1) {
                    stringBuilder.append((char) i);
                }
                if(stringBuilder.toString().contains("server_url: function () { return ''; }")){
                    String jsContent = stringBuilder.toString().replace("server_url: function () { return ''; }", "server_url: function () { return '"+PrefsHelper.getString("ServerUrl")+"';}");
                    writeSettingsFile(jsContent);
                }
                inputStream.close();
            }
        }catch(IOException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites settings.js with the given text, but only if the file already exists; a missing
     * file is never created.
     */
    public final void writeSettingsFile(String content){
        try{
            File file = new File(AppUtils.getSavedFilePath(MainActivity.this) + "/settings/settings.js");
            if(file.exists()) {
                FileOutputStream stream = new FileOutputStream(file.toString());
                stream.write(content.getBytes(StandardCharsets.UTF_8));
                stream.flush();
                stream.close();
            }
        }catch(IOException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(){
    }

    /**
     * Registers this device with the server using Basic authorization built from the given token.
     * The device token comes from preferences, and the unique id is the Android ID. Without an
     * Android ID, nothing is sent.
     */
    public void saveUserDevice(String authToken){
        try{
            deviceToken = PrefsHelper.getString("DeviceToken");
            if(androidId!=null && !androidId.isEmpty()){
                String saveDeviceUrl = PrefsHelper.getString("ServerUrl") + "/apis/v4/unibase/common/platform/saveuserdevices";
                JSONObject savePostData = new JSONObject();
                HashMap<String,String> headerData=new HashMap<>();
                headerData.put("Authorization","Basic "+authToken);
                savePostData.accumulate("DeviceName", deviceManufacturer + " " + deviceModel);
                savePostData.accumulate("DeviceType", "Android");
                savePostData.accumulate("DomainName", getResources().getString(R.string.serverUrl).replace("https://","").replace("http://",""));
                savePostData.accumulate("Token", deviceToken);
                savePostData.accumulate("DeviceUniqueId", androidId);
                savePostData.accumulate("authToken","");
                // The reply arrives through responseHandler. onJsonResponse only acts on
                // userGPSStatus, so a saveUserDevices reply has no effect there.
                new NetworkManager(MainActivity.this,responseHandler,false).sendJsonRequest(2,saveDeviceUrl, BridgeCommand.saveUserDevices,savePostData,headerData);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void updateDeviceStatus(int mobileDeviceTypeId,boolean status){
        // The Android ID is placed in single quotes and the status as a literal boolean:
        // updateUserDeviceStatus('abc',2,true);
        String javascriptUrl = "Unibase.Platform.Helpers.MobileHelper.Instance().updateUserDeviceStatus('" + this.androidId + "'," + mobileDeviceTypeId + "," + status + ");";
        runJavascript(javascriptUrl);
    }

    public final void validateLogin(String userName, String password)
    {
        // Both strings are decrypted through AppUtils.decryptString and quoted as JavaScript
        // strings before being passed to the page's login validation, with true as the third
        // argument.
        String javascriptUrl = "Unibase.Themes.Providers.Login.Instance().validate(" + JSONObject.quote(AppUtils.decryptString(userName, "password")) + "," + JSONObject.quote(AppUtils.decryptString(password, "password")) + ",true);";
        runJavascript(javascriptUrl);
    }

    /**
     * Requests the latest version string from the server with an empty Authorization header. The
     * reply is handled in onStringResponse under getVersion, and failures in onFailure. Any
     * exception while sending is only logged.
     */
    public final void checkAppVersion()
    {
        try{
            HashMap<String,String> headerData=new HashMap<>();
            headerData.put("Authorization","");
            new NetworkManager(MainActivity.this, responseHandler,true).sendStringRequest(1,PrefsHelper.getString("ServerUrl") + "/apis/v4/App/GetVersion", BridgeCommand.getVersion,"",headerData);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onFailure()
    {
        // Any request failure only shows a toast. The screen is left as it was, so an
        // offline-looking start keeps its hidden WebView.
        Toast.makeText(this,"Something went wrong!",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onJsonResponse(JSONObject jsonObject, BridgeCommand type)
    {
        // Only the GPS status reply is handled. Its "result" field holds JSON as text, which is
        // parsed a second time.
        if (type == BridgeCommand.userGPSStatus)
        {
            String strJson = null;
            try
            {
                strJson = jsonObject.getString("result");
                JSONObject jsonObjectResult = new JSONObject(strJson);
                // Status "1" turns tracking on. The user id and an isGPSServiceEnabled flag of 1
                // are stored, preferences are initialized first if needed, and then battery and
                // location permissions are prepared.
                if (jsonObjectResult.getString("GpsStatusId").equalsIgnoreCase("1"))
                {
                    PrefsHelper.putString("UserId", jsonObjectResult.getString("UserId"));
                    if (PrefsHelper.preferences == null)
                    {
                        PrefsHelper.init();
                    }
                    SharedPreferences.Editor editor = PrefsHelper.preferences.edit();
                    editor.putInt("isGPSServiceEnabled", 1);
                    editor.apply();
                    // Xiaomi devices get an extra AppUtils dialog in addition to the general
                    // battery saver dialog.
                    if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
                    {
                        AppUtils.showBatterySaverDialog(this);
                    }
                    showBatterySaverDialog();
                    //Add  Permission For Android 10
                    boolean isGoingToAskPermission = false;
                    // Tracking starts at once only when both coarse and background location are
                    // granted. Any missing permission leads to the explanation dialog and the 102
                    // request instead.
                    boolean isCoarseLocation = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                    if (isCoarseLocation)
                    {
                        boolean isBackGroundLocation = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
                        if (isBackGroundLocation)
                        {
                            isGoingToAskPermission = false;
                            scheduleMorningAlarm();
                        }
                        else
                        {
                            isGoingToAskPermission = true;
                        }
                    }
                    else
                    {
                        isGoingToAskPermission = true;
                    }

                    if (isGoingToAskPermission)
                    {
                        showLocationPermissionDialog();
                    }
                }
                else
                {
                    // Any other status stops the GPS service and schedules the stop alarm.
                    AppUtils.stopGpsService(MainActivity.this);
                    AppUtils.scheduleStopAlarm(this);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStringResponse(String status, BridgeCommand type)
    {
        try {
            if(type == BridgeCommand.getVersion)
            {
                // An empty reply does nothing, leaving the screen as onCreate set it.
                if(status.length() > 0){

                    latestVersion = status;

                    String currentVersion = PrefsHelper.getString("VersionNumber");
                    // No stored version, or a different one, forces a full clear and download. A
                    // stored 1.2 with a reply of 1.3 redownloads; a reply of 1.2 goes on to check
                    // the cache.
                    if(currentVersion.equalsIgnoreCase("") || !currentVersion.equalsIgnoreCase(status)) {
                        //old version check
                        clearAndRedownload();
                    }
                    else {
                        //current version
                        AppUtils.ensureFilesDirectory(MainActivity.this);
                        Thread.sleep(1000);
                        File file=new File(AppUtils.getSavedFilePath(MainActivity.this));
                        // Cached files are reused only when the folder is non-empty and
                        // isfileDownloaded is set. A non-empty folder without the flag is cleared
                        // and fetched again, and a missing or empty folder is downloaded when
                        // online.
                        if(file.exists() && file.listFiles().length>0) {
                            if(PrefsHelper.getBoolean("isfileDownloaded")) {

                                try {
                                    runOnUiThread(new ShowMainContentTask(this));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                loadNextResource(); //if files exist load locally
                            }
                            else{
                                clearAndRedownload();
                            }
                        }
                        else{
                            //check network before download
                            if(AppUtils.isNetworkConnected(MainActivity.this)){
                                startDownloads(); //download files if not exists
                            }
                            else {
                                Toast.makeText(MainActivity.this,"No internet connection!",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog offering to open settings or close the app. It is only shown
     * while this window is visible, but its listeners are attached either way.
     */
    public void showNoInternetDialog() {
        try {
            offlineDialog = new Dialog(this, R.style.DialogTheme);
            offlineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            offlineDialog.setContentView(R.layout.no_internert_layout);
            offlineDialog.setCancelable(false);

            boolean isDecorViewVisible = getWindow().getDecorView().isShown();

            if (isDecorViewVisible) {
                offlineDialog.show();
            }
            LinearLayout llOfflineOrder = (LinearLayout) offlineDialog.findViewById(R.id.Id_OfflineOrderLayout);
            ImageView ivofflineOrder = (ImageView) offlineDialog.findViewById(R.id.Id_ImageView);
            TextView btnNo = (TextView) offlineDialog.findViewById(R.id.Id_OpenSettings);
            TextView cancel = (TextView) offlineDialog.findViewById(R.id.Id_DialogClose);
            TextView btnOrderOffline = (TextView) offlineDialog.findViewById(R.id.Id_BtnOfflineOrder);

            // The offline-order section stays hidden, so only the settings and close actions are
            // offered.
            llOfflineOrder.setVisibility(View.GONE);

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOfflineDialog();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOfflineDialog();
                    // Close also finishes the activity.
                    finish();
                }
            });
            btnOrderOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        dismissOfflineDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            offlineDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // The back key dismisses the dialog. Returning false leaves the key to its
                    // default handling as well.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissOfflineDialog();
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The field is cleared only when the dialog was showing. A repeated call, such as the one in
     * onDestroy, then does nothing.
     */
    public final void dismissOfflineDialog() {
        try {
            if (offlineDialog != null && offlineDialog.isShowing()) {
                offlineDialog.dismiss();
                offlineDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the current cache folder aside and deletes it in the background, recreates an empty
     * folder, and starts the downloads when online. Offline, the old files are already moved away
     * and nothing replaces them until a later start.
     */
    public final void clearAndRedownload() {
        try {
            File currentDirectory = new File(AppUtils.getSavedFilePath(MainActivity.this));
            Thread.sleep(1000);
            if(currentDirectory.exists() && currentDirectory.listFiles().length>0) {
                //clear files first
                String newfileName=currentDirectory.getName()+"delete";
                File newFileName=new File(currentDirectory.getParent(), newfileName);
                currentDirectory.renameTo(newFileName);
                File deleteDirectory=new File(AppUtils.getSavedFilePath(MainActivity.this)+"delete");
                if(deleteDirectory.exists() && deleteDirectory.listFiles().length>0) {
                    new DeleteFolderTask(MainActivity.this, deleteDirectory,fileCallback,false).execute();
                }
            }
            AppUtils.ensureFilesDirectory(MainActivity.this);

            if(AppUtils.isNetworkConnected(MainActivity.this)){
                startDownloads();
            }
            else {
                Toast.makeText(MainActivity.this,"No Internet Connection!",Toast.LENGTH_SHORT).show();
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {
        // Sets US English once the engine is ready. Missing or unsupported language data is only
        // logged, and initialization failure shows a toast.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        } else {
            Toast.makeText(MainActivity.this,"Text to speach not supports your device",Toast.LENGTH_SHORT).show();
            Log.e("TTS", "Initilization Failed!");
        }
    }

    /**
     * The message "Coupon Applied", in any letter case, plays the bundled coupon_beep sound. Any
     * other text is spoken, and QUEUE_FLUSH cuts off speech already in progress.
     */
    public final void playOrSpeak(String msg){
        try {
            if (msg.equalsIgnoreCase("Coupon Applied")) {
                try {
                    Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + "coupon_beep");
                    Ringtone r = RingtoneManager.getRingtone(this, uri);
                    r.play();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows a prompt to exempt the app from battery optimization, unless BatterysaverRestricted is
     * already true. The button dismisses the dialog and, on API 23 and above, opens the system
     * request when the app is not exempt yet. The answer is checked in batterySettingsLauncher.
     */
    public void showBatterySaverDialog() {
        if (!PrefsHelper.getBoolean("BatterysaverRestricted")) {
            try {

                Dialog batterySaverDialog = new Dialog(this, R.style.DialogTheme);
                batterySaverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                batterySaverDialog.setContentView(R.layout.batterysaver_alert);
                batterySaverDialog.setCancelable(false);

                TextView txtOpenSettings = (TextView) batterySaverDialog.findViewById(R.id.Id_TxtOpenSettings);

                batterySaverDialog.show();
                txtOpenSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (batterySaverDialog != null && batterySaverDialog.isShowing()) {
                                batterySaverDialog.cancel();
                                batterySaverDialog.dismiss();
                            }

                            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    batterySettingsLauncher.launch(intent, null);
                                } else {
                                    Log.e("PowerManager", "Already Ignored");
                                }
                            } else {
                                Log.e("PowerManager", "Already Ignored");
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                batterySaverDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showLocationPermissionDialog()
    {
        try
        {
            // Only on API 29 and above does this explain background location and then request
            // coarse and background location under code 102; below 29 nothing is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.apphomeicon);
                String message = getResources().getString(R.string.app_name) + " collects location data to enable real time location, customer geo-tagging, & travel history even when the app is closed or not in use.";
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Background location is listed last; the 102 handler relies on this order
                        // to decide at the final index.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,}, 102);
                    }
                });
                builder.create().show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Restarts the GPS service, then schedules a broadcast to MorningAlarmReceiver at 8:00 AM,
     * repeating daily. AppUtils then schedules the matching stop alarm. Scheduling errors are only
     * logged, and the stop alarm is still set.
     */
    public final void scheduleMorningAlarm()
    {
        // Stopping before starting means a service already running is restarted rather than
        // duplicated.
        AppUtils.stopGpsService(MainActivity.this);
        AppUtils.startGpsServiceIfNeeded(MainActivity.this);

        try
        {
            Intent alarm = new Intent(this, MorningAlarmReceiver.class);
            alarm.setAction("AlarmStartServiceMorning");
            PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarm, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // The alarm is set for 8:00:00 AM today. At 9:30 that time has passed, so one day is
            // added and the first alarm fires at 8:00 tomorrow.
            Calendar alarmTime = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR, 8);
            alarmTime.set(Calendar.MINUTE, 0);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.AM_PM, Calendar.AM);
            long alarmMillis = alarmTime.getTimeInMillis();

            if (alarmMillis >= now.getTimeInMillis())
            {
                // RTC does not wake a sleeping device; the alarm is delivered at the next wake-up.
                // INTERVAL_DAY repeats it every 24 hours.
                alarmManager.setRepeating(AlarmManager.RTC, alarmMillis, AlarmManager.INTERVAL_DAY, operation);

            }
            else
            {
                alarmTime.add(Calendar.DATE, 1);
                long nextDayMillis = alarmTime.getTimeInMillis();
                alarmManager.setRepeating(AlarmManager.RTC, nextDayMillis, AlarmManager.INTERVAL_DAY, operation);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        AppUtils.scheduleStopAlarm(MainActivity.this);
    }

    //############################### App life cycle functions ###################################
    @Override
    public void onResume() {
        super.onResume();

        MyApplication application;
        synchronized (MyApplication.class)
        {
            application = MyApplication.instance;
        }
        // Throws when the application instance is not set. Otherwise this activity becomes the
        // ConnectivityReceiver listener, which onDestroy clears only if it is still this one.
        Objects.requireNonNull(application);
        ConnectivityReceiver.listener = this;

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        OnSuccessListener<AppUpdateInfo> updateListener = new OnSuccessListener<AppUpdateInfo>()
        {
            @Override
            public void onSuccess(AppUpdateInfo updateInfo)
            {
                // An immediate update that was already started is resumed here, so leaving and
                // returning to the app cannot skip it.
                if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                {
                    // If an in-app update is already running, resume the update.
                    try
                    {
                        appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 100);
                    }
                    catch (IntentSender.SendIntentException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        };
        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateListener);

        // Resumes the WebView's timers and media. onPause pauses them again.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        dismissOfflineDialog();
        // The static listener is cleared only when it still points to this activity, so a newer
        // instance's registration is kept.
        if (ConnectivityReceiver.listener == this) {
            ConnectivityReceiver.listener = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A full-screen view is torn down when the activity stops, so it is not left covering the
        // WebView on return.
        if (customView != null) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Posts the script to the WebView's thread, so it can be called from the network and result
     * callbacks. The script's return value is discarded.
     */
    public final void runJavascript(final String script) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
