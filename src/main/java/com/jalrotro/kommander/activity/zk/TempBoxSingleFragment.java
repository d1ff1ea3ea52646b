/*
 * Shows sensor readings for a temp-box tab as nested lists: each outer row is a command package
 * with an inner list of its TempMode parameters. onCreateViewHolder gives each outer row one inner
 * adapter. The outer bind loads the package's parameter list and tags the inner RecyclerView with
 * the device guid. Inner items read that tag from their parent to find the device's entries in
 * deviceFeatures by param type and show the description text. A deviceFeatures change flows as a
 * "temp" payload to the outer rows, then as a guid payload to their inner items.
 */
package com.jalrotro.kommander.activity.zk;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.TempMode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class TempBoxSingleFragment extends ViewModelBaseFragment implements FunctionTabCallback {

    BaseQuickAdapter<CommandPackages, BaseViewHolder> packageAdapter;
    FunctionTab tab;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Indexed by the high 16 bits of a parameter's type.
     */
    final private int[] iconResIds = {R.drawable.zk_icon_temp_temp, R.drawable.zk_icon_temp_brightness, R.drawable.zk_icon_temp_humidity, R.drawable.zk_icon_temp_smoke};

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_temp_box;
    }

    @Override
    public void initViews() {
        super.initViews();
        packageAdapter = new BaseQuickAdapter<CommandPackages, BaseViewHolder>(R.layout.item_temp_box) {
            @Override
            protected void convert(BaseViewHolder helper, CommandPackages item) {
                helper.setText(R.id.title, item.getPackageName());
                RecyclerView recyclerView = helper.getView(R.id.recycler_view);
                // The inner adapter always exists here, because onCreateViewHolder creates it for
                // every outer row.
                BaseQuickAdapter<TempMode, BaseViewHolder> adapter = (BaseQuickAdapter<TempMode, BaseViewHolder>) recyclerView.getAdapter();
                recyclerView.setTag(item.getDevGuid());
                adapter.setList(item.getDeviceParamAdditionConfigList());
                // Ends the full bind with the payload path so inner descriptions are refreshed
                // right away.
                convert(helper, item, Collections.EMPTY_LIST);
            }

            @Override
            protected void convert(BaseViewHolder helper, CommandPackages item, List<?> payloads) {
                super.convert(helper, item, payloads);
                RecyclerView recyclerView = helper.getView(R.id.recycler_view);
                BaseQuickAdapter<TempMode, BaseViewHolder> adapter = (BaseQuickAdapter<TempMode, BaseViewHolder>) recyclerView.getAdapter();
                // Sets the tag again on partial binds, so inner items always look up the guid of
                // the package currently bound to this row.
                recyclerView.setTag(item.getDevGuid());
                // Forwards the change to every inner item as a partial rebind instead of reloading
                // the list.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), item.getDevGuid());

            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder vh = super.onCreateViewHolder(parent, viewType);
                RecyclerView recyclerView = vh.getView(R.id.recycler_view);

                // Created once per outer view holder and reused when the row is recycled for
                // another package.
                BaseQuickAdapter<TempMode, BaseViewHolder> adapter = new BaseQuickAdapter<TempMode, BaseViewHolder>(R.layout.item_item_temp_box) {
                    @Override
                    protected void convert(BaseViewHolder helper, TempMode item) {
                        helper.setText(R.id.title, item.getName() + ":");
                        // 显示s图标
                        int type = item.getParamType();
                        // For example, paramType 0x00020005 gives index 2 and so the third icon;
                        // an index of 4 or more sets resource 0.
                        int id = (type >>> 16) & 0xffff;
                        helper.setImageResource(R.id.icon, id >= iconResIds.length ? 0 : iconResIds[id]);
                        convert(helper, item, Collections.EMPTY_LIST);
                    }

                    private void rebind(BaseViewHolder helper, TempMode item, List<?> payloads) {
                        convert(helper, item, payloads);
                    }

                    @Override
                    protected void convert(BaseViewHolder helper, TempMode item, List<?> payloads) {
                        super.convert(helper, item, payloads);
                        // not attached yet: retry once the item has a parent carrying the device tag
                        if (helper.itemView.getParent() == null) {
                            helper.itemView.post(() -> rebind(helper, item, payloads));
                            return;
                        }
                        Object tag = ((ViewGroup) helper.itemView.getParent()).getTag();
                        // Looks up the row's device by its guid tag, then the parameter by its
                        // type. If either is missing, desc is left as it is.
                        SparseArray<TempMode> tempModes = mainViewModel.deviceFeatures.getValue().get(tag);
                        if (tempModes != null) {
                            TempMode tempMode = tempModes.get(item.getParamType());
                            if (tempMode != null) {
                                helper.setText(R.id.desc, tempMode.getDescribe());
                            }
                        }
                    }
                };
                recyclerView.setAdapter(adapter);
                return vh;
            }
        };
        recyclerView.setAdapter(packageAdapter);
        mainViewModel.deviceFeatures.observe(this, this::notifyTempStateChanged);
        onTabSelected(tab);
    }

    private void notifyTempStateChanged(Map<String, SparseArray<TempMode>> deviceFeatures) {
        packageAdapter.notifyItemRangeChanged(0, packageAdapter.getItemCount(), "temp");
    }

    public static TempBoxSingleFragment newInstance(FunctionTab tab) {
        TempBoxSingleFragment fragment = new TempBoxSingleFragment();
        // Stores the tab through onTabUpdated; initViews later uses it to fill the list.
        fragment.onTabUpdated(tab);
        return fragment;
    }

    @Override
    public void onTabSelected(FunctionTab currTab) {
        onTabUpdated(currTab);
        // Requires at least one command group, with the first being a CommonCommandGroup; setList
        // replaces all outer rows.
        List<CommandPackages> groups = ((CommonCommandGroup) currTab.getCommandGroups().get(0)).getCommandPackages();
        // refresh
        packageAdapter.setList(groups);
    }

    @Override
    public void onTabUpdated(FunctionTab currTab) {
        tab = currTab;
    }
}
