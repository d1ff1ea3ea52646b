/*
 * Abstract data binding for the toggle group layout. The constructor passes the binding component,
 * root view and local field count to ViewDataBinding, and keeps each view the layout gives an id
 * in a public final field. setModel is left to a subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

import app.settings.SettingsViewModel;

/**
 * Holds the views and the bound model of the toggle group layout. Subclasses store the model and
 * schedule their own rebinds.
 */
public abstract class ToggleGroupBaseBinding extends ViewDataBinding {

    /**
     * The field order matches the constructor parameters. Several views share a type (three
     * RadioButtons, three ImageButtons, three ToggleButtons), so arguments passed in the wrong
     * order would still compile and bind the wrong view.
     */
    public final RadioButton firstRadioButton;
    public final RadioGroup radioGroup;
    public final ToggleButton toggleA;
    public final RadioButton thirdRadioButton;
    public final RadioButton secondRadioButton;
    public final ImageButton firstImageButton;
    public final LinearLayout buttonLayout;
    public final ImageButton secondImageButton;
    public final ToggleButton optionToggle;
    public final ToggleButton toggleB;
    public final ImageButton thirdImageButton;

    /**
     * localFieldCount goes straight to ViewDataBinding, which sizes its table of observed local
     * fields with it. It must cover every observable the subclass registers, or registering the
     * higher indices fails.
     */
    protected ToggleGroupBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                     RadioButton firstRadioButton, RadioGroup radioGroup,
                                     ToggleButton toggleA, RadioButton thirdRadioButton,
                                     RadioButton secondRadioButton, ImageButton firstImageButton,
                                     LinearLayout buttonLayout, ImageButton secondImageButton,
                                     ToggleButton optionToggle, ToggleButton toggleB,
                                     ImageButton thirdImageButton) {
        super(bindingComponent, root, localFieldCount);
        this.firstRadioButton = firstRadioButton;
        this.radioGroup = radioGroup;
        this.toggleA = toggleA;
        this.thirdRadioButton = thirdRadioButton;
        this.secondRadioButton = secondRadioButton;
        this.firstImageButton = firstImageButton;
        this.buttonLayout = buttonLayout;
        this.secondImageButton = secondImageButton;
        this.optionToggle = optionToggle;
        this.toggleB = toggleB;
        this.thirdImageButton = thirdImageButton;
    }

    /**
     * Read when bindings run, so it may still be null before setModel is called.
     */
    protected SettingsViewModel model;

    /**
     * Implementations keep the given model in the protected field that binding code reads.
     */
    public abstract void setModel(SettingsViewModel model);
}
