/*
 * Plays one media source through an ijkplayer instance and draws each decoded frame into any
 * number of TextureViews. Each view gets its own crop transform. GL work runs on a private
 * HandlerThread: the constructor queues EGL setup first, then openUri prepares the player.
 * onPrepared records the video size and posts setupTexture, which binds the player's output to a
 * SurfaceTexture on an external texture. Each frame callback then posts updateFrame, which draws
 * into every entry of renderEntries. The state field and the listener track opening, closing,
 * failure and buffering reloads. renderEntries is shared between the UI thread and the handler
 * thread, so it is locked on the map itself.
 */
package surface;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import gles.DrawMode;
import gles.EglContext;
import gles.OffscreenSurface;
import gles.RenderTarget;
import gles.ShaderProgram;
import gles.VideoTransform;
import gles.WindowRenderTarget;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.model.CellConfig;
import app.model.Layer;
import app.model.ScaledRegion;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import logging.Logger;

public class TexturePlayer {

    /**
     * Canvas size used to turn specs into rects and to build every crop transform. The transforms
     * receive it in height-then-width order.
     */
    public int width;
    public int height;

    /**
     * reload marks a restart after buffering stalls; openUri then reopens without calling
     * onOpening.
     */
    public enum State {
        willOpen, opened, willClose, closed, failed, reload,
    }

    /**
     * onReady follows setupTexture; onClosing and onClosed bracket closePlayer; onFailed comes
     * from a failed open or an exhausted retry count.
     */
    public interface PlayerListener {
        void onReady();
        void onFailed();
        void onClosing();
        void onOpening();
        void onClosed();
    }

    private Context context;
    private IMediaPlayer mediaPlayer;

    private Uri uri;
    private PlayerListener listener;
    int videoWidth;
    int videoHeight;
    SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * Zero means no texture has been created yet, so setupTexture only deletes a previous one when
     * this is nonzero.
     */
    int textureId;
    private ShaderProgram glProgram;
    private OffscreenSurface offscreen;

    private boolean enabled = true;

    /**
     * One destination view: its SurfaceTexture, the window target drawn into, and the crop
     * transform and viewport size used for it.
     */
    private class RenderEntry {
        SurfaceTexture texture;
        RenderTarget renderTarget;
        VideoTransform transform;
        int viewWidth;
        int viewHeight;

        Rect clipRect;
        RectF clipRectF;

        public RenderEntry(SurfaceTexture texture, VideoTransform transform, int viewWidth, int viewHeight) {
            this.texture = texture;
            this.transform = transform;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            recreate();
        }

        /**
         * Any error while releasing the old target is ignored, so a fresh window target on a new
         * Surface over the same texture is always built. This needs eglContext to be set already.
         */
        public void recreate() {
            if (renderTarget != null) {
                try {
                    renderTarget.release();
                } catch (Exception ignore) {}
            }
            renderTarget = new WindowRenderTarget(eglContext, new Surface(texture), false);
        }
    }

    /**
     * Keyed by each view's SurfaceTexture, so a view is registered at most once. A second attach
     * updates the existing entry.
     */
    Map<SurfaceTexture, RenderEntry> renderEntries = new HashMap<>();

    boolean active = false;
    State state = State.closed;
    private EglContext eglContext;
    private int errorCount = 0;
    /**
     * Tells an error before the first prepare, which fails at once, from a later error, which is
     * retried.
     */
    boolean prepared = false;
    /**
     * Checked by both frame callbacks; false stops the draw loop without tearing down GL objects.
     */
    boolean rendering = true;

    HandlerThread handlerThread;
    Handler handler;
    // Restarts the player when buffering does not end in time
    Runnable reloadRunnable = () -> reloadPlayer();

    /**
     * Starts the handler thread and queues createEglContext before anything else. Tasks run in
     * order, so every GL task posted later finds eglContext set.
     */
    private TexturePlayer() {
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        postTask(this::createEglContext);
    }

    public TexturePlayer(Context context, int width, int height) {
        this();
        this.context = context;
        this.width = width;
        this.height = height;
        Logger.log(width, height, "created");
    }

