package app.listeners;

import android.view.View;

/**
 * Click listener that reports the click to its owner together with the id it was made with.
 */
public final class ClickListener implements View.OnClickListener {
    private final ClickListenerOwner owner;
    private final int id;

    public ClickListener(ClickListenerOwner owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        owner.onClick(id, view);
    }

    public interface ClickListenerOwner {
        void onClick(int id, View view);
    }
}
