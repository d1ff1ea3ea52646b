package app.auth;

import android.view.View;

/**
 * Sets view visibility.
 *
 * @param view  View
 * @param state Visibility state
 */
public final class ViewUtilsKt {
    static public final void setVisible(final View view, final boolean state) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.setVisibility(state ? View.VISIBLE : View.GONE);
    }
}