    /**
     * Opens the uri again after a failure. The count is reset so a later open gets a fresh
     * allowance: the sixth failure in a row reports failure instead.
     */
    private void reopenOrFail(Uri uri) {
        errorCount++;
        // errorCount 1 to 5 reopens; the sixth consecutive failure reports it and resets the
        // count.
        if (errorCount > 5) {
            if (listener != null) {
                listener.onFailed();
            }
            state = State.failed;
            errorCount = 0;
        } else {
            // State closed lets openUri pass its willOpen/opened guard and build a new player.
            state = State.closed;
            openUri(uri);
        }
    }

    private void startPlayback() {
        Logger.log("init read play");
        postTask(this::setupTexture);
    }

    private void addSurface(SurfaceTexture texture, int viewWidth, int viewHeight, Rect rect, RectF rectF) {
        if (texture == null) {
            return;
        }
        // Locking on the texture keeps two registrations of the same view from overlapping.
        synchronized (texture) {
            try {
                VideoTransform transform = new VideoTransform();
                RenderEntry entry = new RenderEntry(texture, transform, viewWidth, viewHeight);
                entry.clipRect = rect;
                entry.clipRectF = rectF;
                // Any exception here leaves the view unregistered; a later size change calls
                // updateSurfaceSize, which posts addSurface again.
                transform.setCroppedRegion(rect, height, width, rectF);
                synchronized (renderEntries) {
                    renderEntries.put(texture, entry);
                }
            } catch (Exception ignore) {
                return;
            }
        }
    }

