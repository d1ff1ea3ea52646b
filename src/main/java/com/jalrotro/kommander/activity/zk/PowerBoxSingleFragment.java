/*
 * Shows the first command group's packages for a power-box tab as PowerBoxView chips, each with
 * its own power modes. Tapping a mode reads the device's current value from the shared
 * deviceFeatures, sends the opposite value over the activity's socket, and writes an on or off log
 * entry. Every deviceFeatures change sends a "temp" payload to all rows, whose partial bind only
 * refreshes item alpha. The tab must be set through newInstance before initViews, which calls
 * onTabSelected with it.
 */
package com.jalrotro.kommander.activity.zk;

import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dboy.chips.ChipsLayoutManager;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloMsg;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.TempMode;
import com.jalrotro.kommander.widget.PowerBoxView;

import util.ErrorLogger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.command.DeviceCommander;
import app.command.DeviceSocket;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.resources.styleable.DisplayConfig;

public class PowerBoxSingleFragment extends ViewModelBaseFragment implements FunctionTabCallback {

    BaseQuickAdapter<CommandPackages, BaseViewHolder> packageAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    FunctionTab tab;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_power_box;
    }

    @Override
    public void initViews() {
        super.initViews();
        packageAdapter = new BaseQuickAdapter<CommandPackages, BaseViewHolder>(R.layout.item_power_box_group) {

            @Override
            protected void convert(BaseViewHolder helper, CommandPackages item) {
                PowerBoxView view = (PowerBoxView) helper.itemView;
                view.set(item);
                // The click listener is reattached on each full bind, so it always captures the
                // package currently bound to this row.
                view.setOnItemChildClickListener((v, view1, powerMode) -> {
                    try {
                        // Requires the host activity to be MainKapolloActivity. Any exception in
                        // this handler is reported through ErrorLogger instead of being thrown.
                        DeviceSocket wsClient = ((MainKapolloActivity) PowerBoxSingleFragment.this.getActivity()).getWsClient();
                        String v1 = "0";
                        try {
                            // A missing device, mode or view model value makes the lookup throw,
                            // and v1 stays "0", so the first tap sends "1".
                            v1 = mainViewModel.deviceFeatures.getValue().get(item.getDevGuid()).get(powerMode.getParamType()).getContent();
                        } catch (Exception ignored) {
                        }
                        // Only "0" turns into "1"; any other current value, including unexpected
                        // content, sends "0".
                        String v2 = "0".equals(v1) ? "1" : "0";
                        DeviceCommander.execute(PowerBoxSingleFragment.this.getActivity(),
                                wsClient.sendAsync(KapolloMsg.setDeviceFeatureInfoParam(item.getDevGuid(), powerMode.getParamType(), v2)));
                        DisplayConfig.logResource(
                                tab.getModuleName(),
                                v2 == "0" ? R.string.log_module_power_box_off_ss : R.string.log_module_power_box_on_ss,
                                item.getPackageName(),
                                powerMode.getName()
                        );
                    } catch (Exception e) {
                        ErrorLogger.report(KommanderError.valueOf(e));
                    }
                });
                // Ends a full bind with the payload path so that item alpha is set on first
                // display as well.
                convert(helper, item, Collections.EMPTY_LIST);
            }

            @Override
            protected void convert(BaseViewHolder helper, CommandPackages item, List<?> payloads) {
                super.convert(helper, item, payloads);
                ((PowerBoxView) helper.itemView).updateItemAlpha(mainViewModel.deviceFeatures.getValue());
            }
        };
        recyclerView.setAdapter(packageAdapter);
        recyclerView.setLayoutManager(ChipsLayoutManager.newBuilder(getContext()).build());
        mainViewModel.deviceFeatures.observe(this, this::notifyPowerStateChanged);
        onTabSelected(tab);
    }

    private void notifyPowerStateChanged(Map<String, SparseArray<TempMode>> deviceFeatures) {
        // The "temp" payload sends every row through the partial convert, which updates only alpha
        // from the new feature map.
        packageAdapter.notifyItemRangeChanged(0, packageAdapter.getItemCount(), "temp");
    }

    public static PowerBoxSingleFragment newInstance(FunctionTab tab) {
        PowerBoxSingleFragment fragment = new PowerBoxSingleFragment();
        fragment.tab = tab;
        return fragment;
    }

    @Override
    public void onTabSelected(FunctionTab currTab) {
        onTabUpdated(currTab);
        // Requires at least one command group, with the first being a CommonCommandGroup; only
        // that first group's packages are shown.
        List<CommandPackages> groups = ((CommonCommandGroup) currTab.getCommandGroups().get(0)).getCommandPackages();
        recyclerView.removeAllViews();
        // refresh
        packageAdapter.setList(groups);
    }

    @Override
    public void onTabUpdated(FunctionTab currTab) {
        tab = currTab;
    }
}
