/*
 * Connects a horizontally scrolling row of 24 key buttons and four toggles to a Settings model.
 * Each key button sends a fixed integer to model.handleClick, and each toggle sends a fixed
 * integer plus its new checked state to model.handleCheckedChange. The constructor takes the views
 * from the slot array that ViewDataBinding.mapBindings builds, gives each view a listener whose id
 * equals the view's slot, and then calls invalidateAll. Setters and invalidateAll record bits in
 * dirtyFlags and request a rebind. executeBindings later snapshots and clears those bits under the
 * same lock, attaches listeners after a full invalidation, and shows or hides many buttons from
 * the enabled flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.auth.ViewUtilsKt;
import app.constants.Ids;
import app.constants.StateIndex;
import app.insets.BindingAdapters;
import app.insets.Settings;
import app.listeners.CheckedListener;
import app.listeners.ClickListener;

/**
 * Passing this binding to every ClickListener and CheckedListener is what routes their numeric ids
 * back into onClick and onCheckedChanged below.
 */
public class ScrollButtonsBinding extends ToggleButtonsBinding implements ClickListener.ClickListenerOwner, CheckedListener.CheckedListenerOwner {

    // --------------- Included layouts ---------------

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // --------------- View ids --------------------

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // --------------- Objects -------------------

    private final View.OnClickListener f9ClickListener;
    /**
     * There is one click listener per key button. Each is built once in the constructor with its
     * button's slot number as id, and it is attached only when executeBindings sees bit 0x4.
     */
    private final View.OnClickListener insertClickListener;
    private final View.OnClickListener f7ClickListener;
    private final View.OnClickListener pageUpClickListener;
    private final View.OnClickListener f5ClickListener;
    private final View.OnClickListener homeClickListener;
    private final View.OnClickListener f3ClickListener;
    private final View.OnClickListener downClickListener;
    private final View.OnClickListener f11ClickListener;
    private final View.OnClickListener f1ClickListener;
    private final View.OnClickListener escapeClickListener;
    /**
     * These are the checked listeners for the four toggles. Their ids 1 to 4 are the toggles' slot
     * numbers and select which integer onCheckedChanged forwards.
     */
    private final CompoundButton.OnCheckedChangeListener altCheckedListener;
    private final CompoundButton.OnCheckedChangeListener shiftCheckedListener;
    private final View.OnClickListener f12ClickListener;
    private final View.OnClickListener f2ClickListener;
    private final View.OnClickListener pageDownClickListener;
    private final View.OnClickListener f10ClickListener;
    private final View.OnClickListener endClickListener;
    private final View.OnClickListener f8ClickListener;
    private final View.OnClickListener rightClickListener;
    private final View.OnClickListener f6ClickListener;
    private final View.OnClickListener upClickListener;
    private final View.OnClickListener f4ClickListener;
    private final View.OnClickListener leftClickListener;
    private final View.OnClickListener forwardDeleteClickListener;
    private final View.OnClickListener tabClickListener;
    private final CompoundButton.OnCheckedChangeListener ctrlCheckedListener;
    private final CompoundButton.OnCheckedChangeListener metaCheckedListener;

    // --------------- Fields -------------------

    private long dirtyFlags = -1L;

    // --------------- Views -------------------

    private final HorizontalScrollView scrollView;
    /**
     * These views exist only in this layout; toggleA to toggleD and imageButtonA are held by
     * ToggleButtonsBinding.
     */
    private final ImageButton rightButton;
    private final AppCompatButton tabButton;
    private final AppCompatButton escapeButton;
    private final ImageButton leftButton;
    private final ImageButton upButton;
    private final ImageButton downButton;
    private final AppCompatButton homeButton;
    private final AppCompatButton endButton;
    private final AppCompatButton pageUpButton;
    private final AppCompatButton pageDownButton;
    private final AppCompatButton insertButton;
    private final AppCompatButton forwardDeleteButton;
    private final AppCompatButton f1Button;
    private final AppCompatButton f2Button;
    private final AppCompatButton f3Button;
    private final AppCompatButton f4Button;
    private final AppCompatButton f5Button;
    private final AppCompatButton f6Button;
    private final AppCompatButton f7Button;
    private final AppCompatButton f8Button;
    private final AppCompatButton f9Button;
    private final AppCompatButton f10Button;
    private final AppCompatButton f11Button;
    private final AppCompatButton f12Button;

