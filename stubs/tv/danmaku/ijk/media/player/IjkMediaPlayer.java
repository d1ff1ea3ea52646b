// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk, not served): opens no connection and decodes nothing; it records the source it is given and reports the states the app listens for.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** The url (or resource) of the last player given a source, for a reader of the stand-in. */
    private static volatile String lastDataSource;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean playing;
    private boolean released;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public static void native_profileEnd() {
    }

    public static String getLastDataSource() {
        return lastDataSource;
    }

    /** The decoder tuning of the real player; this one decodes nothing. */
    public void setOption(int category, String name, long value) {
    }

    public void setVolume(float left, float right) {
    }

    /** The real player starts a finished source again; this one never finishes one. */
    public void setLooping(boolean looping) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        setDataSource(String.valueOf(uri));
    }

    public void setDataSource(String path) {
        dataSource = path;
        lastDataSource = path;
    }

    @Override
    public void setDataSource(IMediaDataSource source) {
        setDataSource("media-data-source:" + source);
    }

    /** The real player draws into the surface; this one draws nothing. */
    @Override
    public void setSurface(Surface surface) {
    }

    /**
     * Reports prepared and then rendering start on the main looper; an empty source reports an
     * error instead.
     */
    @Override
    public void prepareAsync() {
        handler.post(() -> {
            if (released) {
                return;
            }
            if (dataSource == null || dataSource.isEmpty()) {
                if (onErrorListener != null) {
                    onErrorListener.onError(this, 1, 0);
                }
                return;
            }
            playing = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public void release() {
        playing = false;
        released = true;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        return 1920;
    }

    @Override
    public int getVideoHeight() {
        return 1080;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
