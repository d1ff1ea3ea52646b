package util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.KommanderError;

/**
 * Shows errors and messages to the user as toasts on the application context, always on the
 * main thread.
 */
public class ErrorLogger {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ErrorLogger() {
    }

    /** Shows a string resource. */
    public static void showMessage(int resId) {
        showText(MyApp.getContext().getString(resId));
    }

    /** Same as {@link #showMessage(int)}. */
    public static void show(int resId) {
        showMessage(resId);
    }

    /** Shows a text. */
    public static void showText(String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_SHORT).show());
        }
    }

    /** Shows an error text. */
    public static void showError(String message) {
        showText(message);
    }

    /** Shows an error text. */
    public static void report(String message) {
        showText(message);
    }

    /** Shows the user-facing text of a throwable (see KommanderError.valueOf). */
    public static void report(Throwable throwable) {
        showText(KommanderError.valueOf(throwable));
    }
}
