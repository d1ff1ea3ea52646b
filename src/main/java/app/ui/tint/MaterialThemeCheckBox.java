/*
 * A check box whose button tint comes either from an explicit buttonTint attribute or, when the
 * useMaterialThemeColors flag is on, from a tint list built from three theme colors. The
 * constructor wraps the context with a theme overlay, reads the styled attributes once and stores
 * the flag. onAttachedToWindow then applies the theme tint only if no tint has been set yet. The
 * theme tint list is built lazily and cached in a field.
 */
package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.color.MaterialColors;
import app.resources.ResourceIds;
import app.resources.StyleIds;
import app.resources.StyleableIds;
import app.style.TintTypedArrayUtils;
import ui.theme.ThemeOverlayHelper;

public class MaterialThemeCheckBox extends AppCompatCheckBox {

    private static final int DEFAULT_STYLE_RES = StyleIds.defaultCheckBox;

    /**
     * Row order matters because getMaterialThemeColorsTintList fills colors by the same index:
     * enabled-checked, enabled-unchecked, then the two disabled rows.
     */
    private static final int[][] ENABLED_STATES =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };

    private ColorStateList materialThemeTintList;
    private boolean useMaterialThemeColors;

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, ResourceIds.checkBoxStyle);
    }

    public MaterialThemeCheckBox(
            Context context, AttributeSet attrs, int defStyleAttr) {
        // super receives the overlay-wrapped context, so getContext() below returns that context
        // and the attributes resolve against its theme.
        super(
                ThemeOverlayHelper.wrapWithStyle(context, attrs, defStyleAttr, DEFAULT_STYLE_RES),
                attrs,
                defStyleAttr);
        Context context2 = getContext();
        int[] attrsSet = StyleableIds.checkBox;

        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        context2, attrs, attrsSet, defStyleAttr, DEFAULT_STYLE_RES);
        if (attributes.hasValue(StyleableIds.checkBoxButtonTint)) {

            CompoundButtonCompat.setButtonTintList(
                    this,
                    TintTypedArrayUtils.loadColorStateList(
                            context2,
                            attributes,
                            StyleableIds.checkBoxButtonTint));

        }
        // The flag is only stored here; the tint itself is applied later in onAttachedToWindow or
        // through setUseMaterialThemeColors.
        useMaterialThemeColors =
                attributes.getBoolean(StyleableIds.checkBoxUseMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once and then reused, so theme colors are not read again after the
        // first call.
        if (materialThemeTintList == null) {
            int controlActivated =
                    MaterialColors.getColor(this, ResourceIds.controlActivatedColor);
            int controlHighlight =
                    MaterialColors.getColor(this, ResourceIds.controlHighlightColor);
            int controlNormal =
                    MaterialColors.getColor(this, ResourceIds.controlNormalColor);

            int[][] states = ENABLED_STATES;
            int[] colors = new int[states.length];
            // Each color lays controlActivated or controlHighlight over controlNormal at the given
            // alpha. Enabled and checked is fully activated, enabled and unchecked uses highlight
            // at 0.54, and both disabled rows use highlight at 0.38.
            colors[0] = MaterialColors.layer(controlNormal, controlActivated, 1f);
            colors[1] = MaterialColors.layer(controlNormal, controlHighlight, 0.54f);
            colors[2] = MaterialColors.layer(controlNormal, controlHighlight, 0.38f);
            colors[3] = MaterialColors.layer(controlNormal, controlHighlight, 0.38f);
            materialThemeTintList = new ColorStateList(states, colors);
        }
        return materialThemeTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors are applied only when no button tint exists, so a buttonTint set from
        // attributes in the constructor takes precedence.
        if (useMaterialThemeColors
                && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false sets the tint to null, which removes any tint, including one that came
        // from the buttonTint attribute.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
