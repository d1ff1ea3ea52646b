/*
 * Lists each child group of the injected command group as a sender card row with brightness and
 * contrast seek bars, step buttons and a fixed button. Values live in the data map of the device
 * that DeviceRegistry returns for the row's device id. A row shows cached values or sends a read
 * over that device's TCP client and fills the map from the reply. Moving a bar updates the map and
 * labels, and a debounced listener sends a write carrying both values. The fixed button sends a
 * chain of fix packages, and listeners are stored as bar tags so the step buttons can reach them.
 */
package com.jalrotro.kommander.activity.zk.module;

import app.helper.DebouncedSeekBarListener;
import app.helper.DensityUtil;
import app.helper.DeviceRegistry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.command.DeviceCommander;
import app.command.TcpClient;

import butterknife.BindView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.TcpPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import app.resources.styleable.DisplayConfig;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class SenderCardModuleFragment extends BaseModuleFragment {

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

        // convert also runs when a recycled holder is rebound, so it first detaches the old
        // listeners and clears the row tag. Setting progress fires the attached listener, so
        // without this the new row's values would land in the previous row's device map.
        adapter = new BaseQuickAdapter<CommonCommandGroup, BaseViewHolder>(R.layout.item_module_s_card, commandGroup.getCommandGroups()) {
            @Override
            protected void convert(BaseViewHolder helper, CommonCommandGroup item) {
                helper.setText(R.id.title, item.getGroupName());
                SeekBar seekBarBright = (SeekBar) helper.getView(R.id.seek_bar_bright);
                SeekBar seekBarContrast = (SeekBar) helper.getView(R.id.seek_bar_contrast);
                seekBarBright.setOnSeekBarChangeListener(null);
                seekBarContrast.setOnSeekBarChangeListener(null);
                helper.itemView.setTag(null);
                KapolloDevice device = DeviceRegistry.getDevice(item.getDevGuid());
                if (device != null) {
                    Map dataMap = device.getDataMap();
                    // A non-null bright is taken to mean both values are cached. contrast is
                    // unboxed on the same assumption, so a map holding bright without contrast
                    // throws here.
                    if (dataMap.get("bright") != null) {
                        seekBarContrast.setProgress((Integer) dataMap.get("contrast"));
                        seekBarBright.setProgress((Integer) dataMap.get("bright"));
                        helper.setText(R.id.desc_bright, String.valueOf(seekBarBright.getProgress()));
                        helper.setText(R.id.desc_contrast, String.valueOf(seekBarContrast.getProgress()));
                    } else {
                        // the tag tells whether this holder still shows the item when the read returns
                        helper.itemView.setTag(item);
                        // In the reply, byte 0 is contrast and byte 1 is brightness, each masked
                        // with 0xff to 0..255 to match the bars' max. On success the map is
                        // updated even if the row has scrolled away, but the bars change only
                        // while the tag still matches. Errors are dropped, leaving the bars where
                        // they were.
                        TcpClient.getOrCreate(device.getNetAddr(), device.getNetPort())
                                .sendPackageAsync(TcpPackage.createRead())
                                .subscribe(tcpPackage -> {
                                    byte[] r = tcpPackage.getBytes();
                                    dataMap.put("bright", r[1] & 0xff);
                                    dataMap.put("contrast", r[0] & 0xff);
                                    if (item == helper.itemView.getTag()) {
                                        seekBarContrast.setProgress(r[0] & 0xff);
                                        seekBarBright.setProgress(r[1] & 0xff);
                                    }
                                }, e -> {});
                    }
                    //noinspection unchecked,rawtypes
                    DebouncedSeekBarListener listener = new DebouncedSeekBarListener() {
                        @Override
                        public Observable getSource() {
                            // Builds a new write on each call from the bars' progress at that
                            // moment, so a debounced send carries the latest pair and not the
                            // values from when the listener was made.
                            return TcpClient.getOrCreate(device.getNetAddr(), device.getNetPort())
                                    .sendPackageAsync(TcpPackage.createWrite(seekBarBright.getProgress(), seekBarContrast.getProgress()));
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            super.onProgressChanged(seekBar, progress, fromUser);
                            helper.setText(R.id.desc_bright, String.valueOf(seekBarBright.getProgress()));
                            helper.setText(R.id.desc_contrast, String.valueOf(seekBarContrast.getProgress()));
                            dataMap.put("bright", seekBarBright.getProgress());
                            dataMap.put("contrast", seekBarContrast.getProgress());
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            super.onStopTrackingTouch(seekBar);
                            // Picks the log string by which bar was released, passing the parent
                            // name, the row name and the final value.
                            if (seekBar.getId() == R.id.seek_bar_bright) {
                                DisplayConfig.logResource(functionTab.getModuleName(),
                                        R.string.log_module_execute_brightness_ssd, commandGroup.getGroupName(), item.getGroupName(), seekBar.getProgress());
                            } else {
                                DisplayConfig.logResource(functionTab.getModuleName(),
                                        R.string.log_module_execute_contrast_ssd, commandGroup.getGroupName(), item.getGroupName(), seekBar.getProgress());
                            }
                        }
                    };
                    // The tags let the child click handler reach this row's listener from the bar
                    // alone.
                    seekBarBright.setOnSeekBarChangeListener(listener);
                    seekBarContrast.setOnSeekBarChangeListener(listener);
                    seekBarBright.setTag(listener);
                    seekBarContrast.setTag(listener);
                } else {
                    // A row without a registered device gets no listeners and null tags. Its bars
                    // stay unwired and its step buttons skip the listener call.
                    seekBarBright.setOnSeekBarChangeListener(null);
                    seekBarContrast.setOnSeekBarChangeListener(null);
                    seekBarBright.setTag(null);
                    seekBarContrast.setTag(null);
                }
            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Max 255 is set once per created holder before any bind, so values read as 0..255
                // are not clamped by setProgress.
                BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
                SeekBar seekBarBright = (SeekBar) baseViewHolder.getView(R.id.seek_bar_bright);
                SeekBar seekBarContrast = (SeekBar) baseViewHolder.getView(R.id.seek_bar_contrast);
                seekBarBright.setMax(255);
                seekBarContrast.setMax(255);
                return baseViewHolder;
            }
        };
        // Stretches the shared recycler to full width with 40 dp side margins. The cast assumes
        // the parent supplies margin layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dp2px(40);
        recyclerView.setLayoutParams(layoutParams);
        adapter.addChildClickViewIds(R.id.btn_bright_sub, R.id.btn_bright_add, R.id.btn_bright_fixed, R.id.btn_contrast_add, R.id.btn_contrast_sub, R.id.btn_contrast_fixed);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The holder is found from the clicked view because the bars belong to the holder,
                // not the adapter item.
                BaseViewHolder vh = (BaseViewHolder) recyclerView.findContainingViewHolder(view);
                SeekBar seekBarBright = (SeekBar) vh.getView(R.id.seek_bar_bright);
                SeekBar seekBarContrast = (SeekBar) vh.getView(R.id.seek_bar_contrast);
                // Both fixed buttons do the same thing. They send fix packages for indices 0
                // through 17, each carrying the row's current brightness and contrast.
                // Observable.concat subscribes to them in that order, and the combined stream is
                // handed to DeviceCommander.
                if (view.getId() == R.id.btn_bright_fixed || view.getId() == R.id.btn_contrast_fixed) {
                    CommonCommandGroup sCardCommandGroup = SenderCardModuleFragment.this.adapter.getItem(position);
                    KapolloDevice device = DeviceRegistry.getDevice(sCardCommandGroup.getDevGuid());
                    // With no device nothing is sent or logged.
                    if (device == null) return;
                    List list = new ArrayList<>(18);
                    for (int i = 0; i < 18; i++) {
                        list.add(
                                TcpClient.getOrCreate(device.getNetAddr(), device.getNetPort())
                                        .sendPackageAsync(TcpPackage.createFix(i, seekBarBright.getProgress(), seekBarContrast.getProgress())));
                    }
                    DeviceCommander.execute(getActivity(), Observable.concat(list));
                    DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_module_execute_fixed_ss, commandGroup.getGroupName(), sCardCommandGroup.getGroupName());
                    return;
                }
                // Each step button moves a bar by one. setProgress clamps at 0 and 255 and fires
                // the attached listener, which updates the labels and the map. The tagged
                // listener's onStartTrackingTouch is then called by hand, and it is skipped when
                // the tag is null.
                switch (view.getId()) {
                    case R.id.btn_bright_sub:
                        seekBarBright.setProgress(seekBarBright.getProgress() - 1);
                        //noinspection unchecked,rawtypes
                        SeekBar.OnSeekBarChangeListener listener = (SeekBar.OnSeekBarChangeListener) seekBarBright.getTag();
                        if (listener != null) listener.onStartTrackingTouch(seekBarBright);
                        break;
                    case R.id.btn_bright_add:
                        seekBarBright.setProgress(seekBarBright.getProgress() + 1);
                        //noinspection unchecked,rawtypes
                        listener = (SeekBar.OnSeekBarChangeListener) seekBarBright.getTag();
                        if (listener != null) listener.onStartTrackingTouch(seekBarBright);
                        break;
                    case R.id.btn_contrast_add:
                        seekBarContrast.setProgress(seekBarContrast.getProgress() + 1);
                        //noinspection unchecked,rawtypes
                        listener = (SeekBar.OnSeekBarChangeListener) seekBarContrast.getTag();
                        if (listener != null) listener.onStartTrackingTouch(seekBarContrast);
                        break;
                    case R.id.btn_contrast_sub:
                        seekBarContrast.setProgress(seekBarContrast.getProgress() - 1);
                        //noinspection unchecked,rawtypes
                        listener = (SeekBar.OnSeekBarChangeListener) seekBarContrast.getTag();
                        if (listener != null) listener.onStartTrackingTouch(seekBarContrast);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
