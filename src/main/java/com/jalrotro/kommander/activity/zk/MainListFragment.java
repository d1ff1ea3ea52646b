/*
 * Shows a horizontal strip of function tabs from the shared view model and swaps the matching
 * child fragment into R.id.content for the selected tab. Each new tab list goes from onTabsChanged
 * to populateTabs, which sizes the items from the strip's measured width, rebuilds the adapter and
 * reselects selectedPosition. selectTab moves the highlight and calls showTabFragment.
 * showTabFragment picks a fragment class by module type, and reuses a child already found under
 * the same tag by calling its onTabSelected. The view model's ready flag shows and flashes the
 * command status button.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.widget.CommandStatusSettingDialog;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import logging.Logger;
import app.helper.DeviceRegistry;

public class MainListFragment extends ViewModelBaseFragment {

    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_commandStatus)
    View btn_commandStatus;

    BaseQuickAdapter<FunctionTab, BaseViewHolder> tabAdapter;
    @Nullable
    Animation flashAnimation;
    /**
     * Index into the current adapter; it survives tab list rebuilds and is reset to 0 by selectTab
     * when the new list is too short.
     */
    private int selectedPosition = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zk_main;
    }

    @Override
    public void initViews() {
        // Each emitted tab list rebuilds the strip; null emissions are ignored by
        // populateTabsIfNotNull.
        mainViewModel.tabs.observe(this, this::onTabsChanged);
        // This observer is registered before flashAnimation is loaded, which is why
        // setCommandStatusVisible checks the animation for null.
        mainViewModel.ready.observe(this, this::setCommandStatusVisible);
        flashAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.flash);
    }

    @OnClick(R.id.btn_setting)
    void onClick(View v) {
        if (v.getId() == R.id.btn_setting) {
            new CommandStatusSettingDialog(getContext()).show();
        }
    }

    /**
     * Entry point for the posted retry in populateTabs, once a width can be measured. A retry for
     * tabs that newer ones have replaced is dropped, so it can't put the old list back.
     */
    private void repopulateTabs(List<FunctionTab> tabs) {
        if (tabs == mainViewModel.tabs.getValue()) populateTabs(tabs);
    }

    private void onTabsChanged(@Nullable List<FunctionTab> tabs) {
        populateTabsIfNotNull(tabs);
    }

    private void setCommandStatusVisible(Boolean ready) {
        if (ready) {
            btn_commandStatus.setVisibility(View.VISIBLE);
            if (flashAnimation != null) btn_commandStatus.startAnimation(flashAnimation);
        } else {
            if (flashAnimation != null) flashAnimation.cancel();
            btn_commandStatus.setVisibility(View.GONE);
        }
    }

    private void showTabFragment(FunctionTab tab) {
        Fragment fragment = null;
        String tag = null;

        // Logs how many child fragments exist before the switch adds or reuses one.
        Logger.log(getChildFragmentManager().getFragments().size(), "fragment size");
        switch (tab.getModuleType()) {
            case 0:
            {
                // Cases 0 and 3 to 10 use one tag per fragment class, so all tabs of that type
                // share a single reused child.
                tag = CommonFragment.class.getName();
                fragment = getChildFragmentManager().findFragmentByTag(tag);
                // exchange command group but not recreate fragment

                if (!(tab.getCommandGroups() == null || tab.getCommandGroups().isEmpty())) {
                    if (fragment instanceof CommonFragment) {
                        ((CommonFragment) fragment).connection = mainViewModel.commander;
                        ((CommonFragment) fragment).onTabSelected(tab);
                        return;
                    } else {
                        fragment = CommonFragment.newInstance(tab);
                        ((CommonFragment) fragment).connection = mainViewModel.commander;
                    }
                }

            }
            break;
            case 1: {
                // Device tabs are tagged with "dev" plus the device guid, so each device keeps its
                // own child fragment.
                tag = "dev" + tab.getDevGuid();
                fragment = getChildFragmentManager().findFragmentByTag(tag);

                // Unlike most cases, this one does not return after reuse, so the found fragment
                // still goes through the replace transaction at the end.
                if (fragment instanceof KommanderFragment) {
                    ((KommanderFragment) fragment).onTabSelected(tab);
                } else {
                    KapolloDevice device = DeviceRegistry.getDevice(tab.getDevGuid());
                    // Only a registry device with type 17 gets KommanderBoxFragment; an unknown
                    // guid or any other type gets KommanderFragment.
                    if (device != null && device.getDevType() == 17) {
                        fragment = KommanderBoxFragment.newInstance2(tab);
                    } else {
                        fragment = KommanderFragment.newInstance(tab);
                    }
                }
            }
            break;
            case 2: {
                tag = "dev" + tab.getDevGuid();
                fragment = getChildFragmentManager().findFragmentByTag(tag);

                // As in case 1, a reused fragment is not returned early and is still passed to the
                // replace transaction.
                if (fragment instanceof KsDeviceFragment) {
                    ((KsDeviceFragment) fragment).onTabSelected(tab);
                } else {
                    fragment = BaseKSFragment.newInstance(tab);
                }

            }
            break;
            // Module types 3 to 6 all share one CustomFragment, which is reused and told about the
            // new tab.
            case 3:
            case 4:
            case 5:
            case 6: {
                tag = CustomFragment.class.getName();
                fragment = getChildFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof CustomFragment) {
                    ((CustomFragment) fragment).onTabSelected(tab);
                    return;
                } else {
                    fragment = CustomFragment.newInstance(tab);
                }
            }
            break;
            case 7: {
                tag = TempBoxSingleFragment.class.getName();
                fragment = getChildFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof TempBoxSingleFragment) {
                    ((TempBoxSingleFragment) fragment).onTabSelected(tab);
                    return;
                } else {
                    fragment = TempBoxSingleFragment.newInstance(tab);
                }
            }
            break;
            case 8: {
                tag = HallMapFragment.class.getName();
                fragment = getChildFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof HallMapFragment) {
                    ((HallMapFragment) fragment).onTabSelected(tab);
                    ((HallMapFragment) fragment).wsClient = mainViewModel.commander;
                    return;
                } else {
                    fragment = HallMapFragment.newInstance(tab);
                    ((HallMapFragment) fragment).wsClient = mainViewModel.commander;
                }
            }
            break;
            case 9: {
                tag = IpcamFragment.class.getName();
                fragment = getChildFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof IpcamFragment) {
                    ((IpcamFragment) fragment).onTabSelected(tab);
                    return;
                } else {
                    fragment = IpcamFragment.newInstance(tab);
                }
            }
            break;
            case 10: {
                tag = JalrotroBoxFragment.class.getName();
                fragment = getChildFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof JalrotroBoxFragment) {
                    ((JalrotroBoxFragment) fragment).onTabSelected(tab);
                    return;
                } else {
                    fragment = JalrotroBoxFragment.newInstance(tab);
                }
            }
            break;
        }
        // Covers empty command groups in case 0 and any module type with no case, which leaves
        // both tag and fragment null.
        if (fragment == null) {
            tag = EmptyFragment.class.getName();
            fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof EmptyFragment) {
                ((EmptyFragment) fragment).onTabSelected(tab);
                return;
            } else {
                fragment = EmptyFragment.newInstance(tab);
            }
        }

        if (tag == null) throw new RuntimeException("??");
        // Replaces whatever child is in R.id.content. Every path reaching here has set tag, so the
        // child can be found again on the next selection.
        getChildFragmentManager().beginTransaction().replace(R.id.content, fragment, tag).commit();
    }

    private void populateTabsIfNotNull(@Nullable List<FunctionTab> functionTabs) {
        if (functionTabs == null) return;
        populateTabs(functionTabs);
    }

    private void populateTabs(List<FunctionTab> tabs) {
        // 计算
        int itemWidth = mRecyclerView.getMeasuredWidth() / (Math.min(6, tabs.size()) + 1);

        //  没拿到宽度的情况
        if (itemWidth == 0) {
            mRecyclerView.post(() -> repopulateTabs(tabs));
            return;
        }

        mRecyclerView.setPadding(itemWidth / 2, 0, itemWidth / 2, 0);
        // A single tab hides the strip but keeps its space, because INVISIBLE still takes part in
        // layout.
        mRecyclerView.setVisibility(tabs.size() == 1 ? View.INVISIBLE : View.VISIBLE);

        tabAdapter = new BaseQuickAdapter<FunctionTab, BaseViewHolder>(R.layout.item_function_tab2, tabs) {
            @Override
            protected void convert(BaseViewHolder helper, FunctionTab functionTab) {
                // A full bind sets the selected state on the item, icon and title, and loads the
                // icon through the commander.
                boolean v = selectedPosition == helper.getAdapterPosition();
                helper.itemView.setSelected(v);
                helper.getView(R.id.icon).setSelected(v);
                helper.getView(R.id.title).setSelected(v);
                helper.setText(R.id.title, functionTab.getModuleName());
                mainViewModel.commander.loadIcon(functionTab, (ImageView) helper.getView(R.id.icon));
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(View view) {
                BaseViewHolder helper = super.createBaseViewHolder(view);
                ViewGroup.LayoutParams lp = helper.itemView.getLayoutParams();
                // Every item gets the width computed above, so the padding and item slots add up
                // to the strip width when there are six tabs or fewer.
                lp.width = itemWidth;
                helper.itemView.setLayoutParams(lp);
                return helper;
            }

            @Override
            protected void convert(BaseViewHolder helper, FunctionTab item, List<?> payloads) {
                super.convert(helper, item, payloads);
                helper.itemView.setSelected(selectedPosition == helper.getAdapterPosition());
                helper.getView(R.id.icon).setSelected(selectedPosition == helper.getAdapterPosition());
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int pos) {
                // Tapping the tab that is already selected does nothing, except for module type 8,
                // where showTabFragment runs again.
                if (pos == selectedPosition) {
                    if (tabAdapter.getItem(pos).getModuleType() == 8) {
                        selectTab(pos);
                    }
                } else {
                    selectTab(pos);
                }
            }
        });
        // Restores the previous selection index on the new list; selectTab resets it to 0 if it is
        // out of range.
        selectTab(selectedPosition);
        mRecyclerView.scrollToPosition(selectedPosition);
    }

    private void selectTab(int pos) {
        int oldPos = selectedPosition;
        // Stored before the empty check, so with an empty list the index is kept but nothing is
        // shown.
        selectedPosition = pos;
        if (tabAdapter.getItemCount() == 0) return;
        // For example, if index 4 was selected and the new list has 3 tabs, selection falls back
        // to tab 0.
        if (pos >= tabAdapter.getItemCount()) selectedPosition = 0;
        // Both rows get a partial rebind through the payload convert, so only their selected state
        // changes.
        tabAdapter.notifyItemChanged(oldPos, "");
        tabAdapter.notifyItemChanged(selectedPosition, "");

        showTabFragment(tabAdapter.getItem(selectedPosition));
    }
}
