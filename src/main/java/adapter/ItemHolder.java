package adapter;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The view holder of one item row, as handed to {@link OnItemClickListener#onItemClick}.
 */
public class ItemHolder extends BaseViewHolder {

    public ItemHolder(View view) {
        super(view);
    }
}
