/*
 * Reacts to the media player reaching the end of playback by calling the activity's saveAndExit;
 * the MediaPlayer argument is unused.
 */
package melmemex;

import android.media.MediaPlayer;

import torrovia.android.v3bizgaze.Activities.VideoPlayerActivity;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final VideoPlayerActivity activity;

    public VideoCompletionListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.saveAndExit();
    }
}
