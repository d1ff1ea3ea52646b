package app.listeners;

import android.widget.CompoundButton;

/**
 * Checked-change listener that reports the change to its owner together with the id it was made
 * with.
 */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final CheckedListenerOwner owner;
    private final int id;

    public CheckedListener(CheckedListenerOwner owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        owner.onCheckedChanged(id, button, isChecked);
    }

    public interface CheckedListenerOwner {
        void onCheckedChanged(int id, CompoundButton button, boolean isChecked);
    }
}
