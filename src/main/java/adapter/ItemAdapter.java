package adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * A single-layout list adapter: each item is inflated from the layout id and bound by
 * {@link #onBindItem}. getData() is the adapter's own live list.
 */
public abstract class ItemAdapter<T> extends BaseQuickAdapter<T, ItemHelper> {

    public ItemAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    protected abstract void onBindItem(ItemHelper helper, T item);

    @Override
    protected void convert(ItemHelper helper, T item) {
        onBindItem(helper, item);
    }

    @Override
    protected ItemHelper createBaseViewHolder(View view) {
        return new ItemHelper(view);
    }
}
