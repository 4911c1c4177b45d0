/*
 * Plays one video full screen from the URL passed in the launching intent under "videoUrl", and
 * records its length and how far the user got when they leave. onCreate sets up the window, asks
 * for any permission from AppUtils.getBrandPermissions not yet granted, binds the views and
 * attaches a MediaController. onStart loads the URI and the prepared and completion listeners each
 * time the screen becomes visible. Back press and the close button both go through saveAndExit,
 * which writes the analytics row and finishes.
 */
package torrovia.android.v3bizgaze.Activities;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torrovia.ExxonMobil.R;

import melmemex.VideoCompletionListener;
import melmemex.VideoPreparedListener;
import app.database2.LocalDatabaseHelper;
import app.prefs.AppUtils;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class VideoPlayerActivity extends AppCompatActivity {
    public VideoView videoView;
    /**
     * Static, so every instance shares it and it keeps the last URL set; onStart parses whatever
     * it holds at that moment.
     */
    public static String videoUrl = "";
    public MediaController mediaController;
    /**
     * Playback position in milliseconds, restored from the saved "play_time" value in onCreate.
     */
    public int playTime = 0;
    public ImageButton closeButton;

    //Save watch time and close
    public final void saveAndExit() {
        try {
            if (videoView != null) {
                // Splits milliseconds into hours (wrapped at 24), minutes and seconds, each passed
                // to AppUtils.padWithZeros with width 2; e.g. 3,725,000 ms gives hour 1, minute 2,
                // second 5.
                String totalDuration = AppUtils.padWithZeros(String.valueOf((videoView.getDuration()/(1000*60*60))%24),2)+":"+AppUtils.padWithZeros(String.valueOf(((videoView.getDuration()/1000)/60)%60),2)+":"+AppUtils.padWithZeros(String.valueOf((videoView.getDuration()/1000)%60),2);
                String currentDuration = AppUtils.padWithZeros(String.valueOf((videoView.getCurrentPosition()/(1000*60*60))%24),2)+":"+AppUtils.padWithZeros(String.valueOf(((videoView.getCurrentPosition()/1000)/60)%60),2)+":"+AppUtils.padWithZeros(String.valueOf((videoView.getCurrentPosition()/1000)%60),2);
                // getDuration gives -1 before the video is prepared, and integer division turns
                // that into zeros, so nothing is stored until a duration of at least one second is
                // known.
                if(!totalDuration.equalsIgnoreCase("00:00:00")) {
                    LocalDatabaseHelper db = new LocalDatabaseHelper(this);
                    db.insertVideoAnalytics(videoUrl, totalDuration, currentDuration);
                }

                if(videoView != null)
                    videoView.stopPlayback();
                // An exception from the database step skips stopPlayback and finish, and the
                // activity stays open.
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run; saveAndExit does the
        // finishing.
        saveAndExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videoplayer);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ArrayList<String> unAllowedPermissions = new ArrayList<>();
        String[] allowedPermissions = AppUtils.getBrandPermissions();
        for (String permission : allowedPermissions) {
            if (ContextCompat.checkSelfPermission(VideoPlayerActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                unAllowedPermissions.add(permission);
            }
        }

        // Request Permissions
        if (!unAllowedPermissions.isEmpty()) {
            // Request code 101; the result callback only forwards to super, so playback does not
            // depend on the answer.
            ActivityCompat.requestPermissions(VideoPlayerActivity.this, unAllowedPermissions.toArray(new String[unAllowedPermissions.size()]), 101);
        }
        videoView = findViewById(R.id.videoView);
        closeButton = findViewById(R.id.closevideo);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoUrl = bundle.getString("videoUrl");
        }
        if (savedInstanceState != null) {
            playTime = savedInstanceState.getInt("play_time");
        }
        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                saveAndExit();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored in milliseconds from the current position.
        outState.putInt("play_time", videoView.getCurrentPosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needed on every start because onStop calls stopPlayback, which releases the player;
        // without this a returning user sees no video.
        Uri uri = Uri.parse(videoUrl);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null)
            videoView.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From API 24 an activity can be paused yet still visible, so there playback continues
        // through onPause and stops only in onStop.
        if (Build.VERSION.SDK_INT < 24) {
            videoView.pause();
        }
    }
}
