/*
 * Manages system bars and window insets for a remote-display activity. start attaches listeners:
 * on API 30 and above an inset listener stores each new inset set, and below that a system UI
 * visibility listener reapplies fullscreen. On every global layout it records the window and
 * viewport sizes and recomputes the overlay inset from the toolbar's overlay view. It then pads
 * the root view for the keyboard and navigation bar and publishes a safe-area rectangle in
 * frame-view coordinates to the view model. lastInsets and overlayInsets carry state from those
 * callbacks into the layout pass, and refresh and focus changes reapply the fullscreen state.
 */
package app.insets;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.gaurav.avnc.ui.vnc.FrameView;
import com.gaurav.avnc.ui.vnc.VncActivity;

import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import com.gaurav.avnc.viewmodel.VncViewModel;

public final class ImmersiveInsetsHelper {

    private final Window window;
    private final ToolbarHolder toolbarHolder;
    private final VncViewModel session;
    private final WindowInsetsControllerCompat insetsController;
    private final FrameView frameView;
    private final View rootView;
    /**
     * Read once from the viewer's fullscreen preference. When false, updateFullscreen does nothing
     * and updateFromInsets never hides the navigation bar.
     */
    private final boolean useSafeArea;
    /**
     * The bar behaviour in effect before this helper changed anything; showSystemBars restores it.
     */
    private final int systemBarBehavior;
    /**
     * Starts empty. It is replaced by each inset callback or, below API 30, rebuilt from the
     * visible display frame.
     */
    private WindowInsetsCompat lastInsets;
    /**
     * A bottom-only inset covering the toolbar overlay while it is visible, and NONE while it is
     * hidden.
     */
    private Insets overlayInsets;

    public ImmersiveInsetsHelper(VncActivity activity) {
        super();
        session = activity.getViewModel();
        rootView = activity.getBinding().getRoot();
        frameView = activity.getBinding().frameView;
        toolbarHolder = activity.getToolbar();
        window = activity.getWindow();
        insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        useSafeArea = session.getPrefs().getViewer().getFullscreen();
        systemBarBehavior = insetsController.getSystemBarsBehavior();
        lastInsets = new WindowInsetsCompat.Builder().build();
        overlayInsets = Insets.NONE;
    }

    /**
     * Opaque insets take the per-side maximum of the keyboard and navigation bar insets; for
     * example, a keyboard bottom of 800 and a navigation bar bottom of 48 give a bottom of 800.
     * Padding uses only the opaque part, but the safe area also takes the maximum with the
     * overlay, so a 900-pixel overlay would win there.
     */
    private void applyInsets() {
        final Collection<Insets> opaqueList = CollectionsKt.listOf(lastInsets.getInsets(WindowInsetsCompat.Type.ime()), lastInsets.getInsets(WindowInsetsCompat.Type.navigationBars()));
        Insets opaqueInsets = Insets.NONE;
        Iterator<Insets> iterator = opaqueList.iterator();
        while (iterator.hasNext()) {
            opaqueInsets = Insets.max(opaqueInsets, iterator.next());
        }
        applyPadding(opaqueInsets);
        final Collection<Insets> safeAreaList = CollectionsKt.listOf(opaqueInsets, overlayInsets);
        Insets safeAreaInsets = Insets.NONE;
        Iterator<Insets> safeAreaIterator = safeAreaList.iterator();
        while (safeAreaIterator.hasNext()) {
            safeAreaInsets = Insets.max(safeAreaInsets, safeAreaIterator.next());
        }
        updateSafeArea(safeAreaInsets);
    }

    private void applyPadding(Insets insets) {
        // When the keyboard is not visible but bottom padding is still applied, the toolbar's
        // onInsetsHidden callback runs before the padding is recomputed.
        if ((lastInsets.isVisible(WindowInsetsCompat.Type.ime())) == false && rootView.getPaddingBottom() != 0) {
            toolbarHolder.onInsetsHidden();
        }
        final Insets padding = translateInsets(insets, rootView);
        // Only right and bottom padding are set, and only when one of them differs, so layouts
        // with unchanged insets leave the view untouched.
        if (rootView.getPaddingRight() != padding.right || rootView.getPaddingBottom() != padding.bottom) {
            rootView.setPadding(0, 0, padding.right, padding.bottom);
        }
    }

    private void updateSafeArea(Insets insets) {
        final Insets local = translateInsets(insets, frameView);
        // The safe area is the frame view's bounds shrunk by the translated insets; for example, a
        // 1080x1920 frame with a bottom inset of 800 gives (0,0)-(1080,1120).
        final Rect rect = new Rect(local.left, local.top, frameView.getWidth() - local.right, frameView.getHeight() - local.bottom);
        session.setSafeArea(new RectF(rect));
    }

