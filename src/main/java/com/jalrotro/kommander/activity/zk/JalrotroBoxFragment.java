/*
 * Shows the device boxes of a function tab on a SmartLineView. It builds one radio tab per command
 * group, and the checked tab's device is loaded into the view. loadBoxes turns that device's
 * TempMode entries from the shared view model into boxes and a grid size, then sorts the boxes and
 * passes them to the view. A second radio group chooses the view's draw mode and matching tip
 * text. The view model's feature map is observed, so any change redraws the last selected device.
 */
package com.jalrotro.kommander.activity.zk;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.helper.DeviceRegistry;

import butterknife.BindView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.JalrotroCard;
import com.jalrotro.kommander.model.TempMode;
import com.jalrotro.kommander.widget.zk.SmartLineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class JalrotroBoxFragment extends ViewModelBaseFragment implements FunctionTabCallback {
    @BindView(R.id.tab_devices)
    RadioGroup devicesLayout;
    @BindView(R.id.tab_func)
    RadioGroup funcLayout;
    @BindView(R.id.smart_line_view)
    SmartLineView smartLineView;
    @BindView(R.id.tip)
    TextView tvTip;
    /**
     * Guid of the device whose boxes are drawn. It is null until a device tab is loaded, so map
     * updates before that are ignored.
     */
    private String selectedDevGuid;

    /**
     * Redraws the current device with the latest map; the map passed in is not used, because
     * loadBoxes reads the value again.
     */
    private void onBoxMapChanged(Map<String, SparseArray<TempMode>> m) {
        if (selectedDevGuid != null) {
            this.loadBoxes(selectedDevGuid);
        }
    }

    /**
     * Kept across tab rebuilds so the same position stays checked; buildDeviceTabs resets it to 0
     * when the new tab has fewer groups.
     */
    private int selectedDeviceIndex = 0;

    private void loadBoxes(String devGuid) {
        selectedDevGuid = devGuid;
        Map<String, SparseArray<TempMode>> map = mainViewModel.deviceFeatures.getValue();
        // A device without features still gets drawn, with no boxes and a grid of 0 by 0 unless
        // the device sets its own size.
        SparseArray<TempMode> sparse = map.get(devGuid);
        int row = 0, column = 0;
        ArrayList<SmartLineView.Box> boxes = new ArrayList<>();
        if (sparse != null) {
            for (int t = 0; t < sparse.size(); t++) {
                TempMode mode = sparse.valueAt(t);
                // JalrotroCard.create adds its boxes to the list and returns the column count at
                // index 0 and the row count at index 1; the grid takes the largest of each.
                int[] rowColumn = JalrotroCard.create(mode.getContent(), boxes);
                column = Math.max(rowColumn[0], column);
                row = Math.max(rowColumn[1], row);
            }
        }
        KapolloDevice device = DeviceRegistry.getDevice(devGuid);
        if (device != null) {
            // A nonzero column or row set on the device overrides the size from the cards; 0 means
            // unset.
            if (device.getColumn() != 0) {
                column = device.getColumn();
            }
            if (device.getRow() != 0) {
                row = device.getRow();
            }
        }
        smartLineView.configure(column, row, 1000, 1000, 50, 50);
        // Orders boxes by group, then by cardId within a group. For example, (group 2, card 1),
        // (1, 5) and (1, 3) sort to (1, 3), (1, 5), (2, 1).
        Collections.sort(boxes, (o1, o2) -> {
            if (o1.group != o2.group) {
                return o1.group - o2.group;
            }
            return o1.cardId - o2.cardId;
        });
        Logger.log(column, row, boxes);
        smartLineView.setBoxList(boxes);

    }

    /**
     * The position of the checked button in its group picks both the draw mode and the entry in
     * tips, so button order must match the order of tips.
     */
    private void onFuncChecked(int[] tips, RadioGroup radioGroup, int i) {
        View view = radioGroup.findViewById(i);
        int index = radioGroup.indexOfChild(view);
        smartLineView.setDrawMode(index);
        tvTip.setText(tips[index]);

    }

    private void onDeviceClicked(CommonCommandGroup commonCommandGroup, View view) {
        // Saves the position so a later rebuild checks the same tab.
        selectedDeviceIndex = devicesLayout.indexOfChild(view);
        loadBoxes(commonCommandGroup.getDevGuid());
    }


    FunctionTab functionTab;

    public static JalrotroBoxFragment newInstance(FunctionTab functionTab) {
        JalrotroBoxFragment fragment = new JalrotroBoxFragment();
        fragment.functionTab = functionTab;
        return fragment;
    }

    /**
     * Rebuilds the device tabs from scratch. Each item is inflated into devicesLayout and fetched
     * as its last child, because inflating with a parent returns the parent, not the new item. The
     * tab at selectedDeviceIndex is checked and its boxes loaded. Example: index 3 with two groups
     * resets to 0, so the first device is loaded.
     */
    private void buildDeviceTabs() {
        List<CommonCommandGroup> commandGroups = functionTab.getCommandGroups();
        devicesLayout.removeAllViews();
        // With no command groups the tab list stays empty and no boxes are loaded.
        if (commandGroups.isEmpty()) {
            return;
        }
        if (selectedDeviceIndex >= commandGroups.size()) {
            selectedDeviceIndex = 0;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < commandGroups.size(); i++) {
            final CommonCommandGroup commonCommandGroup = commandGroups.get(i);
            inflater.inflate(R.layout.layout_jalrotro_box_item, devicesLayout);
            RadioButton tabRadio = (RadioButton) devicesLayout.getChildAt(devicesLayout.getChildCount() - 1);
            KapolloDevice kapolloDevice = DeviceRegistry.getDevice(commonCommandGroup.getDevGuid());
            // Tabs for guids missing from DeviceRegistry keep the item layout's default text.
            if (kapolloDevice != null) {
                tabRadio.setText(kapolloDevice.getName());
            }
            if (i == selectedDeviceIndex) {
                tabRadio.setChecked(true);
                loadBoxes(commonCommandGroup.getDevGuid());
            }
            tabRadio.setOnClickListener(it -> onDeviceClicked(commonCommandGroup, it));
        }
        Logger.log(functionTab.getDevGuid());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_jalrotro_box;
    }

    @Override
    public void initViews() {
        // The fragment is the lifecycle owner, so updates are delivered only while it is active.
        mainViewModel.deviceFeatures.observe(this, this::onBoxMapChanged);
        onTabSelected(functionTab);
        final int[] tips = new int[]{R.string.jalrotro_box_title_tip_power, R.string.jalrotro_box_title_tip_line, R.string.jalrotro_box_title_tip};
        // The listener is attached before check so that selecting the line button can reach
        // onFuncChecked and set the mode and tip.
        funcLayout.setOnCheckedChangeListener((r, i) -> onFuncChecked(tips, r, i));
        funcLayout.check(R.id.func_line);
    }

    @Override
    public void onTabSelected(FunctionTab functionTab) {
        // Unlike onTabUpdated, this also rebuilds the device tabs and loads boxes, so it needs the
        // views bound.
        this.functionTab = functionTab;
        buildDeviceTabs();
    }

    @Override
    public void onTabUpdated(FunctionTab functionTab) {
        this.functionTab = functionTab;
    }
}
