/*
 * A FrameLayout that holds a full-size TextureView and at most one IjkMediaPlayer. Setting a
 * source stores the uri and calls openVideo, which releases the current player, builds a new one
 * with the stored listeners, sets the data source, attaches the surface if there is one and starts
 * preparing it asynchronously. The surface and the player can appear in either order: openVideo
 * attaches a surface that already exists, and onSurfaceTextureAvailable attaches a new surface to
 * a player that already exists. When the texture is destroyed, the player is detached before the
 * surface is released.
 */
package com.jalrotro.kommander.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view for live streams (RTSP/HTTP): an IjkMediaPlayer drawing into a TextureView. A new
 * source replaces the player; reload opens the last source again.
 */
public class CustomerVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    /**
     * The one live player, or null after releasePlayer or after a data source fails; each
     * openVideo call replaces it.
     */
    private IjkMediaPlayer player;
    /**
     * Wraps the TextureView's SurfaceTexture while it is available; null before
     * onSurfaceTextureAvailable and after onSurfaceTextureDestroyed.
     */
    private Surface surface;
    /**
     * Last source set; it survives stopPlayback and release, so reload can open it again.
     */
    private Uri uri;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;

    public CustomerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
        // An existing player gets the listener at once; players built later get it from the field
        // in openVideo.
        if (player != null) player.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
        if (player != null) player.setOnPreparedListener(listener);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    /**
     * Opens the last source again, e.g. after a stream error.
     */
    public void reload() {
        openVideo();
    }

    /**
     * Stops the current stream; the source is kept for a later reload.
     */
    public void stopPlayback() {
        releasePlayer();
    }

    public void release() {
        // Same as stopPlayback: the uri stays set, so reload can still reopen the source
        // afterwards.
        releasePlayer();
    }

    private void openVideo() {
        // Releasing first keeps at most one player alive, even when the same uri is opened again.
        releasePlayer();
        // With no source, the old player is still released and no new one is started.
        if (uri == null) return;
        IjkMediaPlayer mp = new IjkMediaPlayer();
        mp.setOnErrorListener(onErrorListener);
        mp.setOnPreparedListener(onPreparedListener);
        try {
            mp.setDataSource(uri.toString());
        } catch (Exception e) {
            mp.release();
            // The new player is already released and the player field stays null; the listener
            // gets what=1, extra=0 with that released instance.
            if (onErrorListener != null) onErrorListener.onError(mp, 1, 0);
            return;
        }
        // If the surface is not available yet, onSurfaceTextureAvailable attaches it later.
        if (surface != null) mp.setSurface(surface);
        // Stored before preparation starts, so a surface that arrives during preparation is
        // attached to this player.
        player = mp;
        mp.prepareAsync();
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // The player is detached first so that it does not keep the surface that is released on
        // the next line.
        if (player != null) player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
