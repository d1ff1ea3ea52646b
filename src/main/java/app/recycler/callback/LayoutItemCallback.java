/*
 * A contract for receiving the RecyclerView recycler and state during item layout.
 */
package app.recycler.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface LayoutItemCallback {
    void onLayoutItem(RecyclerView.Recycler recycler,RecyclerView.State state);
}
