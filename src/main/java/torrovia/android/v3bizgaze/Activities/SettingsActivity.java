/*
 * Lets the user enter server and client URLs, checks the server with a GetOnlineStatus request,
 * and saves both URLs only when the reply is exactly "true". The activity is its own callback for
 * the network request and the folder deletion, through serverCallback and fileDeleteListener, so
 * onStringResponse, onFailure and onTaskCompleted receive their results. On start it requests any
 * brand permissions not yet granted. It shows the delete-offline-files option only when the
 * saved-files folder holds more than five entries, and it opens the store listing for updates.
 * With no network, a no-internet panel with a retry button replaces the form.
 */
package torrovia.android.v3bizgaze.Activities;

import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.torrovia.ExxonMobil.R;

import callbacks.RequestCallback;
import callbacks.ResponseCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.download.DeleteFolderTask;
import app.download.NetworkManager;
import app.prefs.AppUtils;
import app.prefs.PrefsHelper;

import melmemex.ClearUserDataListener;
import melmemex.DismissDialogListener;

import torrovia.android.v3bizgaze.Utils.BridgeCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements RequestCallback, ResponseCallback {

	public LinearLayout connectLayout, settingsLayout, internetLayout, deleteLayout;
	public ImageButton deleteOfflineButton,checkUpdateButton;
	public TextView tryAgainButton;
	public EditText serverUrlEdit, clientUrlEdit;
	/**
	 * Both fields hold this activity, so the network and deletion helpers report back to the
	 * callback methods below.
	 */
	public  RequestCallback serverCallback;
	public  ResponseCallback fileDeleteListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_settings);

			// Collects only permissions not yet granted and requests them in one call under code
			// 101, which onRequestPermissionsResult matches.
			ArrayList<String> neededPermissions = new ArrayList<>();
			// retrieve list of brand related permission required
			for (String permission : AppUtils.getBrandPermissions()) {
				// check if each permission is granted
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					// if permission not granted add to needed permission list
					neededPermissions.add(permission);
				}
			}
			// if needed permission list is not empty then request permissions
			if (!neededPermissions.isEmpty()) {
				ActivityCompat.requestPermissions(this,
						neededPermissions.toArray(new String[neededPermissions.size()]), 101);
			}
			
			serverCallback=this;
			fileDeleteListener=this;
			connectLayout = (LinearLayout) findViewById(R.id.Id_TxtConnect);
			internetLayout = (LinearLayout) findViewById(R.id.Id_InternetLayout);
			settingsLayout = (LinearLayout) findViewById(R.id.Id_SettingsLayout);
			deleteOfflineButton = (ImageButton) findViewById(R.id.Id_TxtDeleteOfflineFiles);
			checkUpdateButton=(ImageButton)findViewById(R.id.Id_txtCheckForUpdate);
			serverUrlEdit = (EditText) findViewById(R.id.Id_EdtServerUrl);
			clientUrlEdit = (EditText) findViewById(R.id.Id_EdtClientUrl);
			deleteLayout = (LinearLayout) findViewById(R.id.Id_LayoutDelete);
			tryAgainButton=(TextView) findViewById(R.id.Id_BtnTryAgain);

			internetLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
			// Prefills the form only when ServerUrl is non-empty; the client field is filled
			// alongside it even if ClientUrl is empty.
			if (!PrefsHelper.getString("ServerUrl").equals("")) {
				serverUrlEdit.setText(PrefsHelper.getString("ServerUrl"));
				clientUrlEdit.setText(PrefsHelper.getString("ClientUrl"));
			}
			File paths = new File(AppUtils.getSavedFilePath(this));
			// The delete option appears only when the folder exists and lists more than five
			// entries: six entries show it, five hide it.
			if (paths.exists() && paths.listFiles().length > 5)
			{
				deleteLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				deleteLayout.setVisibility(View.GONE);
			}
			connectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The server field is checked before the client field, so only the first empty
					// field gets an error.
					if (serverUrlEdit.getText().length() == 0) {
						serverUrlEdit.setError("Enter Server Url");
						serverUrlEdit.requestFocus();
					} else if (clientUrlEdit.getText().length() == 0) {
						clientUrlEdit.setError("Enter Client Url");
						clientUrlEdit.requestFocus();
					} else {
						// Both saved URLs are cleared before the check, so a failed or unanswered
						// check leaves none stored; they are written again only in
						// onStringResponse on a "true" reply.
						PrefsHelper.putString("ServerUrl", "");
						PrefsHelper.putString("ClientUrl", "");
						try {
							if (AppUtils.isNetworkConnected(SettingsActivity.this)) {
								HashMap<String, String> header = new HashMap<String, String>();
								header.put("Authorization", "");
								// serverCallback routes the reply to onStringResponse or
								// onFailure, tagged checkOnlineStatus. The request goes to the
								// trimmed server field plus "/Account/GetOnlineStatus", so "
								// srv/api " becomes "srv/api/Account/GetOnlineStatus".
								NetworkManager mNetworkManager = new NetworkManager(SettingsActivity.this,serverCallback,true);
								mNetworkManager.sendStringRequest(
										1,
										serverUrlEdit.getText().toString().trim()
												+ "/Account/GetOnlineStatus",
										BridgeCommand.checkOnlineStatus, "", header);

							} else {
								// Offline, the form is swapped for the no-internet panel;
								// tryAgainButton swaps them back without retrying the request.
								settingsLayout.setVisibility(View.GONE);
								internetLayout.setVisibility(View.VISIBLE);
								Toast.makeText(SettingsActivity.this, "No Internet Connection..!", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});

			deleteOfflineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AlertDialog.Builder adb = new AlertDialog.Builder(SettingsActivity.this);
						adb.setIcon(R.drawable.apphomeicon);
						adb.setMessage("Do you want to delete offline files?");
						// Yes and No are handled by listener classes that receive this activity.
						adb.setPositiveButton("Yes", new ClearUserDataListener(SettingsActivity.this));
						adb.setNegativeButton("No", new DismissDialogListener(SettingsActivity.this));
						adb.create().show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});

			checkUpdateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
					try {
						// The market: scheme needs an app that handles it; if none exists,
						// ActivityNotFoundException is logged and nothing else happens.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}
			});


			tryAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsLayout.setVisibility(View.VISIBLE);
					internetLayout.setVisibility(View.GONE);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Looks in a "delete" folder whose path is the saved-files path with "delete" appended
	 * directly. If it has entries, a DeleteFolderTask is started with this activity as listener;
	 * if not, VersionNumber is cleared and the user is asked to reload.
	 */
	@Override
	public void onTaskCompleted() {
		try {
					File paths = new File(AppUtils.getSavedFilePath(SettingsActivity.this)
							+ "delete");
					if (paths.exists() && paths.listFiles().length>0) {
						DeleteFolderTask deleteTask = new DeleteFolderTask(SettingsActivity.this, paths,fileDeleteListener,true);
						deleteTask.execute(new String[0]);
					} else {
						PrefsHelper.putString("VersionNumber", "");
						showReloadDialog();
					}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Yes restarts at SplashScreenActivity in a new task with the old task cleared; No only closes
	 * this screen.
	 */
	public void showReloadDialog()
	{
		try {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.apphomeicon);
			builder.setMessage("Do you want to reload app?");

			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent mainActivity = new Intent(SettingsActivity.this, SplashScreenActivity.class);
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(mainActivity);
					finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();
					SettingsActivity.this.finish();
				}
			});

			builder.create().show();


		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * JSON replies are ignored; the status check arrives through onStringResponse.
	 */
	@Override
	public void onJsonResponse(JSONObject jsonObject, BridgeCommand command)	{
		
	}

	/**
	 * A failed request clears both URLs, the same as a reply other than "true".
	 */
	@Override
	public void onFailure() {
		PrefsHelper.putString("ServerUrl", "");
		PrefsHelper.putString("ClientUrl", "");
		Toast.makeText(SettingsActivity.this,"Invalid Server Or Server Not Connecting This Time!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStringResponse(String serverUrlString, BridgeCommand command) {
		try {

			// Only the status-check reply is handled; other commands fall through with no effect.
			if(command == BridgeCommand.checkOnlineStatus)
			{
				if (serverUrlString.length() > 0) {
					// The match is exact and case-sensitive, so "True" or "true " counts as a
					// failure. The saved URLs are read from the fields as they are now.
					if (serverUrlString.equals("true")) {
						PrefsHelper.putString("ServerUrl", serverUrlEdit.getText()
								.toString().trim());
						PrefsHelper.putString("ClientUrl", clientUrlEdit.getText()
								.toString().trim());

						Intent i = new Intent(SettingsActivity.this,
								MainActivity.class);
						SettingsActivity.this.startActivity(i);
						finish();
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_in_left);

					} else {

						PrefsHelper.putString("ServerUrl", "");
						PrefsHelper.putString("ClientUrl", "");
						Toast.makeText(SettingsActivity.this,
								"Invalid Server Or Server Not Connecting This Time!",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					PrefsHelper.putString("ServerUrl", "");
					PrefsHelper.putString("ClientUrl", "");
					Toast.makeText(SettingsActivity.this,
							"Invalid Server Or Server Not Connecting This Time!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 101 results are only length-checked. For code 102, a denied coarse-location grant
		// (a negative result) shows a toast and returns, so later entries are not reported;
		// background location is reported either way.
		switch (requestCode) {
			case 101:
				if (grantResults.length > 0) {

					for (String permission : permissions) {
					}

				}
				break;
			case 102:
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i].equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {
						if (grantResults[i] < 0) {
							Toast.makeText(getApplicationContext(), "Location permission denied", Toast.LENGTH_SHORT).show();
							return;
						} else {
							Toast.makeText(getApplicationContext(), "Foreground location permission allowed", Toast.LENGTH_SHORT).show();
						}
					} else if (permissions[i].equalsIgnoreCase("android.permission.ACCESS_BACKGROUND_LOCATION")) {
						if (grantResults[i] >= 0) {
							Toast.makeText(getApplicationContext(), "Background location location permission allowed", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "Background location location permission denied", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
		}


	}
}
