package app.helper;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.jalrotro.kommander.MyApp;

/**
 * Screen density and network helpers.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /** Converts dp to pixels with the screen density. */
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Gives the app's resources the screen's density again. */
    public static void applyDensity() {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics app = MyApp.getContext().getResources().getDisplayMetrics();
        app.density = system.density;
        app.scaledDensity = system.scaledDensity;
        app.densityDpi = system.densityDpi;
    }

    /** True when a connected network is active. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
