package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.list.RecyclerItemClickListener;

/**
 * A {@link RecyclerItemClickListener} for lists of {@link ItemAdapter}: a tap on a row hands
 * {@link #onItemClick} the row's holder as the ItemHolder the adapter made it.
 */
public abstract class OnItemClickListener extends RecyclerItemClickListener {

    public abstract void onItemClick(ItemHolder helper, View view, int position);

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
        onItemClick((ItemHolder) vh, view, position);
    }
}
