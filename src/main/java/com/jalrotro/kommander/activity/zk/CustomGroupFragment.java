/*
 * Renders one FunctionTab as a grid of selectable items grouped under header checkboxes, plus a
 * control panel chosen by the tab's module type. showTab rebuilds everything: it inflates and
 * binds the panel handler, sizes the grid from the measured fragment width, and tags each item
 * view with its model object. The panel buttons call executePackageCommands, setPowerState,
 * adjustBrightnessContrast or applyFixedCommand. Each of these gathers the selected model objects
 * through getSelectedItems and runs the resulting reactive commands through
 * DeviceCommander.execute. Selection lives only in the grid views' selected flags, so every
 * rebuild clears it.
 */
package com.jalrotro.kommander.activity.zk;

import app.command.DeviceCommander;
import app.command.DeviceSocket;
import app.command.TcpClient;
import app.helper.DensityUtil;
import app.helper.DeviceRegistry;
import app.helper.MaybeValue;
import app.resources.styleable.DisplayConfig;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import io.reactivex.functions.Function;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.CommonCommand;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KapolloMsg;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.TcpPackage;
import com.jalrotro.kommander.model.TempMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Implementing FunctionTabCallback lets the host switch or refresh the displayed tab without
 * creating a new fragment.
 */
public class CustomGroupFragment extends BaseFragment implements FunctionTabCallback {

