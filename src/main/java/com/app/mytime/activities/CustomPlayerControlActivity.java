/*
 * Plays one fixed YouTube video in a chromeless player, driven by this screen's own play and pause
 * buttons, a seek bar and a remaining-time label. onCreate starts initialising the player with a
 * key read from a native library. On success the player is kept, the video is cued, listeners are
 * attached and the controls are shown. While the video plays or seeks, a Handler loop refreshes
 * the remaining time every 100 ms; pausing, stopping or destroying the screen removes it.
 */
package com.app.mytime.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mytime.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class CustomPlayerControlActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener {
    // YouTube Video ID
    public static final String VIDEO_ID = "-m3V8w_7vhk";

    /**
     * Null until onInitializationSuccess; the button handlers and displayCurrentTime check for
     * that.
     */
    private YouTubePlayer mPlayer;
    private View mPlayButtonLayout;
    private TextView mPlayTimeTextView;
    private SeekBar mSeekBar;

    /**
     * Created in onCreate on the main thread, so the posted runnable updates views on the UI
     * thread.
     */
    private Handler mHandler = null;

    private static final String TAG = "CustomPlayerControlActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_player);

        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        // Initialisation finishes later, in onInitializationSuccess or onInitializationFailure.
        playerView.initialize(getYouTubeKey(), this);

        mPlayButtonLayout = findViewById(R.id.video_control);
        findViewById(R.id.play_video).setOnClickListener(this);
        findViewById(R.id.pause_video).setOnClickListener(this);

        mPlayTimeTextView = (TextView) findViewById(R.id.play_time);
        mSeekBar = (SeekBar) findViewById(R.id.video_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mVideoSeekBarChangeListener);
        mHandler = new Handler();

    }

    @Override
    protected void onDestroy() {
        // Stops the refresh loop, which would otherwise keep reading the released player.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        Toast.makeText(this, "Failed to initialize.", Toast.LENGTH_LONG).show();
    }

    /**
     * A restored player keeps its loaded video, so the video is cued only on a fresh start.
     */
    @Override public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (null == player) return;
        mPlayer = player;

        // Display the remaining playback time
        displayCurrentTime();

        // Cue the video without starting playback
        if (!wasRestored) {
            player.cueVideo(VIDEO_ID);
        }

        // The chromeless style hides YouTube's own controls, which leaves the layout's buttons,
        // made visible below once the player exists, as the only controls.
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);


        mPlayButtonLayout.setVisibility(View.VISIBLE);

        player.setPlayerStateChangeListener(mPlayerStateChangeListener);
        player.setPlaybackEventListener(mPlaybackEventListener);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_video:
                // The isPlaying checks keep play and pause from being sent again while the player
                // is already in that state.
                if (mPlayer != null && !mPlayer.isPlaying()) mPlayer.play();
                break;
            case R.id.pause_video:
                if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
                break;
        }
    }

    YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onPlaying() {
            // Starts the 100 ms refresh loop, then updates the label at once without waiting for
            // the first tick.
            mHandler.postDelayed(runnable, 100);
            displayCurrentTime();
        }

        @Override
        public void onPaused() {
            // removeCallbacks drops every pending post of the runnable, which ends the loop.
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onStopped() {
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onBuffering(boolean isBuffering) {
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            mHandler.postDelayed(runnable, 100);
        }
    };

    YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {


        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String s) {
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
            displayCurrentTime();
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
        }
    };


    SeekBar.OnSeekBarChangeListener mVideoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is treated as a percentage of the duration: with a 200000 ms video,
            // progress 25 seeks to 50000 ms.
            long targetPos = mPlayer.getDurationMillis() * progress / 100;
            mPlayer.seekToMillis((int) targetPos);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void displayCurrentTime() {
        if (null == mPlayer) return;
        int current = mPlayer.getCurrentTimeMillis();
        int duration = mPlayer.getDurationMillis();
        // Shows the time left rather than the time elapsed.
        String formattedTime =  formatTime(duration - current);
        mPlayTimeTextView.setText(formattedTime);

    }

    /**
     * Whole seconds only, with hours shown only when non-zero: 3725000 ms gives 3725 s, 62 min and
     * 1 h, so "1:02:05", while 65000 ms gives "--:01:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        return (hours == 0 ? "--:" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Display the remaining playback time
            displayCurrentTime();

            // Call runnable again to refresh the time every 100 ms
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Reads the player key from the native library, which the static block below loads when the
     * class is first used, before onCreate can call this.
     */
    private native String getYouTubeKey();

    static {
        System.loadLibrary("native-lib");
    }
}
