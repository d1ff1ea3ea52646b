/*
 * Static view setter that hands a boolean directly to View.setEnabled.
 */
package app.insets;

import android.view.View;

public final class BindingAdapters {
    private BindingAdapters() {
    }

    public static void setEnabledState(View view, boolean enabled) {
        view.setEnabled(enabled);
    }
}
