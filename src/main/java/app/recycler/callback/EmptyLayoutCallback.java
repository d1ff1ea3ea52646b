/*
 * A no-op LayoutItemCallback for cases where item layout needs no extra work.
 */
package app.recycler.callback;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyLayoutCallback implements LayoutItemCallback {

    @Override
    public void onLayoutItem(RecyclerView.Recycler recycler, RecyclerView.State state) {

    }
}
