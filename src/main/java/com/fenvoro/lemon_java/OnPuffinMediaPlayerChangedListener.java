/*
 * Callbacks that report a PuffinMediaPlayer's creation, deletion, video URL and frame rectangle,
 * and its requests to play, stop or seek to a float time; each callback receives the player as its
 * first argument.
 */
package com.fenvoro.lemon_java;

public interface OnPuffinMediaPlayerChangedListener {
    void onPuffinMediaPlayerDidCreate(PuffinMediaPlayer mpv, String url, int x, int y, int w, int h);
    void onPuffinMediaPlayerWillDelete(PuffinMediaPlayer mpv);
    void onPuffinMediaPlayerDidSetVideoUrl(PuffinMediaPlayer mpv, String videoUrl);
    void onPuffinMediaPlayerDidSetFrameRect(PuffinMediaPlayer mpv, int x, int y, int w, int h);
    void onPuffinMediaPlayerNeedPlay(PuffinMediaPlayer mpv);
    void onPuffinMediaPlayerNeedStop(PuffinMediaPlayer mpv);
    void onPuffinMediaPlayerNeedSeek(PuffinMediaPlayer mpv, float time);
}
