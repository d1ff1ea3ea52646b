/*
 * Exposes the MaterialCheckBox styleable array and two indices into it, used to read the check
 * box's attributes from a TypedArray.
 */
package app.resources;

import com.google.android.material.R;

public final class StyleableIds {
    public static final int[] checkBox = R.styleable.MaterialCheckBox;
    public static final int checkBoxButtonTint = R.styleable.MaterialCheckBox_buttonTint;
    public static final int checkBoxUseMaterialThemeColors = R.styleable.MaterialCheckBox_useMaterialThemeColors;
}
