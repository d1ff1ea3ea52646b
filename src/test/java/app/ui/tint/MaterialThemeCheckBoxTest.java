/*
 * Creates MaterialThemeCheckBox in a material light theme and checks where its button tint comes
 * from. With useMaterialThemeColors, the tint appears only once the box is attached, and its
 * checked color is colorControlActivated. An explicit buttonTint is applied at construction and
 * wins. A materialThemeOverlay attribute gives the box a wrapped context with a different
 * colorSurface, while no attributes leave the theme's color in place.
 */
package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.widget.CompoundButtonCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The material check box with its theme overlay helper and typed-array helpers, in a material
 * theme (it reads colorSurface and colorOnSurface, which the app theme does not define).
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialThemeCheckBoxTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_MaterialComponents_Light);

    /**
     * Resolves the attribute through references in the given context's theme and returns the raw
     * data, which for a color attribute is the color itself.
     */
    private static int color(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Test
    public void materialThemeColorsTintTheBoxOnAttachAndAButtonTintWins() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true").build();
        MaterialThemeCheckBox box = new MaterialThemeCheckBox(context, attrs);
        assertNull(CompoundButtonCompat.getButtonTintList(box));
        // Setting the box as an activity's content attaches it, and that is the point at which the
        // theme colors are expected to be applied.
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(box);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        // Reads the color for the enabled and checked state, falling back to 0 when no state
        // matches.
        int checked = tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        assertEquals(color(context, R.attr.colorControlActivated), checked);

        AttributeSet tinted = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true")
                .addAttribute(R.attr.buttonTint, "@android:color/holo_red_dark").build();
        MaterialThemeCheckBox redBox = new MaterialThemeCheckBox(context, tinted);
        assertEquals(context.getColor(android.R.color.holo_red_dark),
                CompoundButtonCompat.getButtonTintList(redBox).getDefaultColor());
    }

    @Test
    public void aThemeOverlayAttributeWrapsTheBoxContext() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark").build();
        MaterialThemeCheckBox box = new MaterialThemeCheckBox(context, attrs);
        assertNotEquals(color(context, R.attr.colorSurface), color(box.getContext(), R.attr.colorSurface));
        assertEquals(color(context, R.attr.colorSurface),
                color(new MaterialThemeCheckBox(context, null).getContext(), R.attr.colorSurface));
    }
}
