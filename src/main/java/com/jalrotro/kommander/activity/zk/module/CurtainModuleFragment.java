/*
 * Lists each child group of the injected command group as a curtain row with up, down and stop
 * buttons. A tap on one of those buttons picks that row group's command package at index 0, 1 or
 * 2. It passes the package to the shared command dialog along with the client from the host
 * activity's getWsClient(). The action is then logged under the tab's module name with the parent
 * and row group names.
 */
package com.jalrotro.kommander.activity.zk.module;

import android.view.View;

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

public class CurtainModuleFragment extends BaseModuleFragment {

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

        (adapter = new BaseQuickAdapter<CommonCommandGroup, BaseViewHolder>(R.layout.item_module_curtain, commandGroup.getCommandGroups()) {

            @Override
            protected void convert(BaseViewHolder helper, CommonCommandGroup item) {
                helper.setText(R.id.title, item.getGroupName());
            }
        }).addChildClickViewIds(R.id.curtain_up, R.id.curtain_down, R.id.curtain_stop);

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The fragment's typed adapter is used instead of the listener's raw parameter, so
                // getItem returns a CommonCommandGroup without a cast.
                CommonCommandGroup curtainCommandGroup = CurtainModuleFragment.this.adapter.getItem(position);
                int commandIndex;
                // The button id gives one index that picks both the command package and the log
                // string in the array below, so the two orders must match. Example: stop gives 2,
                // so package 2 is sent and the stop log string is used. Any other id returns
                // without sending.
                switch (view.getId()) {
                    case R.id.curtain_up:
                        commandIndex = 0;
                        break;
                    case R.id.curtain_down:
                        commandIndex = 1;
                        break;
                    case R.id.curtain_stop:
                        commandIndex = 2;
                        break;
                    default:
                        return;
                }
                // The host must be MainKapolloActivity, or the cast throws a ClassCastException.
                MainKapolloActivity activity = (MainKapolloActivity) getActivity();
                CommonFragment.showCommandDialog(getActivity(), activity.getWsClient(), null, curtainCommandGroup.getCommandPackages().get(commandIndex),() -> {});
                DisplayConfig.logResource(functionTab.getModuleName(),
                        (new int[]{R.string.log_module_execute_curtain_up_ss, R.string.log_module_execute_curtain_down_ss, R.string.log_module_execute_curtain_stop_ss})[commandIndex], commandGroup.getGroupName(), curtainCommandGroup.getGroupName());
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