    static {
        // Slot 29 is the last of the 30 slots requested in the constructor, and it is handed to
        // the superclass as imageButtonA, which gets no listener in this class.
        sViewsWithIds.put(Ids.extraImageButton, 29);
    }

    // --------------- Initialization -------------------

    public ScrollButtonsBinding(DataBindingComponent bindingComponent, View root) {
        // Requests an array of 30 view slots, with slot 29 filled through sViewsWithIds; the
        // private constructor then casts each slot to its widget type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }

    private ScrollButtonsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass receives slots 4, 3, 29, 2 and 1 as toggleA, toggleB, imageButtonA,
        // toggleC and toggleD, and 0 local fields to observe.
        super(bindingComponent, root, 0,
                (ToggleButton) bindings[4],
                (ToggleButton) bindings[3],
                (ImageButton) bindings[29],
                (ToggleButton) bindings[2],
                (ToggleButton) bindings[1]

        );
        // Clearing the tag removes the marker mapBindings used to locate the view; every bound
        // view below is treated the same way.
        this.toggleA.setTag(null);
        this.toggleB.setTag(null);
        this.scrollView = (HorizontalScrollView) bindings[0];
        this.scrollView.setTag(null);
        // Slots 5 to 28 hold the key buttons in this order: tab, escape, left, up, down, right,
        // home, end, page up, page down, insert, forward delete, then F1 to F12.
        this.rightButton = (ImageButton) bindings[10];
        this.rightButton.setTag(null);
        this.homeButton = (AppCompatButton) bindings[11];
        this.homeButton.setTag(null);
        this.endButton = (AppCompatButton) bindings[12];
        this.endButton.setTag(null);
        this.pageUpButton = (AppCompatButton) bindings[13];
        this.pageUpButton.setTag(null);
        this.pageDownButton = (AppCompatButton) bindings[14];
        this.pageDownButton.setTag(null);
        this.insertButton = (AppCompatButton) bindings[15];
        this.insertButton.setTag(null);
        this.forwardDeleteButton = (AppCompatButton) bindings[16];
        this.forwardDeleteButton.setTag(null);
        this.f1Button = (AppCompatButton) bindings[17];
        this.f1Button.setTag(null);
        this.f2Button = (AppCompatButton) bindings[18];
        this.f2Button.setTag(null);
        this.f3Button = (AppCompatButton) bindings[19];
        this.f3Button.setTag(null);
        this.f4Button = (AppCompatButton) bindings[20];
        this.f4Button.setTag(null);
        this.f5Button = (AppCompatButton) bindings[21];
        this.f5Button.setTag(null);
        this.f6Button = (AppCompatButton) bindings[22];
        this.f6Button.setTag(null);
        this.f7Button = (AppCompatButton) bindings[23];
        this.f7Button.setTag(null);
        this.f8Button = (AppCompatButton) bindings[24];
        this.f8Button.setTag(null);
        this.f9Button = (AppCompatButton) bindings[25];
        this.f9Button.setTag(null);
        this.f10Button = (AppCompatButton) bindings[26];
        this.f10Button.setTag(null);
        this.f11Button = (AppCompatButton) bindings[27];
        this.f11Button.setTag(null);
        this.f12Button = (AppCompatButton) bindings[28];
        this.f12Button.setTag(null);
        this.tabButton = (AppCompatButton) bindings[5];
        this.tabButton.setTag(null);
        this.escapeButton = (AppCompatButton) bindings[6];
        this.escapeButton.setTag(null);
        this.leftButton = (ImageButton) bindings[7];
        this.leftButton.setTag(null);
        this.upButton = (ImageButton) bindings[8];
        this.upButton.setTag(null);
        this.downButton = (ImageButton) bindings[9];
        this.downButton.setTag(null);
        this.toggleC.setTag(null);
        this.toggleD.setTag(null);
        // Associates this binding object with its root view.
        setRootTag(root);
        // listeners
        f9ClickListener = new ClickListener(this, 25);
        // Every click listener id equals its button's slot (insert is slot 15), and onClick
        // switches on that id. Moving a view to another slot therefore requires changing its id
        // here and its case in onClick together.
        insertClickListener = new ClickListener(this, 15);
        f7ClickListener = new ClickListener(this, 23);
        pageUpClickListener = new ClickListener(this, 13);
        f5ClickListener = new ClickListener(this, 21);
        homeClickListener = new ClickListener(this, 11);
        f3ClickListener = new ClickListener(this, 19);
        downClickListener = new ClickListener(this, 9);
        f11ClickListener = new ClickListener(this, 27);
        f1ClickListener = new ClickListener(this, 17);
        escapeClickListener = new ClickListener(this, 6);
        // Checked ids follow the same rule: alt on toggleA is 4, ctrl on toggleB is 3, shift on
        // toggleC is 2 and meta on toggleD is 1.
        altCheckedListener = new CheckedListener(this, 4);
        shiftCheckedListener = new CheckedListener(this, 2);
        f12ClickListener = new ClickListener(this, 28);
        f2ClickListener = new ClickListener(this, 18);
        pageDownClickListener = new ClickListener(this, 14);
        f10ClickListener = new ClickListener(this, 26);
        endClickListener = new ClickListener(this, 12);
        f8ClickListener = new ClickListener(this, 24);
        rightClickListener = new ClickListener(this, 10);
        f6ClickListener = new ClickListener(this, 22);
        upClickListener = new ClickListener(this, 8);
        f4ClickListener = new ClickListener(this, 20);
        leftClickListener = new ClickListener(this, 7);
        forwardDeleteClickListener = new ClickListener(this, 16);
        tabClickListener = new ClickListener(this, 5);
        ctrlCheckedListener = new CheckedListener(this, 3);
        metaCheckedListener = new CheckedListener(this, 1);
        // Runs after every listener field is assigned, because the pass it requests attaches them.
        // It also replaces the initial -1 (all bits set) with just 0x4.
        invalidateAll();
    }

