/*
 * Maps material library attribute ids to names the check box code reads. controlNormalColor points
 * at colorSurface, and controlHighlightColor at colorOnSurface.
 */
package app.resources;

import com.google.android.material.R;

/**
 * Theme attributes the material check box reads.
 */
public final class ResourceIds {
    public static final int checkBoxStyle = R.attr.checkboxStyle;
    public static final int controlActivatedColor = R.attr.colorControlActivated;
    public static final int controlNormalColor = R.attr.colorSurface;
    public static final int controlHighlightColor = R.attr.colorOnSurface;
    public static final int themeAttr = R.attr.theme;
    public static final int themeOverlayAttr = R.attr.materialThemeOverlay;
}
