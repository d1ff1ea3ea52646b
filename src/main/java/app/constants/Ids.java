/*
 * Copies nine R.id values into named constants, so code that looks views up by id can refer to
 * this one class.
 */
package app.constants;

import com.jalrotro.kapollo.R;

/**
 * View ids the bindings look up by id.
 */
public final class Ids {
    /**
     * Each constant holds the same value as its R.id field; nothing here computes an id.
     */
    public static final int extraImageButton = R.id.extraImageButton;
    public static final int buttonLayout = R.id.buttonLayout;
    public static final int firstImageButton = R.id.firstImageButton;
    public static final int secondImageButton = R.id.secondImageButton;
    public static final int thirdImageButton = R.id.thirdImageButton;
    public static final int optionToggle = R.id.optionToggle;
    public static final int firstRadioButton = R.id.firstRadioButton;
    public static final int secondRadioButton = R.id.secondRadioButton;
    public static final int thirdRadioButton = R.id.thirdRadioButton;
}
