// Stand-in for the YouTube Android Player API: a player that plays nothing. Initializing always
// succeeds (later, on the main thread, never "restored"), so callers get a usable player; it
// keeps the video id and play/pause state and tells its listeners, but as no video is ever
// loaded its duration and position stay 0 ms.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

public final class YouTubePlayer {
    public static final int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
    public static final int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;
    public static final int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;

    public enum PlayerStyle { MINIMAL, CHROMELESS }

    public enum ErrorReason { }

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int newPositionMillis);
    }

    public interface PlayerStateChangeListener {
        void onLoading();
        void onLoaded(String videoId);
        void onAdStarted();
        void onVideoStarted();
        void onVideoEnded();
        void onError(ErrorReason reason);
    }

    private String videoId;
    private boolean playing;
    private int fullscreenFlags;
    private PlaybackEventListener playbackListener;
    private PlayerStateChangeListener stateListener;

    private YouTubePlayer() {}

    static void start(Provider provider, OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(provider, new YouTubePlayer(), false));
    }

    public void setFullscreenControlFlags(int flags) {
        fullscreenFlags = flags;
    }

    public void addFullscreenControlFlag(int flag) {
        fullscreenFlags |= flag;
    }

    /** Nothing is drawn, so every style looks alike. */
    public void setPlayerStyle(PlayerStyle style) {}

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    public void cueVideo(String videoId) {
        pause();
        this.videoId = videoId;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
    }

    public void loadVideo(String videoId) {
        cueVideo(videoId);
        play();
    }

    public void play() {
        if (videoId == null || playing) return;
        playing = true;
        if (playbackListener != null) playbackListener.onPlaying();
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        if (playbackListener != null) playbackListener.onPaused();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Clamped to the (empty) video, so the position stays 0. */
    public void seekToMillis(int millis) {
        if (playbackListener != null) playbackListener.onSeekTo(Math.max(0, Math.min(millis, getDurationMillis())));
    }

    public int getCurrentTimeMillis() {
        return 0;
    }

    public int getDurationMillis() {
        return 0;
    }
}
