package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.FrameLayout;

import unnamed.FrameRectUtils;

/**
 * An in-page media player as the frame views and the browser client see it: its state and its
 * view in the frame. Nothing in this code base creates a player, and the class holds no media
 * engine; it keeps only the state its callers read and change. At most one player plays at a
 * time, the active one.
 */
public class PuffinMediaPlayer {
    /**
     * The player that is playing, or null.
     */
    public static PuffinMediaPlayer activePlayer = null;

    private final PlayerView playerView;
    private final Rect frameRect = new Rect();
    private boolean paused = false;

    public PuffinMediaPlayer(Context context) {
        playerView = new PlayerView(context, this);
    }

    /**
     * Pauses the player if it is the one playing; it stays paused until onPlayerVisible.
     */
    public void pauseIfActive() {
        if (activePlayer == this) {
            activePlayer = null;
            paused = true;
        }
    }

    /**
     * The player can be seen again: a player paused by pauseIfActive plays again.
     */
    public void onPlayerVisible() {
        if (paused) {
            paused = false;
            activePlayer = this;
        }
    }

    /**
     * Fullscreen and theater mode change nothing that is kept: nothing reads them.
     */
    public void showFullscreen() {
    }

    public void prepareForTheaterMode() {
    }

    public void onTheaterExit() {
    }

    /**
     * The view of a player in a frame. Its frame rect is in page units; the frame scales it.
     */
    public static class PlayerView extends HTMLView {
        private final PuffinMediaPlayer player;
        private float zoomFactor = 1.0f;

        PlayerView(Context context, PuffinMediaPlayer player) {
            super(context);
            this.player = player;
        }

        public PuffinMediaPlayer getPlayer() {
            return player;
        }

        @Override
        public Rect getFrameRect() {
            return player.frameRect;
        }

        /**
         * A tap at x, y (pixels from the player's top-left) plays a player that is not playing
         * and stops the one that is, without marking it for onPlayerVisible to resume. The tap is
         * always taken.
         */
        public boolean handleTap(int x, int y) {
            if (activePlayer == player) {
                activePlayer = null;
            } else {
                player.paused = false;
                activePlayer = player;
            }
            return true;
        }

        /**
         * A pointer went down at x, y (pixels from the player's top-left): the controls show.
         */
        public void revealControls(int x, int y) {
            invalidate();
        }

        @Override
        void setScale(float scale) {
            zoomFactor = scale;
            initialize();
        }

        /**
         * Placed at the frame rect scaled by the zoom.
         */
        @Override
        void initialize() {
            setLayoutParams(layoutParamsFromRect((FrameLayout.LayoutParams) getLayoutParams(),
                    FrameRectUtils.scaleRect(player.frameRect, zoomFactor)));
        }

        @Override
        public void paintContent(Canvas canvas) {
        }

        @Override
        public int getZIndex() {
            return 0;
        }

        /**
         * A player view is never placed in a render layer.
         */
        @Override
        boolean isReady() {
            return false;
        }

        @Override
        public long getObjectId() {
            return 0;
        }

        @Override
        Point getPositionBasedOnRenderLayer() {
            return new Point();
        }

        @Override
        long getRenderLayerID() {
            return 0;
        }
    }
}
