/*
 * Starts the VNC activity, attaches ImmersiveInsetsHelper and feeds the decor view a keyboard
 * inset of 300 px at the bottom plus navigation bar insets of 40 px right and 60 px bottom. The
 * root should take as padding the part of each inset that its position in the window does not
 * already clear. The session's safe area should then be the whole frame.
 */
package app.insets;

import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.gaurav.avnc.ui.vnc.VncActivity;
import com.gaurav.avnc.viewmodel.VncViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The immersive insets helper on the VNC screen: keyboard and navigation bar insets become the
 * root's padding, and the safe area handed to the session leaves them out.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveInsetsTest {

    @Test
    public void keyboardAndNavigationInsetsPadTheScreenAndShrinkTheSafeArea() {
        VncActivity activity = Robolectric.buildActivity(VncActivity.class).setup().get();
        ImmersiveInsetsHelper helper = new ImmersiveInsetsHelper(activity);
        helper.start();
        View decor = activity.getWindow().getDecorView();
        View root = activity.getBinding().getRoot();
        VncViewModel session = activity.getViewModel();

        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 40, 60))
                .setVisible(WindowInsetsCompat.Type.ime(), true)
                .build();
        decor.dispatchApplyWindowInsets(insets.toWindowInsets());
        root.requestLayout();
        // Runs the posted layout passes and inset callbacks so padding and sizes are settled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        int[] at = new int[2];
        root.getLocationInWindow(at);
        // The two gaps are how far the root already sits from the decor's bottom and right edges,
        // and only the rest of each inset needs padding: a 10 px gap on the right leaves 30 of the
        // 40. The bottom check expects the keyboard's 300, not 300 plus the navigation bar's 60.
        int gapBelow = decor.getHeight() - (at[1] + root.getHeight());
        int gapRight = decor.getWidth() - (at[0] + root.getWidth());
        assertEquals(Math.max(0, 40 - gapRight), root.getPaddingRight());
        assertEquals(Math.max(0, 300 - gapBelow), root.getPaddingBottom());
        View frame = activity.getBinding().frameView;
        assertEquals(root.getHeight() - root.getPaddingBottom(), frame.getHeight());
        // Once the screen is padded, no part of the frame lies under the keyboard.
        assertEquals(new RectF(0, 0, frame.getWidth(), frame.getHeight()), session.getSafeArea());
        // The window width reported to the session counts the whole root, padding included.
        assertEquals(root.getWidth(), session.getFrameState().getWindowWidth());
    }
}