    @BindView(R.id.checkBox_all)
    CheckBox checkBoxAll;
    @BindView(R.id.layout_content)
    ViewGroup layoutContent;
    @BindView(R.id.grid_layout)
    GridLayout mGridLayout;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.layout_bottom)
    ViewGroup layoutBottom;

    /**
     * newInstance sets this before any view exists; onTabSelected and showTab replace it. The
     * label builder and the panel handlers read its module type, module name and open/close times.
     */
    FunctionTab functionTab;

    public static CustomGroupFragment newInstance(FunctionTab functionTab) {
        CustomGroupFragment fragment = new CustomGroupFragment();
        fragment.functionTab = functionTab;
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_custom_group;
    }

    @Override
    public void initViews() {
        super.initViews();
        Logger.log(checkBoxAll.isChecked(), checkBoxAll);
        onTabSelected(functionTab);
    }

    @Override
    public void onTabSelected(FunctionTab functionTab) {
        this.functionTab = functionTab;
        showTab(functionTab);
    }

    @Override
    public void onTabUpdated(FunctionTab functionTab) {
        TabBinder.applyTab(this, functionTab);
    }

    void showTab(FunctionTab functionTab) {
        // The column count is derived from the measured width. While the width is still 0, the
        // build is posted to the view's queue to try again, and it reposts until a width exists.
        // getView() must be non-null here.
        if (getView().getMeasuredWidth() == 0) {
            getView().post(() -> showTabLater(functionTab));
            return;
        }
        // The grid is about to be rebuilt with nothing selected, so select-all is reset to match.
        checkBoxAll.setChecked(false);
        this.functionTab = functionTab;

        ColorStateList textColor = getResources().getColorStateList(R.color.zk_font_module_group_title);

        // 页面初始化
        layoutContent.removeAllViews();
        // Each known module type inflates its panel into the emptied layoutContent and binds a
        // fresh handler whose buttons call back into this fragment. Types 3 and 6 share the power
        // layout. Any other type leaves the panel empty.
        Object uiHandler;
        switch (functionTab.getModuleType()) {
            case 3:
                View.inflate(context, R.layout.layout_module_power, layoutContent);
                uiHandler = new PowerEvent();
                ButterKnife.bind(uiHandler, layoutContent);
                break;
            case 4:
                View.inflate(context, R.layout.layout_module_curtain, layoutContent);
                uiHandler = new CurtainEvent();
                ButterKnife.bind(uiHandler, layoutContent);
                break;
            case 5:
                View.inflate(context, R.layout.layout_module_s_card, layoutContent);
                uiHandler = new SCardEvent();
                ButterKnife.bind(uiHandler, layoutContent);
                break;
            case 6:
                View.inflate(context, R.layout.layout_module_power, layoutContent);
                // PowerBoxEvent reads the TempMode items that only the type 6 branch builds. The
                // other handlers read CommonCommandGroup items, so each handler matches the tags
                // its grid holds.
                uiHandler = new PowerBoxEvent();
                ButterKnife.bind(uiHandler, layoutContent);
                break;
            default:
        }

        // 可滚动底部布局宽度一致
        mScrollView.setMinimumWidth(0);
        // Both minimum widths are cleared first so that the posted syncBottomWidth measures each
        // part at its natural width, not at a previous tab's synced width.
        layoutBottom.setMinimumWidth(0);
        layoutBottom.post(this::syncBottomWidth);

        // 列表
        mGridLayout.removeAllViews();

        // 布局信息
        int lineMaxNum = functionTab.getLineMaxNum();
        int orientation = functionTab.getOrientation();

        // 头的宽度
        int headWidth = DensityUtil.dp2px(91);
        // 头的高度
        int headHeight = DensityUtil.dp2px(42);
        // 头的外边框
        int horizontalSpace = DensityUtil.dp2px(10);
        // 头的外边框
        int verticalSpace = DensityUtil.dp2px(10);
        // 全选宽度
        int checkBoxWidth = DensityUtil.dp2px(60);
        // These are the defaults for module types without a case below; types 3 to 6 override size
        // and spacing.
        int width = DensityUtil.dp2px(80);
        int height = DensityUtil.dp2px(40);
        // 宽度设置
        switch (functionTab.getModuleType()) {
            case 3:
                width = DensityUtil.dp2px(110);
                height = DensityUtil.dp2px(40);
                horizontalSpace = DensityUtil.dp2px(15);
                verticalSpace = DensityUtil.dp2px(12);
                break;
            case 4:
                width = DensityUtil.dp2px(91);
                height = DensityUtil.dp2px(43);
                horizontalSpace = DensityUtil.dp2px(14);
                verticalSpace = DensityUtil.dp2px(12);
                break;
            case 5:
                width = DensityUtil.dp2px(91);
                height = DensityUtil.dp2px(42);
                horizontalSpace = DensityUtil.dp2px(10);
                verticalSpace = DensityUtil.dp2px(10);
                break;
            case 6:
                width = DensityUtil.dp2px(90);
                height = DensityUtil.dp2px(40);
                horizontalSpace = DensityUtil.dp2px(10);
                verticalSpace = DensityUtil.dp2px(25);
                break;
            default:
                break;
        }
        // 测量宽度
        int measuredWidth = getView().getMeasuredWidth() - DensityUtil.dp2px(120) - checkBoxWidth;
        // 每行可容纳的数量（至少一个）
        int horizontalItemCount = measuredWidth / (width + horizontalSpace + horizontalSpace) + 1;
        int groupCount;
        int itemCount;

        // 比较特殊
        if (functionTab.getModuleType() == 6) {
            List<CommandPackages> packages = functionTab.getCommandGroups().get(0).getCommandPackages();
            groupCount = packages.size();
            // 每组占用的行数
            int[] rowsForGroupPackage = new int[groupCount];
            // 每个模块中最多的项数
            itemCount = 0;
            int rowCount = 0;
            for (int i = 0; i < packages.size(); i++) {
                CommandPackages commandPackages = packages.get(i);
                int itemSize = commandPackages.getDeviceParamAdditionConfigList().size();
                // 求最多的项数
                itemCount = Math.max(itemCount, itemSize);
                // 求占据行数
                rowCount += rowsForGroupPackage[i] = (itemSize - 1) / horizontalItemCount + 1;
            }
            // 每行任意组最多项数
            horizontalItemCount = Math.min(horizontalItemCount, itemCount);
            mGridLayout.setRowCount(rowCount);
            // Column 0 holds the headers, hence the extra column.
            mGridLayout.setColumnCount(horizontalItemCount + 1);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            int rowIndex = 0;
            // 结构为 head-list-head-list...
            for (int groupIndex = 0; groupIndex < packages.size(); groupIndex++) {
                CommandPackages commandPackages = packages.get(groupIndex);
                int rowSize = rowsForGroupPackage[groupIndex];
                // 创建头
                FrameLayout headLayout = new FrameLayout(context);
                headLayout.setPadding(DensityUtil.dp2px(14), 0, 0, 0);
                GridLayout.LayoutParams headParams;
                headParams = new GridLayout.LayoutParams();
                headParams.setMargins(0, verticalSpace, horizontalSpace, verticalSpace);
                headParams.rowSpec = GridLayout.spec(rowIndex, rowSize, 0);
                headParams.columnSpec = GridLayout.spec(0, 1, 0);
                headParams.width = checkBoxWidth;
                // The header spans rowSize item rows, each height plus two verticalSpace tall,
                // minus its own top and bottom margins. Height 40, verticalSpace 25 and two rows
                // give 90 * 2 - 50 = 130; with the margins this fills the 180 of two item rows.
                headParams.height = (height + verticalSpace + verticalSpace) * rowSize - verticalSpace - verticalSpace;
                // 头的列表
                int count = commandPackages.getDeviceParamAdditionConfigList().size();
                // The bottom padding leaves an area one item tall at the top, so the checkbox
                // lines up with the group's first row.
                headLayout.setPadding(0, 0, 0, headParams.height - height);
                // 创建文字样式
                CheckBox textView = new CheckBox(context);
                textView.setTextColor(getResources().getColor(R.color.zk_font_primary));
                textView.setText(commandPackages.getPackageName());
                textView.setTextColor(textColor);
                // 两行
                textView.setMaxLines(2);
                textView.setMaxEms(6);
                // 设置监听，修改后面列表项的状态
                textView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // 从此节点开始到下一个「head」为止，设置Item
                    int indexOf = mGridLayout.indexOfChild((View) textView.getParent());
                    for (int i = indexOf + 1; i < mGridLayout.getChildCount(); i++) {
                        View childAt = mGridLayout.getChildAt(i);
                        if ("head".equals(childAt.getTag())) {
                            break;
                        }
                        childAt.setSelected(isChecked);
                    }
                });
                headLayout.addView(textView);
                headLayout.setTag("head");
                mGridLayout.addView(headLayout, headParams);

                // 当前包的列表项
                for (int i = 0; i < count; i++) {
                    TempMode temp = commandPackages.getDeviceParamAdditionConfigList().get(i);
                    // Stores the package's device guid on each TempMode; setPowerState later reads
                    // it back through getContent to address the device.
                    temp.setContent(commandPackages.getDevGuid());
                    GridLayout.LayoutParams layoutParam = new GridLayout.LayoutParams();
                    layoutParam.setMargins(horizontalSpace / 2, verticalSpace / 2, horizontalSpace / 2, verticalSpace / 2);
                    layoutParam.width = width + horizontalSpace;
                    layoutParam.height = height + verticalSpace;

                    // Items fill columns 1 onward, row by row, inside the group's rows. With 3
                    // columns, item 4 lands in column 4 % 3 + 1 = 2 on row rowIndex + 1.
                    int colIndex = (i) % horizontalItemCount + 1;
                    int tempRowIndex = rowIndex + (i) / horizontalItemCount;
                    layoutParam.rowSpec = GridLayout.spec(tempRowIndex, 1, 0f);
                    layoutParam.columnSpec = GridLayout.spec(colIndex, 1, 0f);

                    FrameLayout itemLayout = new FrameLayout(context);
                    itemLayout.addView(createLabelView(temp.getName()), layoutParams);
                    // Clicking toggles the selected flag, which is the only selection state
                    // getSelectedItems reads.
                    itemLayout.setOnClickListener(v -> {
                        v.setSelected(!v.isSelected());
                    });
                    itemLayout.setTag(temp);
                    mGridLayout.addView(itemLayout, layoutParam);
                }
                rowIndex += rowSize;
            }
            // Type 6 is complete here; the code below handles every other module type.
            return;
        }

        // Other types use each command group as a header and that group's nested command groups as
        // its items. Rows and columns are sized by the same rules as the type 6 branch.
        groupCount = functionTab.getCommandGroups().size();
        // 每组占用的行数
        int[] rowsForGroup = new int[groupCount];
        // 总行数（用于计算参数）
        int groupRowCount = 0;
        // 每个模块中最多的项数
        itemCount = 0;
        for (int i = 0; i < functionTab.getCommandGroups().size(); i++) {
            CommonCommandGroup commonCommandGroup = functionTab.getCommandGroups().get(i);
            int itemSize = commonCommandGroup.getCommandGroups().size();
            // 求最多的项数
            itemCount = Math.max(itemCount, itemSize);
            // 求占据行数
            groupRowCount += rowsForGroup[i] = (itemSize - 1) / horizontalItemCount + 1;
        }
        // 每行任意组最多项数
        horizontalItemCount = Math.min(horizontalItemCount, itemCount);
        mGridLayout.setRowCount(groupRowCount);
        mGridLayout.setColumnCount(horizontalItemCount + 1);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(width, height);
        textParams.gravity = Gravity.CENTER;
        int rowIndex = 0;
        // 结构为 head-list-head-list...
        for (int groupIndex = 0; groupIndex < functionTab.getCommandGroups().size(); groupIndex++) {
            CommonCommandGroup commonCommandGroup = functionTab.getCommandGroups().get(groupIndex);
            int rowSize = rowsForGroup[groupIndex];
            // 创建头
            FrameLayout headLayout = new FrameLayout(context);
            headLayout.setPadding(DensityUtil.dp2px(14), 0, 0, 0);
            GridLayout.LayoutParams headParams;
            // 创建 head 并占满首列
            headParams = new GridLayout.LayoutParams();
            headParams.setMargins(0, verticalSpace, horizontalSpace, verticalSpace);
            headParams.rowSpec = GridLayout.spec(rowIndex, rowSize, 0);
            headParams.columnSpec = GridLayout.spec(0, 1, 0);
            // Unlike in type 6, the header here sizes to its checkbox text instead of the fixed
            // checkbox width.
            headParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            headParams.height = (height + verticalSpace + verticalSpace) * rowSize - verticalSpace - verticalSpace;
            int count = commonCommandGroup.getCommandGroups().size();
            headLayout.setPadding(0, 0, 0, headParams.height - height);
            // 创建文字样式
            CheckBox textView = new CheckBox(context);
            textView.setTextColor(getResources().getColor(R.color.zk_font_primary));
            textView.setText(commonCommandGroup.getGroupName());
            textView.setTextColor(textColor);
            // 两行
            textView.setMaxLines(2);
            textView.setMaxEms(6);
            // The listener below uses the same header-to-next-header scan as the type 6 branch.
            TextView finalLeadView = textView;
            // 设置监听，修改后面列表项的状态
            textView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // 从此节点开始到下一个「head」为止，设置Item
                int indexOf = mGridLayout.indexOfChild((View) finalLeadView.getParent());
                for (int i = indexOf + 1; i < mGridLayout.getChildCount(); i++) {
                    View childAt = mGridLayout.getChildAt(i);
                    if ("head".equals(childAt.getTag())) {
                        break;
                    }
                    childAt.setSelected(isChecked);
                }
            });
            headLayout.addView(textView);
            headLayout.setTag("head");
            mGridLayout.addView(headLayout, headParams);

            // 当前包的列表项
            for (int i = 0; i < count; i++) {
                CommonCommandGroup temp = commonCommandGroup.getCommandGroups().get(i);
                GridLayout.LayoutParams layoutParam = new GridLayout.LayoutParams();
                layoutParam.setMargins(horizontalSpace / 2, verticalSpace / 2, horizontalSpace / 2, verticalSpace / 2);
                layoutParam.width = width + horizontalSpace;
                layoutParam.height = height + verticalSpace;

                int colIndex = (i) % horizontalItemCount + 1;
                int tempRowIndex = rowIndex + (i) / horizontalItemCount;
                layoutParam.rowSpec = GridLayout.spec(tempRowIndex, 1, 0f);
                layoutParam.columnSpec = GridLayout.spec(colIndex, 1, 0f);

                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.addView(createGroupView(temp), textParams);
                frameLayout.setOnClickListener(v -> {
                    v.setSelected(!v.isSelected());
                });
                // Tagging with the nested CommonCommandGroup lets the command methods reach each
                // selected item's packages and device guid.
                frameLayout.setTag(temp);
                mGridLayout.addView(frameLayout, layoutParam);
            }
            rowIndex += rowSize;
        }
    }

    private View createGroupView(CommonCommandGroup commonCommandGroup) {
        return createLabelView(commonCommandGroup.getGroupName());
    }

    /**
     * The background depends on the module type; type 5 and any unknown type use the general
     * button background.
     */
    private View createLabelView(String name) {
        TextView textView = new TextView(context);
        textView.setTextColor(getResources().getColorStateList(R.color.zk_color_font_module_item));
        switch (functionTab.getModuleType()) {
            case 3:
                textView.setBackgroundResource(R.drawable.zk_btn_power);
                break;
            case 4:
                textView.setBackgroundResource(R.drawable.zk_btn_curtain);
                break;
            case 6:
                textView.setBackgroundResource(R.drawable.zk_btn_power_box);
                break;
            default:
                textView.setBackgroundResource(R.drawable.zk_btn_general);
        }
        textView.setTextColor(getResources().getColorStateList(R.color.zk_font_color));
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Panel for type 3: on and off run package 0 and package 1 of each selected group, then log
     * the action under the module name.
     */
    class PowerEvent {
        @OnClick(R.id.power_on)
        void curtainUp() {
            executePackageCommands(0);
            DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_group_execute_power_on);
        }

        @OnClick(R.id.power_off)
        void curtainDown() {
            executePackageCommands(1);
            DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_group_execute_power_off);
        }
    }

    /**
     * Panel for type 6: on and off write a parameter value to each selected TempMode through
     * setPowerState.
     */
    class PowerBoxEvent {
        @OnClick(R.id.power_on)
        void powerOn() {
            setPowerState(0);
        }

        @OnClick(R.id.power_off)
        void powerOff() {
            setPowerState(1);
        }
    }

    /**
     * Panel for type 4: up, down and stop run packages 0, 1 and 2 of each selected group.
     */
    class CurtainEvent {
        @OnClick(R.id.curtain_up)
        void curtainUp() {
            executePackageCommands(0);
            DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_group_execute_curtain_up);
        }

        @OnClick(R.id.curtain_down)
        void curtainDown() {
            executePackageCommands(1);
            DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_group_execute_curtain_down);
        }

        @OnClick(R.id.curtain_stop)
        void curtainStop() {
            executePackageCommands(2);
            DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_group_execute_curtain_stop);
        }
    }

    /**
     * Panel for type 5: each button shifts brightness or contrast by one step, or sends the fixed
     * package sequence, to the device of each selected group.
     */
    class SCardEvent {
        @OnClick(R.id.btn_bright_add)
        void brightAdd() {
            adjustBrightnessContrast(1, 0);
        }

        @OnClick(R.id.btn_bright_sub)
        void brightSub() {
            adjustBrightnessContrast(-1, 0);
        }

        @OnClick(R.id.btn_contrast_add)
        void contrastAdd() {
            adjustBrightnessContrast(0, 1);
        }

        @OnClick(R.id.btn_contrast_sub)
        void contrastSub() {
            adjustBrightnessContrast(0, -1);
        }

        @OnClick(R.id.btn_fixed)
        void fixed() {
            applyFixedCommand();
        }
    }

    /**
     * Runs after it is posted, so both widths are measured. Each part gets the other's width as
     * its minimum, so after the next layout both match the wider one: 500 px and 600 px both
     * become 600 px.
     */
    private void syncBottomWidth() {
        // 可滚动部分宽度适应按钮部分宽度
        mScrollView.setMinimumWidth(layoutBottom.getMeasuredWidth());
        // 按钮部分宽度适应可滚动部分宽度
        layoutBottom.setMinimumWidth(mScrollView.getMeasuredWidth());
    }

    private void showTabLater(FunctionTab functionTab) {
        showTab(functionTab);
    }

    /**
     * Each selected group must have a package at index, or get throws. Each command in that
     * package becomes an observable. A command that throws while being built becomes an error
     * naming the package, and building continues for the rest. merge runs them all together on the
     * io scheduler and delivers results on the main thread. The host activity must be a
     * MainKapolloActivity.
     */
    private void executePackageCommands(int index) {
        List<CommonCommandGroup> selectedItems = getSelectedItems();
        DeviceSocket wsClient = ((MainKapolloActivity) getActivity()).getWsClient();
        List<Observable<?>> commands = new ArrayList<>();
        for (CommonCommandGroup group : selectedItems) {
            CommandPackages commandPackages = group.getCommandPackages().get(index);
            List<CommonCommand> commonCommands = commandPackages.getCommands();
            for (CommonCommand commonCommand : commonCommands) {
                try {
                    commands.add(DeviceCommander.sendCommandByType(wsClient, commonCommand));
                } catch (Exception e) {
                    commands.add(Observable.error(new KommanderError(MyApp.getInstance().getString(R.string.error_invalid_cmd_s, commandPackages.getPackageName()))));
                }
            }
        }
        DeviceCommander.execute(getActivity(), Observable.merge(commands).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
    }

    private void setPowerState(int i) {
        List<TempMode> selectedItems = getSelectedItems();
        // Index 0 (on) writes "1"; any other index writes "0".
        String value = i == 0 ? "1" : "0";
        DeviceSocket wsClient = ((MainKapolloActivity) getActivity()).getWsClient();
        List<Observable<?>> commands = new ArrayList<>();
        for (TempMode mode : selectedItems) {
            KommanderMsg msg = KapolloMsg.setDeviceFeatureInfoParam(mode.getContent(), mode.getParamType(), value);
            // The pause after each device's response is the open time for on and the close time
            // for off, in seconds.
            int duration = i == 0 ? functionTab.getOpenTime() : functionTab.getCloseTime();
            commands.add(wsClient.requestAsyncClass(msg, Object.class)
                    .flatMap(v1 -> delaySeconds(duration, v1))
                    .flatMap(aLong -> returnTrue(aLong))
            );
        }
        // concat starts each request only after the previous pause ends. Three devices with an
        // open time of 3 take at least 9 s plus their response times.
        DeviceCommander.execute(getActivity(), Observable.concat(commands).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * Ignores the response value and emits once after duration seconds.
     */
    private static ObservableSource<Long> delaySeconds(int duration, MaybeValue v1) {
        return Observable.timer(duration, TimeUnit.SECONDS);
    }

    private static ObservableSource returnTrue(Long aLong) {
        return Observable.just(Boolean.TRUE);
    }

    /**
     * For each selected group's device, this reads the current brightness and contrast, from cache
     * or from the device. It writes them shifted by the deltas over TCP and updates the cache on
     * completion. A guid with no registered device yields an error from readDeviceState. The log
     * shows the contrast message when bright is 0.
     */
    void adjustBrightnessContrast(int bright, int contrast) {
        List<CommonCommandGroup> selectedItems = getSelectedItems();
        List<Observable<?>> commands = new ArrayList<>();
        for (CommonCommandGroup group : selectedItems) {
            KapolloDevice device = DeviceRegistry.getDevice(group.getDevGuid());
            commands.add(readDeviceState(device)
                    .flatMap(v -> buildWriteCommand(device, bright, contrast, v))
                    .doOnComplete(() -> adjustDataMap(device, bright, contrast))
            );
        }
        DeviceCommander.execute(getActivity(), Observable.merge(commands).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        if (bright == 0) {
            DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_group_execute_contrast_s, contrast <= 0 ? "-1" : "+1");
        } else {
            DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_group_execute_brightness_s, bright <= 0 ? "-1" : "+1");
        }
    }

    /**
     * v holds brightness at index 0 and contrast at index 1, as readDeviceState produces it.
     */
    private static ObservableSource buildWriteCommand(KapolloDevice device, int bright, int contrast, int[] v) {
        return TcpClient.getOrCreate(device.getNetAddr(), device.getNetPort()).sendPackageAsync(TcpPackage.createWrite(v[0] + bright, v[1] + contrast));
    }

    /**
     * Keeps the cached values within 0..255: a cached 0 minus one stays 0, and a cached 255 plus
     * one stays 255. Both keys must already hold integers, which readDeviceState ensures before
     * this runs.
     */
    private static void adjustDataMap(KapolloDevice device, int bright, int contrast) {
        Map<String, Object> dataMap = device.getDataMap();
        dataMap.put("bright", Math.min(255, Math.max(0, bright + (int) dataMap.get("bright"))));
        dataMap.put("contrast", Math.min(255, Math.max(0, contrast + (int) dataMap.get("contrast"))));
    }

    /**
     * Reads each selected device's brightness and contrast, then sends the fixed package sequence
     * built from them.
     */
    void applyFixedCommand() {
        List<CommonCommandGroup> selectedItems = getSelectedItems();
        List<Observable<?>> commands = new ArrayList<>();
        for (CommonCommandGroup group : selectedItems) {
            KapolloDevice device = DeviceRegistry.getDevice(group.getDevGuid());
            commands.add(readDeviceState(device)
                    .flatMap(v -> fixDevice(device, v))
                    .retryWhen(e -> handleGroupError(group, (Observable) e))
            );
        }
        DeviceCommander.execute(getActivity(), Observable.merge(commands).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_group_execute_fixed);
    }

    private static ObservableSource fixDevice(KapolloDevice device, int[] v) {
        // Emits 0x12 indexes starting at 0 and sends one fix package per index, each with the same
        // brightness and contrast. flatMap lets these sends overlap.
        return Observable.range(0, 0x12).flatMap(result -> buildFixCommand(device, v, result));
    }

    private static ObservableSource buildFixCommand(KapolloDevice device, int[] v, Integer result) {
        return TcpClient.getOrCreate(device.getNetAddr(), device.getNetPort()).sendPackageAsync(TcpPackage.createFix(result, v[0], v[1]));
    }

    private static ObservableSource handleGroupError(CommonCommandGroup group, Observable e) {
        return e.flatMap((Function<Throwable, ObservableSource>) b -> groupError(group, b));
    }

    private static ObservableSource groupError(CommonCommandGroup group, Throwable b) {
        // The message is the group name, a space, then the text KommanderError.valueOf builds from
        // the cause.
        return Observable.error(new KommanderError(group.getGroupName() + " " + KommanderError.valueOf(b)));
    }

    /**
     * Returns [brightness, contrast]. A missing device gives an error, and a cached value is
     * reused without contacting the device. Otherwise a read package is sent and the reply is
     * cached. The cache check looks only at bright, so contrast is expected to be stored together
     * with it.
     */
    Observable<int[]> readDeviceState(KapolloDevice device) {
        if (device == null) {
            return Observable.error(new KommanderError(getString(R.string.error_device_not_config)));
        }
        Map<String, Object> dataMap = device.getDataMap();
        if (dataMap.get("bright") != null) {
            return Observable.just(new int[]{(int) dataMap.get("bright"), (int) dataMap.get("contrast")});
        }
        return TcpClient.getOrCreate(device.getNetAddr(), device.getNetPort())
                .sendPackageAsync(TcpPackage.createRead()).flatMap(v -> storeReadData(dataMap, v));
    }

    private static ObservableSource storeReadData(Map<String, Object> dataMap, TcpPackage v) {
        byte[] bytes = v.getBytes();
        // Byte 1 is brightness and byte 0 is contrast. Masking with 0xff reads them unsigned, so
        // byte -1 becomes 255. The reply needs at least two bytes.
        dataMap.put("bright", (int) bytes[1] & 0xff);
        dataMap.put("contrast", (int) bytes[0] & 0xff);
        return Observable.just(new int[]{(int) bytes[1] & 0xff, (int) bytes[0] & 0xff});
    }

    /**
     * 获取list合并后的选择项
     *
     * @return 选择的项
     */
    public <T> List<T> getSelectedItems() {
        // Collects the tags of selected grid children in grid order and skips headers, whose tag
        // is the string head. T is unchecked: callers must ask for the type their module builds,
        // TempMode for type 6 and CommonCommandGroup otherwise.
        List<T> selectedItems = new ArrayList<>();
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            View policyLayoutItem = mGridLayout.getChildAt(i);
            if (policyLayoutItem.isSelected()) {
                Object tag = policyLayoutItem.getTag();
                if (tag instanceof CommonCommandGroup) {
                    selectedItems.add((T) tag);
                }
                if (tag instanceof TempMode) {
                    selectedItems.add((T) tag);
                }
            }
        }
        return selectedItems;
    }

    /**
     * Select-all sets each header's checkbox, and through the header listeners this also updates
     * their items. Every other child gets the selected flag directly. The casts rely on every grid
     * child being a FrameLayout and on each header holding its CheckBox as its first child.
     */
    @OnClick(R.id.checkBox_all)
    void onCheckChange(CheckBox checkBox) {
        Logger.log(checkBox.isChecked(), checkBox);
        boolean checked = checkBox.isChecked();
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            ViewGroup layout = (ViewGroup) mGridLayout.getChildAt(i);
            if ("head".equals(layout.getTag())) {
                ((CheckBox) layout.getChildAt(0)).setChecked(checked);
            } else {
                layout.setSelected(checked);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(11);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
