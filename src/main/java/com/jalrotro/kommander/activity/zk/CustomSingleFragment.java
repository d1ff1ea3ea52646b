/*
 * Shows a tab's command groups as pages of a ViewPager, one BaseModuleFragment per group, with
 * previous and next buttons that move by a page step. initViews removes every existing child
 * fragment and flushes that removal before attaching a fresh FragmentStatePagerAdapter, so pages
 * from an earlier tab don't linger in the child manager. onTabSelected swaps the tab and rebuilds
 * only once views are bound and the fragment is added. onTabUpdated only stores the tab.
 */
package com.jalrotro.kommander.activity.zk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.activity.zk.module.BaseModuleFragment;
import com.jalrotro.kommander.model.FunctionTab;

public class CustomSingleFragment extends BaseFragment implements FunctionTabCallback {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    /**
     * Set by newInstance and replaced on tab callbacks; the adapter callbacks read this field on
     * each call, not a copy taken at build time.
     */
    FunctionTab tab;

    public static CustomSingleFragment newInstance(FunctionTab tab) {
        CustomSingleFragment fragment = new CustomSingleFragment();
        fragment.tab = tab;
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_custom_single;
    }

    @Override
    public void initViews() {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            trans.remove(fragment);
        }
        trans.commit();
        // Runs the removals now, so they finish before the new adapter adds its pages to the same
        // child manager.
        getChildFragmentManager().executePendingTransactions();

        // The pages are rebuilt here, so the pager saves no state naming the old ones: restored after the
        // fragment comes back (Single after Group), that state asked for pages that no longer exist.
        viewPager.setSaveEnabled(false);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public float getPageWidth(int position) {
                // each page takes 1/step of the pager width
                return 1f / getPageStep();
            }

            @Override
            public int getCount() {
                return tab.getCommandGroups().size();
            }

            @Override
            public Fragment getItem(int position) {
                return BaseModuleFragment.create(tab, position);
            }
        });

    }

    /**
     * Step is 2 for any module type except 5, giving two half-width pages at once; type 5 gets one
     * full-width page. From item 4 with step 2, pageNext targets 6; ViewPager clamps targets
     * outside the page range, so pagePre at item 1 lands on 0.
     */
    int getPageStep() {
        return tab.getModuleType() != 5 ? 2 : 1;
    }

    @Override
    public void onTabSelected(FunctionTab tab) {
        this.tab = tab;
        // Before binding or after unbind the pager is null; the tab is still stored so a later
        // initViews uses it.
        if (viewPager == null) return;
        // getChildFragmentManager throws when the fragment is not attached, so the rebuild waits
        // for isAdded.
        if (isAdded()) {
            initViews();
        }
    }

    @Override
    public void onTabUpdated(FunctionTab tab) {
        // Only stored: pages already built keep their state until onTabSelected or initViews
        // rebuilds the pager.
        this.tab = tab;
    }

    @OnClick(R.id.page_pre)
    void pagePre() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - getPageStep());
    }

    @OnClick(R.id.page_next)
    void pageNext() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + getPageStep());
    }
}
