/*
 * Reads a whole raw resource into memory once, then serves the player's random-access reads from
 * that byte array.
 */
package surface;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Opens a raw resource as a data source for the player.
 */
public final class ResourceUri {
    private ResourceUri() {
    }

    public static IMediaDataSource open(Context context, int rawResId) throws IOException {
        final byte[] data;
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, and the loop also stops on 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        }
        return new IMediaDataSource() {
            @Override
            public int readAt(long position, byte[] buf, int offset, int size) {
                // A read starting at or past the end returns -1 to signal end of data.
                if (position >= data.length) {
                    return -1;
                }
                // count is capped at what remains: with 100 bytes and position 90, a request for
                // 32 bytes copies 10.
                int count = (int) Math.min(size, data.length - position);
                System.arraycopy(data, (int) position, buf, offset, count);
                return count;
            }

            @Override
            public long getSize() {
                return data.length;
            }

            @Override
            public void close() {
            }
        };
    }
}
