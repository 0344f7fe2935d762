/*
 * Plays one YouTube video whose id comes from the launching intent. When the id is missing or the
 * player cannot start, it shows a short toast and closes. onCreate sets the layout and calls
 * getIds, and only a non-empty id leads to initializeView, which starts the player fragment with a
 * key from a native method. That makes the key lookup depend on the library loaded by the static
 * block. The player callback sets fullscreen behaviour and then loads or resumes the video, while
 * taps swap two control bars or close the screen after a short delay.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener {

    /**
     * Read once from the intent, and later used by onInitializationSuccess to load the video, so
     * it is non-empty whenever the player is started.
     */
    private String videoId;
    private YouTubePlayerFragment playerFragment;
    private YouTubePlayer mPlayer;
    private LinearLayout bottom_lay;
    private LinearLayout compress_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        getIds();
    }

    /**
     * This method used to get the ids
     */
    private void getIds() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null for an absent extra, and TextUtils.isEmpty treats null and
            // "" alike, so both cases close the screen.
            videoId = intent.getStringExtra(AppConstants.VIDEO_ID);
        }
        if (TextUtils.isEmpty(videoId)) {
            Toast.makeText(this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            // The screen closes before initializeView runs, so the player is never started and the
            // layout fields stay null.
            finish();
        } else {
            initializeView();
        }
    }


    /**
     * This method is used to initialize the views
     */

    private void initializeView() {
        playerFragment = (YouTubePlayerFragment)
                getFragmentManager().findFragmentById(R.id.youtube_player_fragment);
        // The result arrives later through this listener, in onInitializationSuccess or
        // onInitializationFailure, not as a return value.
        playerFragment.initialize(getYouTubeKey(), this);

        // Starting state shows the expand bar and hides the compress bar; onClick swaps these two.
        bottom_lay = findViewById(R.id.expand_lay);
        bottom_lay.setVisibility(View.VISIBLE);

        compress_lay = findViewById(R.id.compress_lay);
        compress_lay.setVisibility(View.GONE);


        ImageView expand = findViewById(R.id.img_expand);
        expand.setOnClickListener(this);

        ImageView compress = findViewById(R.id.img_compress);
        compress.setOnClickListener(this);

        ImageView cancel_compress = findViewById(R.id.img_cancel_compress);
        cancel_compress.setOnClickListener(this);
        ImageView img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

    }


    /**
     * Implemented in the native library loaded by the static block below.
     */
    private native String getYouTubeKey();

    static {
        // Runs once when the class is loaded, before any instance can call getYouTubeKey.
        try {
            System.loadLibrary("native-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        mPlayer = player;
        // setFullscreenControlFlags replaces every flag, so it must come before the two add calls;
        // reversing them would drop the added flags.
        mPlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
        mPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
        mPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);

        // wasRestored is true when the player comes back with saved state, so playback resumes
        // instead of reloading the video from the start.
        if (!wasRestored) {
            mPlayer.loadVideo(videoId);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        } else {
            mPlayer.play();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Clearing the reference leaves mPlayer null after a failed start, so any later use must
        // check it. As with a missing video id, a short toast is shown and the screen closes.
        mPlayer = null;
        Toast.makeText(this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_expand:
                bottom_lay.setVisibility(View.GONE);
                compress_lay.setVisibility(View.VISIBLE);

                break;
            case R.id.img_compress:
                bottom_lay.setVisibility(View.VISIBLE);
                compress_lay.setVisibility(View.GONE);

                break;
            case R.id.img_cancel_compress:
            case R.id.img_cancel:
                // new Handler() binds to the calling thread's looper, here the UI thread, so
                // finish runs there about 100 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();

                    }
                }, 100);

                break;
        }
    }
}