    private void hideSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Below API 30 the legacy fullscreen window flag is added too, and showSystemBars clears
        // it again.
        if (Build.VERSION.SDK_INT < 30) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void registerLayoutListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onGlobalLayout(this));
    }

    /**
     * Order matters here. The overlay and, below API 30, the display-frame insets are refreshed
     * before applyInsets reads them, and the view model hears of the layout only after the new
     * safe area is set.
     */
    private static final void onGlobalLayout(ImmersiveInsetsHelper helper) {
        helper.session.getFrameState().setWindowSize(helper.rootView.getWidth(), helper.rootView.getHeight());
        helper.session.getFrameState().setViewportSize(helper.frameView.getWidth(), helper.frameView.getHeight());
        final View view = helper.toolbarHolder.getOverlayView();
        if (view != null) {
            helper.updateOverlayFromView(view);
        }
        if (Build.VERSION.SDK_INT < 30) {
            helper.updateOverlayInsets();
        }
        helper.applyInsets();
        helper.session.onLayoutUpdated();
    }

    private void setInsetsListener() {
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), (v, insets) -> onApplyInsets(this, v, insets));
    }

    /**
     * Stores the insets for the next layout pass and adjusts the navigation bar, then hands the
     * insets to the view's default handling and returns its result.
     */
    private static final WindowInsetsCompat onApplyInsets(ImmersiveInsetsHelper helper, View v, WindowInsetsCompat insets) {
        helper.setLastInsets(insets);
        helper.updateFromInsets(insets);
        final WindowInsetsCompat onApplyWindowInsets = ViewCompat.onApplyWindowInsets(v, insets);
        return onApplyWindowInsets;
    }

    private void setSystemUiListener() {
        window.getDecorView().setOnSystemUiVisibilityChangeListener((visibility) -> onSystemUiVisibilityChanged(this, visibility));
    }

    /**
     * The visibility value is ignored, and any change simply reapplies the current fullscreen
     * state.
     */
    private static final void onSystemUiVisibilityChanged(ImmersiveInsetsHelper helper, int visibility) {
        helper.updateFullscreen();
    }

    private void showSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, true);
        insetsController.show(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(this.systemBarBehavior);
        if (Build.VERSION.SDK_INT < 30) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // Derives insets from the visible display frame of the decor view
    private void updateOverlayInsets() {
        final View decorView = window.getDecorView();
        final Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        final int[] location = new int[]{0, 0};
        decorView.getLocationOnScreen(location);
        // The visible frame is in screen coordinates, so it is shifted into decor-view coordinates
        // before the edges are compared.
        rect.offset(-location[0], -location[1]);
        // Whatever the visible frame loses on the right is treated as navigation bar, and on the
        // bottom as keyboard; for example, a decor 1920 pixels high with a visible bottom of 1120
        // gives a keyboard inset of 800.
        final int max = Math.max(0, decorView.getRight() - rect.right);
        final int base = Math.max(0, decorView.getBottom() - rect.bottom);
        final WindowInsetsCompat builtInsets = new WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, base)).setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, max, 0)).build();
        setLastInsets(builtInsets);
    }

    private void updateFullscreen() {
        if (!useSafeArea) {
            return;
        }
        if (session.getViewerState().isFullscreen()) {
            hideSystemBars();
        } else {
            showSystemBars();
        }
    }

    private void updateFromInsets(WindowInsetsCompat insets) {
        // The navigation bar is shown while the keyboard is up, and hidden again afterwards only
        // in fullscreen with the preference on.
        if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
            insetsController.show(WindowInsetsCompat.Type.navigationBars());
        } else if (useSafeArea && session.getViewerState().isFullscreen()) {
            insetsController.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }

    private void updateOverlayFromView(View view) {
        final Insets overlay;
        if (view.getVisibility() == View.VISIBLE) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            // The overlay height runs from the view's top to the decor bottom; a view at y 1700 in
            // a decor 1920 pixels high gives 220.
            final int max = Math.max(0, window.getDecorView().getHeight() - location[1]);
            // An unchanged height returns early and leaves overlayInsets as it is.
            if (overlayInsets.bottom == max) {
                return;
            }
            overlay = Insets.of(0, 0, 0, max);
        } else {
            overlay = Insets.NONE;
        }
        overlayInsets = overlay;
    }

    private void setLastInsets(WindowInsetsCompat insets) {
        // On API 30 and above a copy of the insets is stored rather than the instance that was
        // passed in.
        if (Build.VERSION.SDK_INT >= 30) {
            insets = new WindowInsetsCompat(insets);
        }
        lastInsets = insets;
    }

    /**
     * Converts window-edge insets into insets of the given view by subtracting the view's distance
     * from each window edge, clamped at zero. For example, a bottom inset of 800 for a view ending
     * 100 pixels above the decor bottom becomes 700.
     */
    private Insets translateInsets(Insets insets, View view) {
        final int[] location = new int[]{0, 0};
        view.getLocationInWindow(location);
        final int posX = location[0];
        final int posY = location[1];
        final int right = view.getWidth() + posX;
        final int bottom = view.getHeight() + posY;
        final Insets result = Insets.of(Math.max(0, insets.left - posX), Math.max(0, insets.top - posY), Math.max(0, insets.right - (window.getDecorView().getWidth() - right)), Math.max(0, insets.bottom - (window.getDecorView().getHeight() - bottom)));
        return result;
    }

    public final void start() {
        // VERSION_CODES.R is API 30, the same threshold as the numeric checks elsewhere in this
        // class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setInsetsListener();
        } else {
            setSystemUiListener();
        }
        // The layout listener is registered on every API level, since sizes, padding and the safe
        // area are all recomputed there.
        registerLayoutListener();
    }

    public final void refresh() {
        updateFullscreen();
    }

    public final void onWindowFocusChanged(boolean hasFocus) {
        // Below API 30, fullscreen is reapplied each time the window regains focus.
        if (hasFocus && Build.VERSION.SDK_INT < 30) {
            updateFullscreen();
        }
    }
}
