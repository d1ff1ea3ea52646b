/*
 * Holds one int resource id constant for a text appearance style.
 */
package app.constants;

public final class ResourceIds {
    public static final int textAppearanceStyle = 2131952725;
}
