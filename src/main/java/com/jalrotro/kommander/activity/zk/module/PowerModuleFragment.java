/*
 * Lists each child group of the injected command group as a power row with on and off buttons,
 * inside the same container layout the curtain fragment uses. A tap on a button sends that row
 * group's command package 0 (on) or 1 (off) through the shared command dialog, using the client
 * from the host activity. The action is then logged under the tab's module name with the parent
 * and row group names.
 */
package com.jalrotro.kommander.activity.zk.module;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.activity.zk.CommonFragment;
import com.jalrotro.kommander.model.CommonCommandGroup;

import app.resources.styleable.DisplayConfig;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class PowerModuleFragment extends BaseModuleFragment {

    /**
     * Declares its own title field beside the inherited one, and both are bound to R.id.title. The
     * base initViews writes the text through the inherited field.
     */
    @BindView(R.id.title)
    TextView groupName;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    BaseQuickAdapter<CommonCommandGroup, BaseViewHolder> adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_custom_module_curtain;
    }

    @Override
    public void initViews() {
        super.initViews();


        (adapter = new BaseQuickAdapter<CommonCommandGroup, BaseViewHolder>(R.layout.item_module_power, commandGroup.getCommandGroups()) {

            @Override
            protected void convert(BaseViewHolder helper, CommonCommandGroup item) {
                helper.setText(R.id.title, item.getGroupName());
            }
        }).addChildClickViewIds(R.id.power_on, R.id.power_off);

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommonCommandGroup powerCommandGroup = PowerModuleFragment.this.adapter.getItem(position);
                int commandIndex;
                // The button id gives the package index, and the same index picks the log string
                // from the two-element array, so their orders must match. Other ids return without
                // sending.
                switch (view.getId()) {
                    case R.id.power_on:
                        commandIndex = 0;
                        break;
                    case R.id.power_off:
                        commandIndex = 1;
                        break;
                    default:
                        return;
                }
                // The host must be MainKapolloActivity, or the cast throws.
                MainKapolloActivity activity = (MainKapolloActivity) getActivity();
                CommonFragment.showCommandDialog(getActivity(), activity.getWsClient(), null, powerCommandGroup.getCommandPackages().get(commandIndex), () -> {});
                DisplayConfig.logResource(functionTab.getModuleName(),
                        (new int[]{R.string.log_module_execute_power_on_ss, R.string.log_module_execute_power_off_ss})[commandIndex], commandGroup.getGroupName(), powerCommandGroup.getGroupName());

            }
        });
        recyclerView.setAdapter(adapter);
    }
}
