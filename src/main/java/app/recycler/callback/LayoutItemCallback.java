package app.recycler.callback;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implementations receive the recycler and state for item layout.
 */
public interface LayoutItemCallback {
    void onLayoutItem(RecyclerView.w_2 recycler,RecyclerView.b0_2 state);
}
