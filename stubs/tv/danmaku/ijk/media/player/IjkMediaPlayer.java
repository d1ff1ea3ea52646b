// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk, not served): opens no connection and decodes nothing; it records the source and options it is given and reports the states the app listens for.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** The url (or resource) of the last player given a source, for a reader of the stand-in. */
    private static volatile String lastDataSource;

    private final Map<String, Long> options = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private Surface surface;
    private boolean playing;
    private boolean looping;
    private boolean released;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public static void native_profileEnd() {
    }

    public static String getLastDataSource() {
        return lastDataSource;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public Map<String, Long> getOptions() {
        return options;
    }

    public void setVolume(float left, float right) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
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

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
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

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public void release() {
        playing = false;
        released = true;
        surface = null;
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
