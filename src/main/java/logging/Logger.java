package logging;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's one log helper over android.util.Log. Every argument is written, arrays by their
 * contents, joined by spaces, under one tag.
 */
public class Logger {
    private static final String TAG = "Kommander";

    private Logger() {
    }

    /** Logs all arguments on one line. */
    public static void log(Object... args) {
        Log.i(TAG, join(args));
    }

    /** Logs all arguments at debug level. */
    public static void debug(Object... args) {
        Log.d(TAG, join(args));
    }

    /** Logs a throwable with its stack trace. */
    public static void trace(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /** Logs the first len bytes of data as hex. */
    public static void printHex(int len, byte[] data) {
        if (data == null) {
            Log.i(TAG, "null");
            return;
        }
        int n = Math.min(len, data.length);
        StringBuilder sb = new StringBuilder(n * 3);
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        Log.i(TAG, sb.toString());
    }

    private static String join(Object[] args) {
        if (args == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(' ');
            Object o = args[i];
            if (o == null) {
                sb.append("null");
            } else if (o.getClass().isArray()) {
                String s = Arrays.deepToString(new Object[]{o});
                sb.append(s, 1, s.length() - 1);
            } else {
                sb.append(o);
            }
        }
        return sb.toString();
    }
}
