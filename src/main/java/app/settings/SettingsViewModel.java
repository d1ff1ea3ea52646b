package app.settings;

import androidx.lifecycle.ViewModel;

import app.auth.ItemState;

/**
 * Holds the item state the toggle group binding reads.
 */
public class SettingsViewModel extends ViewModel {
    private ItemState itemState;

    public ItemState getItemState() {
        return itemState;
    }

    public void setItemState(ItemState itemState) {
        this.itemState = itemState;
    }
}
