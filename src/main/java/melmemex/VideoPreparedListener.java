/*
 * Once the player is prepared, seeks the activity's video view to its stored playTime and starts
 * playback.
 */
package melmemex;

import android.media.MediaPlayer;

import torrovia.android.v3bizgaze.Activities.VideoPlayerActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoPlayerActivity activity;

    public VideoPreparedListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        if(activity.playTime> 0) {
            activity.videoView.seekTo(activity.playTime);
        } else{
            // A playTime of zero or less seeks to 1 ms rather than 0; for example, playTime 0
            // gives seekTo(1).
            activity.videoView.seekTo(1);
        }
        activity.videoView.start();
    }
}