    @Override
    public void setModel(Settings model) {
        // The model is read only when an event arrives, so a new model, or null, applies to the
        // next click or toggle without waiting for the rebind. Bit 0x2 records the change.
        this.model = model;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(StateIndex.SETTINGS);
        super.requestRebind();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Bit 0x1 makes the next executeBindings pass reapply button visibility from this value.
        this.mEnabled = enabled;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(StateIndex.ENABLED);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given 0 local fields, so there is no field change to handle, and
        // false is returned.
        return false;
    }

    // --------------- Listener methods ---------------

    // Each button passes its Android key code to the model.
    @Override
    public final void onClick(int localFieldId, View obj) {
        // Set to 1 when a model is present and 0 otherwise, and recomputed inside each case.
        int nullcheck;

        // A null model drops the click, and an id that matches no case is ignored. F1 to F12 send
        // 131 to 142 in order.
        switch (localFieldId) {
            // Id 25 comes from f9ClickListener, so tapping F9 sends 139.
            case 25: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(139);
                }
                return;
            }
            // Id 15 comes from insertClickListener and sends 124.
            case 15: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(124);
                }
                return;
            }
            // Id 23 comes from f7ClickListener and sends 137.
            case 23: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(137);
                }
                return;
            }
            // Id 13 comes from pageUpClickListener and sends 92.
            case 13: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(92);
                }
                return;
            }
            // Id 21 comes from f5ClickListener and sends 135.
            case 21: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(135);
                }
                return;
            }
            // Id 11 comes from homeClickListener and sends 122.
            case 11: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(122);
                }
                return;
            }
            // Id 19 comes from f3ClickListener and sends 133.
            case 19: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(133);
                }
                return;
            }
            // Id 9 comes from downClickListener and sends 20.
            case 9: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(20);
                }
                return;
            }
            // Id 27 comes from f11ClickListener and sends 141.
            case 27: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(141);
                }
                return;
            }
            // Id 17 comes from f1ClickListener and sends 131.
            case 17: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(131);
                }
                return;
            }
            // Id 6 comes from escapeClickListener and sends 111.
            case 6: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(111);
                }
                return;
            }
            // Id 28 comes from f12ClickListener and sends 142.
            case 28: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(142);
                }
                return;
            }
            // Id 18 comes from f2ClickListener and sends 132.
            case 18: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(132);
                }
                return;
            }
            // Id 14 comes from pageDownClickListener and sends 93.
            case 14: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(93);
                }
                return;
            }
            // Id 26 comes from f10ClickListener and sends 140.
            case 26: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(140);
                }
                return;
            }
            // Id 12 comes from endClickListener and sends 123.
            case 12: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(123);
                }
                return;
            }
            // Id 24 comes from f8ClickListener and sends 138.
            case 24: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(138);
                }
                return;
            }
            // Id 10 comes from rightClickListener and sends 22.
            case 10: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(22);
                }
                return;
            }
            // Id 22 comes from f6ClickListener and sends 136.
            case 22: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(136);
                }
                return;
            }
            // Id 8 comes from upClickListener and sends 19.
            case 8: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(19);
                }
                return;
            }
            // Id 20 comes from f4ClickListener and sends 134.
            case 20: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(134);
                }
                return;
            }
            // Id 7 comes from leftClickListener and sends 21.
            case 7: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(21);
                }
                return;
            }
            // Id 16 comes from forwardDeleteClickListener and sends 112.
            case 16: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(112);
                }
                return;
            }
            // Id 5 comes from tabClickListener and sends 61.
            case 5: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleClick(61);
                }
                return;
            }
        }
    }

    @Override
    public final void onCheckedChanged(int localFieldId, CompoundButton obj, boolean onCheckedChanged) {
        int nullcheck;

        // The new checked state is forwarded unchanged with the toggle's integer. With no model
        // the call is skipped, but the toggle itself still stays in its new state.
        switch (localFieldId) {
            // Id 4 is altCheckedListener on toggleA.
            case 4: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleCheckedChange(58, onCheckedChanged);
                }
                return;
            }
            // Id 2 is shiftCheckedListener on toggleC.
            case 2: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleCheckedChange(60, onCheckedChanged);
                }
                return;
            }
            // Id 3 is ctrlCheckedListener on toggleB.
            case 3: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleCheckedChange(114, onCheckedChanged);
                }
                return;
            }
            // Id 1 is metaCheckedListener on toggleD.
            case 1: {
                nullcheck = model == null ? 0 : 1;
                if (nullcheck != 0) {
                    model.handleCheckedChange(117, onCheckedChanged);
                }
                return;
            }
        }
    }

    /**
     * This method is used to set the values of every field with bindings in the layout.
     */
    @Override
    protected void executeBindings() {
        // The bits of dirtyFlags are 0x1 for an enabled change, 0x2 for a model change and 0x4 for
        // a full invalidation. For example, after setEnabled(false) alone the flags are 0x1, so
        // only the visibility block runs. After invalidateAll they are 0x4, and both blocks run.
        long dirtyFlags;
        boolean enabled;

        // Copying and clearing the flags under the lock means a setter that runs during this pass
        // sets fresh bits that schedule another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // mEnabled is read after the snapshot, so the pass applies the newest value even if it
        // changed after the flags were copied.
        enabled = mEnabled;
        // Only invalidateAll sets 0x4, so listeners are attached once per full invalidation and
        // not on each setter call.
        if ((dirtyFlags & 0x4L) != 0) {
            toggleA.setOnCheckedChangeListener(altCheckedListener);
            toggleB.setOnCheckedChangeListener(ctrlCheckedListener);
            rightButton.setOnClickListener(rightClickListener);
            // Each key button is given a constant true here; showing and hiding are handled by the
            // visibility block below instead.
            BindingAdapters.setEnabledState(rightButton, true);
            homeButton.setOnClickListener(homeClickListener);
            BindingAdapters.setEnabledState(homeButton, true);
            endButton.setOnClickListener(endClickListener);
            BindingAdapters.setEnabledState(endButton, true);
            pageUpButton.setOnClickListener(pageUpClickListener);
            BindingAdapters.setEnabledState(pageUpButton, true);
            pageDownButton.setOnClickListener(pageDownClickListener);
            BindingAdapters.setEnabledState(pageDownButton, true);
            insertButton.setOnClickListener(insertClickListener);
            BindingAdapters.setEnabledState(insertButton, true);
            forwardDeleteButton.setOnClickListener(forwardDeleteClickListener);
            BindingAdapters.setEnabledState(forwardDeleteButton, true);
            f1Button.setOnClickListener(f1ClickListener);
            BindingAdapters.setEnabledState(f1Button, true);
            f2Button.setOnClickListener(f2ClickListener);
            BindingAdapters.setEnabledState(f2Button, true);
            f3Button.setOnClickListener(f3ClickListener);
            BindingAdapters.setEnabledState(f3Button, true);
            f4Button.setOnClickListener(f4ClickListener);
            BindingAdapters.setEnabledState(f4Button, true);
            f5Button.setOnClickListener(f5ClickListener);
            BindingAdapters.setEnabledState(f5Button, true);
            f6Button.setOnClickListener(f6ClickListener);
            BindingAdapters.setEnabledState(f6Button, true);
            f7Button.setOnClickListener(f7ClickListener);
            BindingAdapters.setEnabledState(f7Button, true);
            f8Button.setOnClickListener(f8ClickListener);
            BindingAdapters.setEnabledState(f8Button, true);
            f9Button.setOnClickListener(f9ClickListener);
            BindingAdapters.setEnabledState(f9Button, true);
            f10Button.setOnClickListener(f10ClickListener);
            BindingAdapters.setEnabledState(f10Button, true);
            f11Button.setOnClickListener(f11ClickListener);
            BindingAdapters.setEnabledState(f11Button, true);
            f12Button.setOnClickListener(f12ClickListener);
            BindingAdapters.setEnabledState(f12Button, true);
            tabButton.setOnClickListener(tabClickListener);
            BindingAdapters.setEnabledState(tabButton, true);
            escapeButton.setOnClickListener(escapeClickListener);
            BindingAdapters.setEnabledState(escapeButton, true);
            leftButton.setOnClickListener(leftClickListener);
            BindingAdapters.setEnabledState(leftButton, true);
            upButton.setOnClickListener(upClickListener);
            BindingAdapters.setEnabledState(upButton, true);
            downButton.setOnClickListener(downClickListener);
            BindingAdapters.setEnabledState(downButton, true);
            // toggleC gets the shift listener and toggleD the meta listener, matching ids 2 and 1
            // in onCheckedChanged.
            toggleC.setOnCheckedChangeListener(shiftCheckedListener);
            toggleD.setOnCheckedChangeListener(metaCheckedListener);
        }
        // Mask 0x5 covers both an enabled change and a full invalidation. Visibility is therefore
        // applied right after construction using mEnabled's default of false, which hides these
        // views until setEnabled(true).
        if ((dirtyFlags & 0x5L) != 0) {
            // Home, end, page up and down, insert, forward delete, F1 to F12, escape and toggleC
            // follow the enabled flag. Tab, the four arrow buttons and the other toggles are not
            // touched here.
            ViewUtilsKt.setVisible(homeButton, enabled);
            ViewUtilsKt.setVisible(endButton, enabled);
            ViewUtilsKt.setVisible(pageUpButton, enabled);
            ViewUtilsKt.setVisible(pageDownButton, enabled);
            ViewUtilsKt.setVisible(insertButton, enabled);
            ViewUtilsKt.setVisible(forwardDeleteButton, enabled);
            ViewUtilsKt.setVisible(f1Button, enabled);
            ViewUtilsKt.setVisible(f2Button, enabled);
            ViewUtilsKt.setVisible(f3Button, enabled);
            ViewUtilsKt.setVisible(f4Button, enabled);
            ViewUtilsKt.setVisible(f5Button, enabled);
            ViewUtilsKt.setVisible(f6Button, enabled);
            ViewUtilsKt.setVisible(f7Button, enabled);
            ViewUtilsKt.setVisible(f8Button, enabled);
            ViewUtilsKt.setVisible(f9Button, enabled);
            ViewUtilsKt.setVisible(f10Button, enabled);
            ViewUtilsKt.setVisible(f11Button, enabled);
            ViewUtilsKt.setVisible(f12Button, enabled);
            ViewUtilsKt.setVisible(escapeButton, enabled);
            ViewUtilsKt.setVisible(toggleC, enabled);
        }
    }

    /**
     * Indicates if the layout has pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // Returns true from any setter or invalidateAll until executeBindings clears the flags.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks all bindings dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so bits 0x1 and 0x2 set earlier are dropped; bit 0x4
            // alone already selects both blocks in executeBindings.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