    private void updateFrame(float[] matrix, SurfaceTexture texture) {
        if (!rendering) {
            Logger.log("stop2");
            return;
        }
        // Draws what the texture currently holds, then latches the newest decoded frame, which the
        // next call will draw.
        drawFrame(matrix);
        try {
            texture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage(), e);
        }
    }

    private void onFrameAvailable(SurfaceTexture texture) {
        if (!rendering) {
            Logger.log("stop");
            return;
        }
        float[] matrix = new float[16];
        texture.getTransformMatrix(matrix);
        // 1000 / 60 is 16 ms in integer math. The matrix is copied now so the delayed draw uses
        // this frame's transform.
        postTaskDelayed(() -> updateFrame(matrix, texture), 1000 / 60);
    }

    private void setupTexture() {
        // stopPlayer may have released the player since its prepare queued this task.
        if (mediaPlayer == null) {
            return;
        }

        // The offscreen surface is rebuilt at the new video size and made current, so the program
        // and texture below are created in this context.
        if (offscreen != null) {
            offscreen.release();
        }
        offscreen = new OffscreenSurface(eglContext, videoWidth, videoHeight);
        offscreen.makeCurrent();

        if (glProgram == null) {
            glProgram = new ShaderProgram(ShaderProgram.ProgramType.TEXTURE_EXT);
        }
        glProgram.setSize(videoWidth, videoHeight);
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = glProgram.createTextureObject();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        if (surface != null) {
            surface.release();
        }

        // Kept in a field so onInfo can fire it by hand when video rendering starts.
        frameListener = (SurfaceTexture.OnFrameAvailableListener) (texture -> onFrameAvailable(texture));

        // Passing the handler makes frame callbacks run on the GL thread.
        surfaceTexture.setOnFrameAvailableListener(frameListener, handler);
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);

        if (listener != null) {
            listener.onReady();
        }
        state = State.opened;
    }

    private void createEglContext() {
        // Wraps whichever context is current on the handler thread, where this task runs.
        EGLContext eglContext = EGL14.eglGetCurrentContext();
        this.eglContext = new EglContext(eglContext, 1);
    }

    private void resumeRendering(boolean rendering) {
        this.rendering = rendering;
        openUri(uri);
    }

    private void reloadPlayer() {
        // Saved first because stopPlayer clears rendering. The restore is posted after
        // stopPlayer's releaseResources task, so it runs once cleanup is done.
        boolean rendering = this.rendering;
        stopPlayer();
        postTask(() -> resumeRendering(rendering));
    }

    private void releaseResources() {

        // Entries stay in the map; only their window targets are released here.
        for (Map.Entry<SurfaceTexture, RenderEntry> entry : renderEntries.entrySet()) {
            try {
                entry.getValue().renderTarget.release();
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }

        if (glProgram != null) {
            glProgram.release();
            glProgram = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (offscreen != null) {
            offscreen.release();
        }

    }

    private void finishClose() {
        if (listener != null) {
            listener.onClosed();
        }
        state = State.closed;
    }

    private void closePlayer() {

        state = State.willClose;
        if (listener != null) {
            listener.onClosing();
        }

        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            IjkMediaPlayer.native_profileEnd();
        }

        if (offscreen != null) {
            offscreen.release();
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        if (surface != null) {
            surface.release();
        }

        // onClosed and the closed state arrive one 16 ms tick after the player and surfaces are
        // released.
        postTaskDelayed(this::finishClose, 1000 / 60);
    }

    private void quitThread() {
        handlerThread.quit();
    }

    private void removeSurface(Object surfaceTexture) {
        RenderEntry remove;
        synchronized (renderEntries) {
            remove = renderEntries.remove(surfaceTexture);
        }
        // An unknown texture is still released, since the destroyed callback returns false and
        // leaves the release to this class.
        if (remove == null) {
            Logger.log("remove surface error", renderEntries.size());
            ((SurfaceTexture) surfaceTexture).release();
        } else {
            if (remove.renderTarget != null) {
                remove.renderTarget.release();
            }
            remove.texture.release();
        }
    }

    private void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        // Runs from onPrepared, so the texture is sized to the real video dimensions.
        startPlayback();
    }

    private IjkMediaPlayer createPlayer() {
        // The player is muted and looping, and all options are set before any data source is
        // given.
        IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "initial_timeout", 5);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "stimeout", 5);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 10);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 1000L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setLooping(true);
        return mediaPlayer;
    }

    public State getState() {
        return state;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPlaying() {
        // With no player, for example after stopPlayer or closePlayer, this reports not playing.
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void openUri(Uri uri) {

        // A null uri is ignored and keeps the last one. A non-null uri is stored even when
        // inactive, so setActive(true) can open it later.
        if (uri == null) {
            return;
        }
        Logger.log(uri);

        if (!enabled) {
            return;
        }

        this.uri = uri;

        if (!isActive()) {
            return;
        }

        Logger.log(this.state, State.willOpen);

        // While an open is pending or done, repeated calls do nothing. Only closed, failed, reload
        // or willClose start a new player.
        if (this.state != State.willOpen && this.state != State.opened) {

            if (this.state != State.reload && listener != null) {
                listener.onOpening();
            }

            state = State.willOpen;

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            mediaPlayer = createPlayer();
            prepared = false;

            try {
                // For this scheme the path must be a slash and a resource id: "/42" becomes 42 for
                // ResourceUri.open.
                if ("android.resource".equals(uri.getScheme())) {
                    mediaPlayer.setDataSource(ResourceUri.open(context, Integer.parseInt(uri.getPath().substring(1))));
                } else {
                    mediaPlayer.setDataSource(context, uri);
                }
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(e);
                reopenOrFail(uri);
                return;
            }

            mediaPlayer.setOnPreparedListener(
                new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        Logger.log("prepare");
                        // A successful prepare also clears the retry count, so each stream gets
                        // five fresh reopen attempts.
                        prepared = true;
                        setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                        errorCount = 0;
                    }
                }
            );

            Logger.log("error", "xx", uri);

            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    Logger.log(mp, what, extra);
                    // Before the first prepare there is no retry: the failure is reported at once.
                    if (!prepared) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                        state = State.failed;
                        return false;
                    }
                    // After a successful prepare, reopen up to five times before failing
                    reopenOrFail(uri);
                    return false;
                }
            });

            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int arg2) {
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Logger.log("ijkplayer==", "MEDIA_INFO_BUFFERING_START:");
                            // A stall that lasts one second runs reloadRunnable; BUFFERING_END
                            // within that time cancels it.
                            state = State.reload;
                            postTaskDelayed(reloadRunnable, 1000);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Logger.log("ijkplayer==", "MEDIA_INFO_BUFFERING_END:");
                            if (handler != null) {
                                handler.removeCallbacks(reloadRunnable);
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:

                            Logger.log("ijkplayer==", "MEDIA_INFO_VIDEO_RENDERING_START:");
                            // Draws the first frame right away instead of waiting for the
                            // texture's own callback.
                            if (frameListener != null && surfaceTexture != null) {
                                frameListener.onFrameAvailable(surfaceTexture);
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                            Logger.log("ijkplayer==", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            Logger.log("ijkplayer==", "MEDIA_INFO_AUDIO_RENDERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Logger.log("ijkplayer==", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Logger.log("ijkplayer==", "MEDIA_INFO_BAD_INTERLEAVING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Logger.log("ijkplayer==", "MEDIA_INFO_NOT_SEEKABLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Logger.log("ijkplayer==", "MEDIA_INFO_METADATA_UPDATE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            Logger.log("ijkplayer==", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                            Logger.log("ijkplayer==", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                            Logger.log("ijkplayer==", "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    public void openPath(String path) {
        if (path == null) {
            return;
        }
        Logger.log(path);
        // The string goes through Uri.parse, so it follows the same scheme handling as openUri.
        openUri(Uri.parse(path));
    }

    public void stopPlayer() {

        if (!enabled) {
            return;
        }

        // Cleared first so frame callbacks already queued stop drawing.
        rendering = false;

        // A reload state is kept, so the reopen that follows does not fire onOpening.
        if (state != State.reload) {
            state = State.willClose;
        }

        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            IjkMediaPlayer.native_profileEnd();
        }

        if (handler != null) {
            handler.removeCallbacks(reloadRunnable);
        }
        // The player is released on the calling thread, but GL objects are freed on the handler
        // thread that owns their context.
        postTask(this::releaseResources);
    }

    public void start2() {

        if (!enabled) {
            return;
        }

        // Reopens the stored uri first; rendering is turned back on afterwards.
        openUri(uri);
        rendering = true;
    }

    public void setActive(boolean active) {
        if (!enabled) {
            return;
        }
        this.active = active;
        if (active) {
            if (uri != null) {
                openUri(uri);
            }
        } else {
            // Closing runs on the handler thread. The stored uri stays, so reactivating reopens
            // it.
            postTask(this::closePlayer);
        }
    }

    public void postTask(Runnable runnable) {
        // Once the thread has quit, tasks are dropped silently.
        if (handlerThread.isAlive()) {
            handler.post(runnable);
        }
    }

    public void postTaskDelayed(Runnable segment, long delay) {
        if (handlerThread.isAlive()) {
            handler.postDelayed(segment, delay);
        }
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacks(reloadRunnable);
        }
        if (handlerThread != null && handler != null) {
            // The quit is delayed 100 ms, so the program release posted just after it runs first.
            // HandlerThread.quit discards anything still queued.
            postTaskDelayed(this::quitThread, 100);
        }
        postTask(() -> {
            if (glProgram != null) {
                glProgram.release();
                glProgram = null;
            }
        });
    }

    SurfaceTexture.OnFrameAvailableListener frameListener;

    public void onSurfaceDestroyed(Object surfaceTexture) {
        synchronized (renderEntries) {
            // Removal runs on the GL thread, so it never overlaps a draw there.
            postTask(() -> removeSurface(surfaceTexture));
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setView(TextureView textureView, Layer layer) {
        attachView(textureView, layer);
    }

    /**
     * An existing entry keeps its stored clip rect; rect only chooses a cropped or plain
     * transform. An unknown texture is registered with wrapRect on the handler thread.
     */
    public void updateSurfaceSize(SurfaceTexture surface, Rect wrapRect, int w, int h, RectF rect) {
        if (!enabled) {
            return;
        }
        RenderEntry renderEntry;
        synchronized (renderEntries) {
            renderEntry = renderEntries.get(surface);
        }
        if (renderEntry != null) {
            renderEntry.viewWidth = w;
            renderEntry.viewHeight = h;
            VideoTransform transform = renderEntry.transform;
            Rect clipRect = renderEntry.clipRect;
            float canvasHeight = height;
            float canvasWidth = width;
            if (rect != null) {
                transform.setCroppedRegion(clipRect, canvasHeight, canvasWidth, renderEntry.clipRectF);
            } else {
                transform.setRegion(clipRect, canvasHeight, canvasWidth);
            }
        } else {
            postTask(() -> addSurface(surface, w, h, wrapRect, rect));
        }
    }

    public void attachRect(TextureView textureView, Rect wrapRect, RectF rect) {
        if (!enabled) {
            return;
        }
        // A zero-width or zero-height region attaches nothing.
        if (wrapRect.width() == 0 || wrapRect.height() == 0) {
            return;
        }
        RenderEntry renderEntry;
        synchronized (renderEntries) {
            renderEntry = renderEntries.get(textureView.getSurfaceTexture());
        }
        if (renderEntry != null) {
            renderEntry.viewWidth = textureView.getWidth();
            renderEntry.viewHeight = textureView.getHeight();
            renderEntry.transform.setCroppedRegion(wrapRect, height, width, rect);
            renderEntry.clipRect = wrapRect;
            renderEntry.clipRectF = rect;
            Logger.log(wrapRect, rect);
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
                    updateSurfaceSize(surface, wrapRect, w, h, rect);
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    onSurfaceDestroyed(surfaceTexture);
                    return false;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
                    updateSurfaceSize(surface, wrapRect, w, h, rect);
                }
            });
            try {
                // Covers a view whose texture already exists. If it is still null, addSurface
                // ignores it and the listener's onSurfaceTextureAvailable registers it later.
                if (textureView.getWidth() != 0) {
                    updateSurfaceSize(textureView.getSurfaceTexture(), wrapRect, textureView.getWidth(), textureView.getHeight(), rect);
                }
            } catch (Exception e) {

            }
        }
    }

    public void attachView(TextureView textureView, Layer layer) {
        if (!enabled) {
            return;
        }
        CellConfig spec = layer.getSource();
        // No source while the session's source groups are not loaded: nothing to attach.
        if (spec == null) {
            return;
        }
        // The layer's display rect becomes the crop inside the source region.
        attachSpecClipped(textureView, spec, layer.getDisplayRect());
    }

    public void attachSpec(TextureView textureView, CellConfig spec) {
        attachSpecClipped(textureView, spec, null);
    }

    public void attachSpecClipped(TextureView textureView, CellConfig spec, RectF rect) {
        // The spec becomes a rect using the player's canvas width and height.
        attachRect(textureView, spec.toRect(width, height), rect);
    }

    public void attachSpecTransformed(TextureView textureView, CellConfig spec, ScaledRegion r) {
        if (!enabled) {
            return;
        }
        // Without a region the whole spec rect is shown with no extra crop.
        if (r == null) {
            attachSpec(textureView, spec);
        } else {
            attachSpecClipped(textureView, spec, r.toScaledRect(spec));
        }
    }

    public void drawFrame(float[] matrix) {
        // The map lock is held for the whole pass, so views cannot be added or removed mid-draw.
        synchronized (renderEntries) {
            for (Map.Entry<SurfaceTexture, RenderEntry> entry : renderEntries.entrySet()) {
                RenderEntry value = entry.getValue();
                try {
                    if (value.renderTarget == null) {
                        continue;
                    }
                    // Each view's target is made current together with the offscreen surface, and
                    // the viewport is set to that view's size before drawing.
                    value.renderTarget.makeCurrent(offscreen);
                    GLES20.glViewport(0, 0, value.viewWidth, value.viewHeight);
                    VideoTransform transform = value.transform;
                    glProgram.draw(DrawMode.IDENTITY,
                        transform.getVertexBuffer(),
                        0,
                        transform.getVertexCount(),
                        transform.getCoordsPerVertex(),
                        transform.getVertexStride(),
                        matrix,
                        transform.getTexCoordBuffer(),
                        textureId,
                        transform.getTexCoordStride()
                    );
                    value.renderTarget.swapBuffers();
                } catch (Exception ex) {
                    // A broken render target is rebuilt for the next frame
                    value.recreate();
                }
            }
        }
    }
}
