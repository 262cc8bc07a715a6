/*
 * Wraps a VideoView. init installs loop-and-mute and error handling, and play points the view at a
 * raw resource by URI and starts it. videoRes remembers the last resource so that resume can
 * restart it after pause.
 */
package com.obralix.weather.radar.widget.video;

import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays a raw-resource video in a loop, muted, as the live background.
 */
public class VideoBackgroundPlayer {
    private final VideoView videoView;
    private final String packageName;
    private int videoRes = 0;

    public VideoBackgroundPlayer(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
    }

    public void init() {
        // Runs on every prepare, so each video that play sets is looped and muted too. init must
        // come before the first play.
        videoView.setOnPreparedListener(player -> {
            player.setLooping(true);
            player.setVolume(0f, 0f);
        });
        // A video that cannot be played leaves the background color showing.
        videoView.setOnErrorListener((player, what, extra) -> true);
    }

    /**
     * 0 (no video yet) is ignored.
     */
    public void play(int rawRes) {
        if (rawRes == 0) return;
        videoRes = rawRes;
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + rawRes));
        videoView.start();
    }

    public void changeVideo(int rawRes) {
        videoView.stopPlayback();
        play(rawRes);
    }

    public void resume() {
        // Reloads the last video from its start. Before any play, videoRes is 0 and nothing
        // happens.
        play(videoRes);
    }

    public void pause() {
        videoView.pause();
    }
}
