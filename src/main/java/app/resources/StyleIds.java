/*
 * Names the material library's default check box style for theme lookups.
 */
package app.resources;

import com.google.android.material.R;

public final class StyleIds {
    public static final int defaultCheckBox = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
}
