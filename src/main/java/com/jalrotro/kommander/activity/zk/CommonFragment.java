/*
 * Renders a function tab's command groups as a grid of buttons and sends a package's commands to
 * the device when its button is tapped. The tab travels as JSON in the fragment arguments.
 * initViews reads the tab and the item layouts from a style, then waits until the horizontal
 * scroller is measured. After that, onTabSelected rebuilds the grid and centerGridLayout centres
 * and reveals it. Selected package guids sit in a static map keyed by tab guid: isPackageSelected
 * reads it during a build, and updateSelection changes it through the callback handed to the
 * command dialog and repaints the tagged buttons.
 */
package com.jalrotro.kommander.activity.zk;

import app.helper.JsonUtils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import io.reactivex.functions.Action;

import butterknife.BindView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.MapLinkage;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.util.LruCache;

import app.command.DeviceCommander;
import app.command.DeviceSocket;

import io.reactivex.Observable;

import logging.Logger;

import app.resources.styleable.DisplayConfig;

/**
 * 设备常用指令
 */

public class CommonFragment extends BaseFragment implements FunctionTabCallback {

    /**
     * Static, so selections outlive any one fragment and are shared by every instance; each set
     * holds package guids for one tab guid.
     */
    private static Map<String, Set<String>> selectedPackages = new HashMap<>();

