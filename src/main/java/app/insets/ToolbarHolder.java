package app.insets;

import android.view.View;

/**
 * Holds the view drawn over the bottom of the remote screen (the toolbar overlay), if any.
 */
public class ToolbarHolder {
    private final View overlayView;

    public ToolbarHolder(View overlayView) {
        this.overlayView = overlayView;
    }

    public View getOverlayView() {
        return overlayView;
    }

    /**
     * The keyboard went away: the overlay that sat above it is hidden too.
     */
    public void onInsetsHidden() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }
}
