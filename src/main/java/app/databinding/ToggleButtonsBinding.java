/*
 * Abstract base that holds the four toggles and the image button shared with its subclasses. It
 * also holds the model and enabled fields, which subclass setters write and subclass event and
 * binding code read.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

import app.insets.Settings;

public abstract class ToggleButtonsBinding extends ViewDataBinding {

    // --------------- Views -------------------

    public final ToggleButton toggleA;
    public final ToggleButton toggleB;
    public final ImageButton imageButtonA;
    public final ToggleButton toggleC;
    public final ToggleButton toggleD;

    // --------------- Initialization -------------------

    protected ToggleButtonsBinding(Object bindingComponent, View root,
                                   int localFieldCount, ToggleButton toggleA, ToggleButton
                                         toggleB, ImageButton imageButtonA,
                                   ToggleButton toggleC, ToggleButton toggleD) {
        // localFieldCount goes straight to ViewDataBinding; ScrollButtonsBinding passes 0.
        super(bindingComponent, root, localFieldCount);
        this.toggleA = toggleA;
        this.toggleB = toggleB;
        this.imageButtonA = imageButtonA;
        this.toggleC = toggleC;
        this.toggleD = toggleD;
    }

    /**
     * Read when an event arrives rather than copied; it may be null, and ScrollButtonsBinding then
     * drops the event.
     */
    protected Settings model;

    public abstract void setModel(Settings model);


    /**
     * Defaults to false until a subclass setter assigns it.
     */
    protected boolean mEnabled;

    public abstract void setEnabled(boolean enabled);

}
