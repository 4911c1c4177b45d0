/*
 * Shared static helpers for the app's prefs layer, with little state shared between calls. It
 * schedules the nightly alarm that stops location tracking, and starts or stops LocationService
 * according to an HHmm time window and a stored flag. It also handles the saved-files directory
 * and recursive deletes, AES string encryption, raw database queries, toasts and dialogs, and a
 * brand-dependent permission list. The static fields act as shared state: the window bounds drive
 * isInTimeWindow and isInExtendedTimeWindow, SelectedBrand drives getBrandPermissions, and
 * currentToast and progressDialog hold the UI objects that later calls cancel or dismiss.
 */
package app.prefs;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.FOREGROUND_SERVICE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECEIVE_BOOT_COMPLETED;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.ExxonMobil.R;

import app.config.BrandConfig;
import app.location.LocationService;
import app.location.LocationTracker;
import app.location.StopAlarmReceiver;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    /**
     * Used only as a 24-hour output format by getCurrentHourMinute; shared static instance, so
     * every caller uses the same formatter object.
     */
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat timeFormat24h = new SimpleDateFormat("HH:mm");
    /**
     * Pattern "hh:mma" parses strings like "09:05PM", which getCurrentHourMinute produces before
     * converting to 24-hour form.
     */
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat timeFormat12h = new SimpleDateFormat("hh:mma");
    /**
     * Holds the last toast from showCustomToast so the next call can cancel it before showing a
     * new one.
     */
    public static Toast currentToast;
    /**
     * Dismissed and cancelled by dismissProgressDialog when non-null.
     */
    public static ProgressDialog progressDialog;

    public static String pendingMessage = "";
    public static String pendingPrintHtml = "";
    /**
     * Window bounds are HHmm integers compared with getCurrentHourMinute: 2100 means 21:00 and 800
     * means 08:00.
     */
    public static int startingWindow = 2100;
    public static int endingWindow = 800;
    public static int IsSCEEnabled = 0;
    /**
     * Upper bound used by isInExtendedTimeWindow, and therefore by startGpsServiceIfNeeded.
     */
    public static int endingStartwindow = 2100;
    /**
     * Index passed to BrandConfig.getBrandName in getBrandPermissions to choose a permission list.
     */
    public static int SelectedBrand = 3;
    public static int downloadProgress = 0;

    /**
     * Returned for the "Torrovia" brand; it has the same entries as serviceAndBootPermissions,
     * including boot and foreground-service permissions.
     */
    static public String[] fullPermissions = {
            INTERNET,
            ACCESS_WIFI_STATE,
            ACCESS_NETWORK_STATE,
            RECEIVE_BOOT_COMPLETED,
            ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION,
            FOREGROUND_SERVICE,
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            CAMERA,

    };
    /**
     * Returned for the "STC" brand.
     */
    static public String[] serviceAndBootPermissions = {
            INTERNET,
            ACCESS_WIFI_STATE,
            ACCESS_NETWORK_STATE,
            RECEIVE_BOOT_COMPLETED,
            ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION,
            FOREGROUND_SERVICE,
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            CAMERA,

    };

    /**
     * Returned for the "SPRL" brand; unlike the two lists above, it has no RECEIVE_BOOT_COMPLETED
     * or FOREGROUND_SERVICE.
     */
    static public String[] basicPermissions = {
            INTERNET,
            ACCESS_WIFI_STATE,
            ACCESS_NETWORK_STATE,
            ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION,
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            CAMERA,
    };

    /**
     * Returned for the "Mobil" brand; it holds the same permissions as basicPermissions, with the
     * two location permissions moved to the end.
     */
    static public String[] basicPermissionsLocationLast = {
            INTERNET,
            ACCESS_WIFI_STATE,
            ACCESS_NETWORK_STATE,
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            CAMERA,
            ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION,

    };


    public static void scheduleStopAlarm(Context context) {
        try {
            Intent receiverIntent = new Intent(context, StopAlarmReceiver.class);
            receiverIntent.setAction("AlarmStopServiceEvening");
            // The explicit receiver, action string and request code 0 identify this PendingIntent,
            // so AlarmManager treats a repeat call as the same alarm and replaces the earlier
            // schedule.
            PendingIntent AlarmPending = PendingIntent.getBroadcast(context, 0, receiverIntent, 0);

            AlarmManager alarmFinishPending = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar updateTime = Calendar.getInstance();
            Calendar currenttime = Calendar.getInstance();

            // Daily at 9 PM
            updateTime.set(Calendar.HOUR, 9);
            updateTime.set(Calendar.MINUTE, 0);
            updateTime.set(Calendar.SECOND, 0);
            updateTime.set(Calendar.AM_PM, Calendar.PM);

            long alarmupdateTimeMilli = updateTime.getTimeInMillis();

            // If 21:00 today is still ahead, the first firing is today; e.g. at 18:00 it fires in
            // three hours, while at 22:00 it falls to the else branch.
            if (alarmupdateTimeMilli >= currenttime.getTimeInMillis()) {
                // RTC repeats every INTERVAL_DAY on wall-clock time and does not wake a sleeping
                // device; delivery waits until it is awake.
                alarmFinishPending.setRepeating(AlarmManager.RTC, alarmupdateTimeMilli, AlarmManager.INTERVAL_DAY, AlarmPending);

            } else {
                // Moves the first firing to 21:00 tomorrow so a past time does not fire at once.
                updateTime.add(Calendar.DAY_OF_MONTH, 1);
                long startTimeInMillis = updateTime.getTimeInMillis();

                alarmFinishPending.setRepeating(AlarmManager.RTC, startTimeInMillis, AlarmManager.INTERVAL_DAY, AlarmPending);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * The dialog appears only until the user has tapped its confirm text once, because that tap
     * stores BatterysaverRestricted = true.
     */
    public static void showBatterySaverDialog(Context context) {
        if (!PrefsHelper.getBoolean("BatterysaverRestricted")) {
            try {
                final Dialog alertDialog = new Dialog(context, R.style.DialogTheme);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.batterysaver_alert);
                // Not cancelable, so back presses and outside touches do not close it; only the
                // confirm text does.
                alertDialog.setCancelable(false);

                TextView TxtDialogConfirm = alertDialog.findViewById(R.id.Id_TxtOpenSettings);

                alertDialog.show();
                TxtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.cancel();
                            alertDialog.dismiss();
                        }
                        try {
                            // The flag is stored before startActivity, so the dialog is not shown
                            // again even if the target activity is absent and
                            // ActivityNotFoundException is caught.
                            PrefsHelper.putBoolean("BatterysaverRestricted", true);
                            Intent intent = new Intent();
                            // Explicit component for an external settings activity, with this
                            // app's package name and label passed as extras.
                            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                            intent.putExtra("package_name", context.getPackageName());
                            intent.putExtra("package_label", context.getResources().getString(R.string.app_name));
                            context.startActivity(intent);

                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }

                    }

                });
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Returning false leaves key events to the dialog's default handling.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }


    }

    /**
     * Returns true when the saved-files directory already exists or mkdirs creates it, and false
     * if creation fails or an exception is thrown.
     */
    public static boolean ensureFilesDirectory(Context context) {
        try {
            File destination = new File(getSavedFilePath(context));
            if (!destination.exists()) {
                return destination.mkdirs();
            } else
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;


    }

    /**
     * Input that is empty, only whitespace or the literal text "null" yields "" without calling
     * CryptoHelper, as does any GeneralSecurityException.
     */
    public static String decryptString(String encryptedString, String secure) {
        String decString = "";
        try {
            if (!encryptedString.equals("null") && !encryptedString.trim().equals("") && encryptedString.length() > 0) {
                decString = CryptoHelper.decrypt(secure, encryptedString);
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return decString;


    }

    /**
     * Returns false for a path that does not exist; otherwise it is true only if every child and
     * the path itself were deleted, with results combined by &=.
     */
    public static boolean deleteFileTree(File file) {
        boolean status = false;

        if (file.exists()) {
            status = true;

            if (file.isDirectory()) {
                /*Empty the folder first*/
                final File[] children = file.listFiles();
                for (File child : children) {
                    // Children are deleted first because File.delete fails on a non-empty
                    // directory.
                    status &= deleteFileTree(child);
                }
                /*then delete the folder itself*/
                status &= file.delete();
            } else if (file.isFile()) {
                /*Delete a file*/
                status &= file.delete();
            }
        }
        return status;


    }

    /**
     * Unlike deleteFileTree, this ignores every delete result and reports nothing back.
     */
    public static void deleteRecursively(File pathToDelete) {
        if (pathToDelete.isDirectory()) {
            String[] children = pathToDelete.list();
            for (String child : children) {
                File fileOrDirectory = new File(pathToDelete, child);
                if (fileOrDirectory.isDirectory())
                    deleteRecursively(fileOrDirectory);
                else
                    fileOrDirectory.delete();
            }
        }
        // Runs for files and directories alike; a directory is removed here after its contents.
        pathToDelete.delete();
    }

    /**
     * The context must be an AppCompatActivity because of the casts, and the layout must contain
     * Id_ToastMessage.
     */
    public static void showCustomToast(Context context, int layout, String msg) {
        LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
        View layouts = inflater.inflate(layout, (ViewGroup) ((AppCompatActivity) context).findViewById(R.id.custom_toast));
        TextView txt = layouts.findViewById(R.id.Id_ToastMessage);
        txt.setText(msg);

        if (currentToast != null) {
            currentToast.cancel();
        }

        Toast t = new Toast(context);
        currentToast = t;
        t.setDuration(Toast.LENGTH_SHORT);
        t.setView(layouts);
        t.show();
    }

    /**
     * Returns "" for empty, whitespace or "null" input and on any crypto failure; otherwise
     * returns "base64(iv):base64(ciphertext)" with no line breaks.
     */
    public static String encryptString(String stringToEncrypt, String secure) {
        String encryptedString = "";
        try {
            if (!stringToEncrypt.equals("null") && !stringToEncrypt.trim().equals("") && stringToEncrypt.length() > 0) {
                try {
                    // The AES key comes from CryptoHelper.generateKey with the same secret that
                    // decryptString passes to CryptoHelper.decrypt.
                    SecretKeySpec keySpec = CryptoHelper.generateKey(secure);
                    byte[] iv = new byte[16];
                    new SecureRandom().nextBytes(iv);
                    byte[] plainBytes = stringToEncrypt.getBytes("UTF-8");
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
                    // A fresh IV for each value, stored in front of the ciphertext as "iv:ciphertext".
                    encryptedString = Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
                            + Base64.encodeToString(cipher.doFinal(plainBytes), Base64.NO_WRAP);
                } catch (UnsupportedEncodingException e) {
                    // Wrapped so the single outer catch handles the encoding failure together with
                    // cipher errors.
                    throw new GeneralSecurityException(e);
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return encryptedString;


    }

    /**
     * Returns null when rawQuery throws, so callers must check before using the cursor; the lock
     * covers only the rawQuery call, not reading the cursor afterwards.
     */
    public static Cursor queryDatabase(String sql, SQLiteDatabase db) {
        // Raw queries are serialized on a shared lock
        synchronized ("dblock") {
            Cursor cusrorobject = null;
            try {
                cusrorobject = db.rawQuery(sql, null);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return cusrorobject;
        }

    }

    /**
     * Returns the current local time as an HHmm integer: "09:05PM" is parsed and reformatted as
     * "21:05", and removing the colon gives 2105.
     */
    public static int getCurrentHourMinute() {
        String timenow = null;
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("hh:mma");
            String formattedDate = df.format(c.getTime());
            String time12to24 = timeFormat24h.format(timeFormat12h.parse(formattedDate));
            timenow = time12to24.replaceAll(":", "");

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(timenow);

    }

    /**
     * Builds filesDir/<Filepath_Saved string resource>; returns "" if building the path throws.
     */
    public static String getSavedFilePath(Context context) {
        String filepath = "";
        try {
            filepath = new File(context.getFilesDir().getAbsolutePath() + File.separator + context.getResources().getString(R.string.Filepath_Saved)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;


    }

    public static String[] getBrandPermissions() {
        // Compares the brand name for SelectedBrand against four fixed names and returns null for
        // any other name, so callers must handle null.
        return BrandConfig.getBrandName(SelectedBrand).equals("Torrovia") ? fullPermissions : BrandConfig.getBrandName(SelectedBrand).equals("Mobil") ? basicPermissionsLocationLast : BrandConfig.getBrandName(SelectedBrand).equals("SPRL") ? basicPermissions : BrandConfig.getBrandName(SelectedBrand).equals("STC") ? serviceAndBootPermissions : null;
    }

    /**
     * Formats the current instant as 14 digits, yyyyMMddHHmmss, in UTC regardless of the device
     * time zone; a new formatter is built on each call.
     */
    public static String getUtcTimestamp() {
        String utcTimestamp = "";
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        utcTimestamp = sdf.format(now);
        return utcTimestamp;
    }

    /**
     * False when the connectivity service is unavailable or there is no active network; true only
     * when the active network reports it is connected.
     */
    public static boolean isNetworkConnected(Context context) {

        boolean isconnected = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isconnected = activeNetwork != null && activeNetwork.isConnected();
        }
        return isconnected;
    }

    /**
     * The given name is resolved relative to the saved-files directory; any exception yields
     * false.
     */
    public static boolean savedFileExists(String filepath, Context context) {
        boolean tempfile = false;
        try {
            tempfile = new File(getSavedFilePath(context), filepath).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempfile;


    }

    /**
     * True as soon as an "su" file exists in any of the listed directories; it only checks for the
     * file and does not run it.
     */
    public static boolean isDeviceRooted() {
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) return true;
        }
        return false;
    }

    public static boolean isInTimeWindow() {
        // Inclusive HHmm range: with the defaults, 800 to 2100 covers 08:00 through 21:00, so 2101
        // is outside.
        return getCurrentHourMinute() >= endingWindow && getCurrentHourMinute() <= startingWindow;

    }

    public static boolean isInExtendedTimeWindow() {
        // Same lower bound as isInTimeWindow but capped by endingStartwindow;
        // startGpsServiceIfNeeded relies on this one.
        return getCurrentHourMinute() >= endingWindow && getCurrentHourMinute() <= endingStartwindow;
    }

    /**
     * Adds one leading zero per loop pass while the string is shorter than length: ("7", 3) gives
     * "007", and a string already that long or longer is returned unchanged.
     */
    public static String padWithZeros(String number, int length) {
        try {
            int i = 1;
            while (i <= length) {
                if (number.length() < length) {
                    number = "0" + number;
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    public static void startGpsServiceIfNeeded(Context context) {
        try {
            // Initializes preferences on demand so this can run before the rest of the app has set
            // them up.
            if (PrefsHelper.preferences == null)
                PrefsHelper.init();
            // When the flag is not 1, nothing happens; a running service is neither started nor
            // stopped.
            if (PrefsHelper.preferences.getInt("isGPSServiceEnabled", 0) == 1) {
                if (isInExtendedTimeWindow()) {
                    boolean service = false;
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Scans running services by class name so a second start request is not sent
                    // to an instance that is already running.
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (LocationService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                            service = true;
                            break;
                        }
                    }
                    if (!service) {
                        Intent serviceIntent = new Intent(context, LocationService.class);
                        // From Android O on, background starts must use startForegroundService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }
                    }

                } else
                    stopGpsService(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void stopGpsService(Context context) {
        try {
            Intent serviceIntent = new Intent(context, LocationService.class);
            context.stopService(serviceIntent);
            // Besides stopping the service, a new LocationTracker for this context is asked to
            // stop tracking.
            new LocationTracker(context).stopTracking();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