    private static DatagramSocket udpSocket;
    /**
     * Holds at most five sockets and drops the least recently used first; entryRemoved closes a
     * socket whenever LruCache evicts, removes or replaces its entry, so a socket must not be used
     * after it leaves the cache.
     */
    private static LruCache<InetSocketAddress, Socket> socketCache = new LruCache<InetSocketAddress, Socket>(5 /* 限制最多连接数，例如 5 */) {
        @Override
        protected void entryRemoved(boolean evicted, InetSocketAddress key, Socket oldValue, Socket newValue) {
            // 当连接从缓存中被移除时，关闭该连接
            try {
                oldValue.close();
            } catch (IOException e) {
                // A failed close is only printed; the entry is gone from the cache either way.
                e.printStackTrace();
            }
        }
    };
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.scroll_view_parent)
    HorizontalScrollView mHorizontalScrollView;
    @BindView(R.id.grid_layout)
    GridLayout mGridLayout;
    /**
     * Not assigned in this class; it is passed unchanged to showCommandDialog on each tap.
     */
    public DeviceSocket connection;
    private FunctionTab functionTab;

    public static CommonFragment newInstance(FunctionTab functionTab) {
        return newInstanceWithStyle(functionTab, R.style.common_frame_theme);
    }

    public static CommonFragment newInstanceWithStyle(FunctionTab functionTab, int commonStyle) {
        Bundle args = new Bundle();
        // Stored as JSON so the model need not be Parcelable; initViews reads this "data" entry
        // and onTabSelected keeps it current.
        args.putString("data", JsonUtils.getGson().toJson(functionTab));
        args.putInt(KEY_COMMON_STYLE, commonStyle);
        CommonFragment fragment = new CommonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String KEY_COMMON_STYLE = "common_style";
    private int commonStyle;
    /**
     * Layout resources read from the style in initViews, with defaults used when the style lacks
     * the attribute.
     */
    int groupLayoutId;
    int itemLayoutId;
    int bigItemLayoutId;

    public static Observable<Boolean> sendPackageCommand(DeviceSocket deviceSocket, CommandPackages commandPackages, String ip, String user, int type) {
        return DeviceCommander.sendPackagesWithArgs(deviceSocket, commandPackages, ip, user, type);
    }

    public static void showCommandDialog(Activity activity, DeviceSocket connection, CommonCommandGroup commonCommandGroup, CommandPackages commandPackages, Action callback) {
        DeviceCommander.executeWithProgress(activity,
                DeviceCommander.sendPackages(connection, commandPackages),
                callback, commandPackages.getPackageName());
    }

    /**
     * Taken from the style's item_group1 boolean; when it is true and the tab has exactly one
     * group, that group's title is collapsed.
     */
    boolean hideSingleGroupTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zk_common;
    }

    private void fitScrollViewToParent() {
        // Sets the minimum size to the horizontal scroller's inner area (measured size minus
        // padding) so centerGridLayout can tell whether the grid is smaller than the visible
        // space; it needs measured sizes, which is why initViews posts it.
        mScrollView.setMinimumWidth(mHorizontalScrollView.getMeasuredWidth() - mHorizontalScrollView.getPaddingLeft() - mHorizontalScrollView.getPaddingRight());
        mScrollView.setMinimumHeight(mHorizontalScrollView.getMeasuredHeight() - mHorizontalScrollView.getPaddingTop() - mHorizontalScrollView.getPaddingBottom());
        onTabSelected(functionTab);
    }

    @Override
    public void initViews() {
        functionTab = JsonUtils.getGson().fromJson(getArguments().getString("data"), FunctionTab.class);
        if (functionTab.getModuleType() == 8) {
            getView().findViewById(R.id.root_view).setBackground(null);
        }
        commonStyle = getArguments().getInt(KEY_COMMON_STYLE, R.style.common_frame_theme);
        TypedArray a = getContext().getApplicationContext().obtainStyledAttributes(commonStyle,
                new int[]{
                        R.attr.group_layout_id,
                        R.attr.item_layout_id,
                        R.attr.item_layout_id_big,
                });
        // getResourceId falls back to its second argument when the style does not define the
        // attribute; indices follow the order of the attribute array above.
        groupLayoutId = a.getResourceId(0, R.layout.item_zk_general_title);
        itemLayoutId = a.getResourceId(1, R.layout.item_zk_general);
        bigItemLayoutId = a.getResourceId(2, R.layout.item_zk_general_big);
        a.recycle();
        a = getContext().getApplicationContext().obtainStyledAttributes(commonStyle,
                new int[]{
                        R.attr.item_group1,
                });
        hideSingleGroupTitle = a.getBoolean(0, false);
        a.recycle();

        // Posted so the horizontal scroller has its measured size before the grid is sized and
        // built.
        mGridLayout.post(() -> {
            fitScrollViewToParent();

        });
    }

    //是否有选中的项
    public boolean isPackageSelected(String funTabGuid, String commandGroupGuid, String packagesGuid) {
        if(functionTab == null) return false;
        // Selection is tracked only for tabs with highlight or linkage; only the tab guid and the
        // package guid decide the result.
        if (!functionTab.isbHighlight() && !functionTab.isbLinkage()) return false;
        Set<String> set = selectedPackages.get(funTabGuid);
        if (set == null) return false;
        return set.contains(packagesGuid);
    }

    @Override
    public void onTabSelected(FunctionTab functionTab) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // The new tab is written into the arguments before the isAdded check, so a fragment that
        // is not yet added still builds this tab when initViews runs.
        args.putString("data", JsonUtils.getGson().toJson(functionTab));
        setArguments(args);
        if (!isAdded()) return;
        // Hidden while the grid is rebuilt; centerGridLayout shows it again after layout.
        mScrollView.setVisibility(View.INVISIBLE);
        this.functionTab = functionTab;

        if (!functionTab.isbHighlight() && !functionTab.isbLinkage()) {
            // A tab with neither highlight nor linkage drops any stored selection.
            selectedPackages.remove(this.functionTab.getGuid());
        }

        mGridLayout.removeAllViews();

        List<CommonCommandGroup> commandGroups = functionTab.getCommandGroups();

        int splitLine = functionTab.getLineMaxNum();

        boolean isLandScape = functionTab.getOrientation() == 2;

        TextView titleView;
        int itemLayoutId = this.itemLayoutId;
        int maxSplitLine = 0;
        int maxRow = 0;
        int[] splitNum = new int[commandGroups.size()];
        for (int i = 0; i < commandGroups.size(); i++) {
            // A group needs ceil(size / splitLine) lines: 7 packages with splitLine 3 give 6/3+1 =
            // 3. An empty group still counts as one line because -1/3 is 0 in Java. splitLine must
            // be positive, or this divides by zero.
            int groupLine = (commandGroups.get(i).getCommandPackages().size() - 1) / splitLine + 1;
            maxSplitLine = Math.max(maxSplitLine, commandGroups.get(i).getCommandPackages().size());
            maxRow += groupLine;
            splitNum[i] = groupLine;
        }
        // Slots per line are capped by the largest group: splitLine 4 with groups of 2 and 3
        // packages gives 3 slots, plus one extra track for the titles.
        maxSplitLine = Math.min(splitLine, maxSplitLine);
        // Orientation 2 swaps the axes, so groups run across columns and slots run down rows.
        if (isLandScape) {
            mGridLayout.setColumnCount(maxRow);
            mGridLayout.setRowCount(maxSplitLine + 1);
        } else {
            mGridLayout.setRowCount(maxRow);
            mGridLayout.setColumnCount(maxSplitLine + 1);
        }
        if (!isLandScape) {
            // In portrait, a single group with at most three slots per line uses the big item
            // layout.
            if (maxSplitLine <= 3 && commandGroups.size() == 1) {
                itemLayoutId = bigItemLayoutId;
            }
        }
        FrameLayout.LayoutParams params = null;
        if (functionTab.isbStyle()) {
            // A tab with its own style always uses the normal item layout, sized explicitly in dp.
            itemLayoutId = this.itemLayoutId;
            float dpi = getContext().getResources().getDisplayMetrics().density;
            params = new FrameLayout.LayoutParams((int) (functionTab.getnWidth() * dpi), (int) (functionTab.getnHeight() * dpi));
            // Spacing is halved per side so that neighbours share the full gap: nSpaceWidth 10 at
            // density 2 gives 10 px on each side, 20 px between two items.
            int spaceWidth = (int) (functionTab.getnSpaceWidth() * dpi / 2);
            int spaceHeight = (int) (functionTab.getnSpaceHeight() * dpi / 2);
            params.leftMargin = spaceWidth;
            params.rightMargin = spaceWidth;
            params.topMargin = params.bottomMargin = spaceHeight;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        int row = 0;
        for (int n = 0; n < commandGroups.size(); n++) {
            final CommonCommandGroup commandGroup = commandGroups.get(n);
            int groupLine = splitNum[n];
            //标题
            View titleLayout = inflater.inflate(groupLayoutId, null);
            titleView = titleLayout.findViewById(R.id.title);
            GridLayout.LayoutParams titleLp = new GridLayout.LayoutParams();
            titleLp.setMargins(12, 0, 0, 0);
            if (isLandScape) {
                titleLp.rowSpec = GridLayout.spec(0, 1, 0.0f);
                titleLp.columnSpec = GridLayout.spec(row, groupLine, 0.0f);
            } else {
                // The title sits in the first track and spans all of its group's lines, starting
                // at row.
                titleLp.rowSpec = GridLayout.spec(row, groupLine, 0.0f);
                titleLp.columnSpec = GridLayout.spec(0, 1, 0.0f);
            }
            titleView.setText(commandGroup.getGroupName());
            if (hideSingleGroupTitle && commandGroups.size() == 1) {
                // Zero size together with GONE keeps the hidden title from taking space in the
                // grid.
                titleLp.width = 0;
                titleLp.height = 0;
                titleView.setVisibility(View.GONE);
            }
            if (functionTab.isbStyle()) {
                titleView.setTextSize(functionTab.getFontSize());
                float dpi = getContext().getResources().getDisplayMetrics().density;
                int spaceWidth = (int) (functionTab.getnSpaceWidth() * dpi / 2);
                int spaceHeight = (int) (functionTab.getnSpaceHeight() * dpi / 2);
                titleLp.leftMargin = spaceWidth;
                titleLp.rightMargin = spaceWidth;
                titleLp.topMargin = titleLp.bottomMargin = spaceHeight;
            }
            mGridLayout.addView(titleLayout, titleLp);
            for (int i = 0; i < commandGroup.getCommandPackages().size(); i++) {
                final CommandPackages commandPackages = commandGroup.getCommandPackages().get(i);
                GridLayout.LayoutParams itemLp = new GridLayout.LayoutParams();
                itemLp.setMargins(0, 0, 0, 0);
                // Track 0 holds the titles, so items start at 1: with 3 slots, item index 4 goes
                // to track 2 on line row+1.
                int column = i % maxSplitLine + 1;
                int r = row + (i / maxSplitLine);
                if (isLandScape) {
                    itemLp.rowSpec = GridLayout.spec(column, 1, 0.0f);
                    itemLp.columnSpec = GridLayout.spec(r, 1, 0.0f);
                } else {
                    itemLp.rowSpec = GridLayout.spec(r, 1, 0.0f);
                    itemLp.columnSpec = GridLayout.spec(column, 1, 0.0f);
                }
                View itemLayout = inflater.inflate(itemLayoutId, null);
                titleView = itemLayout.findViewById(R.id.title);
                if (functionTab.isbStyle()) {
                    titleView.setTextSize(functionTab.getFontSize());
                    // The same params object is shared by every item label in this build.
                    titleView.setLayoutParams(params);
                }
                // updateSelection finds buttons by this package-guid tag and skips untagged
                // children, such as the titles added here.
                itemLayout.setTag(commandPackages.getGuid());
                titleView.setText(commandPackages.getPackageName());
                // The listener sits on the label rather than on the item layout, and it captures
                // the tab of this build.
                titleView.setOnClickListener(v -> {
                    onPackageClicked(commandGroup, commandPackages, functionTab, v);
                });
                mGridLayout.addView(itemLayout, itemLp);
                // Restores the highlight from the static map, so selections survive a rebuild.
                itemLayout.setSelected(isPackageSelected(this.functionTab.getGuid(), commandGroup.getGuid(), commandPackages.getGuid()));


            }


            row += groupLine;
        }
        // Posted so the grid has its new size before it is compared with the scroll view's
        // minimum.
        mGridLayout.post(() -> centerGridLayout());
    }

    public void updateSelection(String funTabGuid, String commandGroupGuid, String packGuid) {
        if(this.functionTab == null) return;
        if (!this.functionTab.isbHighlight() && !this.functionTab.isbLinkage()) return;
        Set<String> set = selectedPackages.get(funTabGuid);
        if (set == null) {
            set = new HashSet<>();
            selectedPackages.put(funTabGuid, set);
        }
        // Highlight without linkage acts as one choice per group: every package in the tapped
        // group is cleared, then the tapped guid is added.
        if(!this.functionTab.isbLinkage()) {
            for (CommonCommandGroup group : this.functionTab.getCommandGroups()) {
                if (!group.getGuid().equals(commandGroupGuid)) continue;
                for (CommandPackages p : group.getCommandPackages()) {
                    set.remove(p.getGuid());
                }
                break;
            }
            set.add(packGuid);
        } else {
            AbstractMap<String, MapLinkage.MapLinkageModel> map = this.functionTab.getMapLinkage();
            if (map == null) return;
            MapLinkage.MapLinkageModel model = map.get(packGuid);
            if(model == null) return;
            // Linkage looks up the tapped package's rule, deselects its close list and then
            // selects its open list, so a guid on both lists ends up selected. If there is no map
            // or no rule for the package, nothing changes, including the buttons.
            set.removeAll(model.close);
            set.addAll(model.open);
        }

        // Every tagged child is repainted from the set, so buttons in other groups also show
        // linkage changes.
        int childCount = mGridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = mGridLayout.getChildAt(i);
            Object tag = childView.getTag();
            if(tag == null) continue;
            childView.setSelected(set.contains(tag));
        }
    }


    private void refreshPackageSelection(CommonCommandGroup commandGroup, CommandPackages commandPackages) {
        updateSelection(this.functionTab.getGuid(), commandGroup.getGuid(), commandPackages.getGuid());
    }

    private void onPackageClicked(CommonCommandGroup commandGroup, CommandPackages commandPackages, FunctionTab functionTab, View v) {
        // The selection is refreshed only through this callback, not directly on tap.
        showCommandDialog(getActivity(), connection, commandGroup, commandPackages, () -> refreshPackageSelection(commandGroup, commandPackages));
        // For module type 8, the log entry is prefixed with the tab guid.
        if (functionTab.getModuleType() == 8) {
            DisplayConfig.logMessage(functionTab.getModuleName(), functionTab.getGuid() + "-" + commandGroup.getGroupName() + "-" + commandPackages.getPackageName());
        } else {
            DisplayConfig.logMessage(functionTab.getModuleName(), commandGroup.getGroupName() + "-" + commandPackages.getPackageName());
        }
    }


    private void centerGridLayout() {
        int gravity = 0;
        // Centres along an axis only when the grid is smaller than the visible area; otherwise
        // gravity 0 keeps it at the top-left, where scrolling starts.
        if (mGridLayout.getWidth() < mScrollView.getMinimumWidth()) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if (mGridLayout.getHeight() < mScrollView.getMinimumHeight()) {
            gravity |= Gravity.CENTER_VERTICAL;
        }

        // The grid's parent must supply FrameLayout.LayoutParams, or this cast fails.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGridLayout.getLayoutParams();
        lp.gravity = gravity;
        mGridLayout.setLayoutParams(lp);
        mScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabUpdated(FunctionTab functionTab) {
        TabBinder.applyTab(this, functionTab);
    }

    public void setFunctionTabAndRefresh(FunctionTab functionTab) {
        this.functionTab = functionTab;
        // Sizes the scroller and rebuilds the grid once it has had a layout pass.
        mGridLayout.post(() -> refreshAfterLayout());
    }

    private void refreshAfterLayout() {
        mScrollView.setMinimumWidth(mHorizontalScrollView.getMeasuredWidth() - mHorizontalScrollView.getPaddingLeft() - mHorizontalScrollView.getPaddingRight());
        mScrollView.setMinimumHeight(mHorizontalScrollView.getMeasuredHeight() - mHorizontalScrollView.getPaddingTop() - mHorizontalScrollView.getPaddingBottom());
        Logger.log(mScrollView.getMinimumWidth(), mScrollView.getMinimumHeight());
        onTabSelected(functionTab);
    }

    private View placeholderView = null;

    @Override
    public void onDestroy() {
        // udpSocket is static, so destroying any instance closes it for all the others.
        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }
        super.onDestroy();
    }
}
