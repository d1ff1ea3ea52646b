/*
 * Connects a frame holding two toggles, a radio group, a layout and several id-mapped views to a
 * SettingsViewModel. It sets visibility from the toggles' checked states and from the model's
 * item-state choice. Checked listeners and inverse-binding callbacks are registered together on
 * both toggles; the callbacks set dirty bits so that executeBindings re-reads isChecked. Setters,
 * callbacks and invalidateAll record bits in dirtyFlags under a lock and request a rebind.
 * executeBindings snapshots and clears those bits, then updates only the views whose bits are set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import app.auth.ItemState;
import app.auth.ViewUtilsKt;
import app.constants.Ids;
import app.constants.StateIndex;
import app.listeners.CheckedListener;
import app.settings.SettingsViewModel;
import app.util.ListenerUtil;

public class ToggleGroupBinding extends ToggleGroupBaseBinding implements CheckedListener.CheckedListenerOwner {

    // --------------- Included layouts ---------------

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // --------------- View ids --------------------

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // --------------- Objects -------------------

    private final CompoundButton.OnCheckedChangeListener checkedListenerOne;
    private final CompoundButton.OnCheckedChangeListener checkedListenerTwo;
    /**
     * Sets bit 0x4, which makes the next pass re-read toggleA.isChecked() and reapply the radio
     * group's visibility.
     */
    private InverseBindingListener checkedCallbackOne =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    synchronized (ToggleGroupBinding.this) {
                        dirtyFlags |= 0x4L;
                    }
                    requestRebind();
                }
            };
    /**
     * Sets bit 0x2, which makes the next pass re-read toggleB.isChecked() and reapply
     * linearLayout's visibility.
     */
    private InverseBindingListener checkedCallbackTwo =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    synchronized (ToggleGroupBinding.this) {
                        dirtyFlags |= 0x2L;
                    }
                    requestRebind();
                }
            };

    // --------------- Fields -------------------

    private long dirtyFlags = -1L;

    // --------------- Views -------------------

    private final FrameLayout frameLayout;
    private final LinearLayout linearLayout;

    static {
        // Views found by resource id are placed in slots 5 to 12 of the 13-slot array that the
        // constructor requests.
        sViewsWithIds.put(Ids.buttonLayout, 5);
        sViewsWithIds.put(Ids.firstImageButton, 6);
        sViewsWithIds.put(Ids.secondImageButton, 7);
        sViewsWithIds.put(Ids.thirdImageButton, 8);
        sViewsWithIds.put(Ids.optionToggle, 9);
        sViewsWithIds.put(Ids.firstRadioButton, 10);
        sViewsWithIds.put(Ids.secondRadioButton, 11);
        sViewsWithIds.put(Ids.thirdRadioButton, 12);
    }

    // --------------- Initialization -------------------

    public ToggleGroupBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private ToggleGroupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (RadioButton) bindings[10],
                (RadioGroup) bindings[4],
                (ToggleButton) bindings[1],
                (RadioButton) bindings[12],
                (RadioButton) bindings[11],
                (ImageButton) bindings[6],
                (LinearLayout) bindings[5],
                (ImageButton) bindings[7],
                (ToggleButton) bindings[9],
                (ToggleButton) bindings[2],
                (ImageButton) bindings[8]
        );
        // Tags are cleared only for views located by binding tag; the id-mapped views in slots 5
        // to 12 keep their tags.
        this.radioGroup.setTag(null);
        this.toggleA.setTag(null);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.linearLayout = (LinearLayout) bindings[3];
        this.linearLayout.setTag(null);
        this.toggleB.setTag(null);
        setRootTag(root);
        // listeners
        checkedListenerOne = new CheckedListener(this, 1);
        checkedListenerTwo = new CheckedListener(this, 2);
        // Sets the flags to 0x8, which selects every block of executeBindings, so each view gets
        // its first state.
        invalidateAll();
    }

    @Override
    public void setModel(SettingsViewModel model) {
        // Bit 0x1 appears only in mask 0x9, so a new model reapplies toggleA's visibility and
        // nothing else.
        this.model = model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(StateIndex.MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is no field change to handle.
        return false;
    }

    // --------------- Listener methods ---------------

    // Checking one toggle unchecks the other.
    @Override
    public final void onCheckedChanged(int localFieldId, CompoundButton obj, boolean onCheckedChanged) {
        switch (localFieldId) {
            case 1: {
                if (onCheckedChanged) {
                    // If unchecking toggleB reaches case 2, it arrives with false and does
                    // nothing, so the two toggles cannot keep unchecking each other.
                    if (toggleB != null) {
                        toggleB.setChecked(false);
                    }
                }
                return;
            }
            // This mirrors case 1, with toggleB unchecking toggleA.
            case 2: {
                if (onCheckedChanged) {
                    if (toggleA != null) {
                        toggleA.setChecked(false);
                    }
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
        // The bits are 0x1 for model set, 0x2 for toggleB changed, 0x4 for toggleA changed and 0x8
        // for full invalidation. Each mask below combines 0x8 with the bits that affect one view.
        long dirtyFlags;
        boolean onToggleWasChecked;
        boolean canTwoBeVisible;
        boolean canOneBeVisible = false;

        // Bits set by a callback or setter during this pass survive the reset and schedule another
        // pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        SettingsViewModel obj = model;

        // toggleB's state decides linearLayout's visibility. When neither 0x2 nor 0x8 is set, the
        // value stays false but is not used.
        onToggleWasChecked = (dirtyFlags & 0xaL) != 0 ? toggleB.isChecked() : false;
        // Example: toggleA becomes checked, so callback one sets 0x4. Since 0x4 & 0xc is nonzero,
        // canTwoBeVisible becomes true and the radio group is shown.
        canTwoBeVisible = (dirtyFlags & 0xcL) != 0 ? toggleA.isChecked() : false;
        if ((dirtyFlags & 0x9L) != 0) {
            ItemState.Choice choice = null;
            ItemState type;

            // A null model, item state or choice leaves canOneBeVisible false, so toggleA is
            // hidden instead of the pass failing.
            if (obj != null) {
                type = obj.getItemState();
            } else {
                type = null;
            }
            if (type != null) {
                choice = type.getChoice();
            }
            if (choice != null) {
                canOneBeVisible = choice.getSelected();
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            ViewUtilsKt.setVisible(radioGroup, canTwoBeVisible);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            ViewUtilsKt.setVisible(toggleA, canOneBeVisible);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Runs only on full invalidation, so listeners and callbacks are registered once
            // rather than on each toggle change.
            ListenerUtil.trackListeners(toggleA, checkedListenerOne, checkedCallbackOne);
            ListenerUtil.trackListeners(toggleB, checkedListenerTwo, checkedCallbackTwo);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            ViewUtilsKt.setVisible(linearLayout, onToggleWasChecked);
        }
    }

    /**
     * Indicates if the layout has pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // Returns true from any setter, callback or invalidateAll until the next executeBindings
        // clears the flags.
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
            // This assigns rather than ORs; 0x8 alone already selects every block of
            // executeBindings, so earlier bits need not be kept.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

}
