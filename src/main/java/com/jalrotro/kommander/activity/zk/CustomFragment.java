/*
 * Shows one of two child screens for a function tab in the content container, picked by a radio
 * group. Single mode shows a PowerBoxSingleFragment when the tab's module type is 6 and a
 * CustomSingleFragment otherwise; group mode shows a CustomGroupFragment. Children are created on
 * first use, kept in fields, and reused while their class still fits the tab, and each mode switch
 * replaces the container's content. onTabSelected passes a new tab to the shown child and hides
 * the mode switch for non-batch type-6 tabs, forcing single mode.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.model.FunctionTab;

public class CustomFragment extends BaseFragment implements FunctionTabCallback {

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    /**
     * Set by newInstance and replaced on each onTabSelected; initViews dereferences it, so
     * newInstance must supply a non-null tab.
     */
    FunctionTab functionTab;

    /**
     * Typed as the callback so that either single-mode class fits; it is cast to Fragment when
     * placed in the container.
     */
    FunctionTabCallback singleModeFragment;
    CustomGroupFragment groupModeFragment;



    public static CustomFragment newInstance(FunctionTab functionTab) {
        CustomFragment f = new CustomFragment();
        f.functionTab = functionTab;
        return f;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_custom;
    }

    @Override
    public void initViews() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Fragment fragment = null;

                if (checkedId == R.id.mode_single) {
                    if (singleModeFragment == null) {
                        if(functionTab.getModuleType() == 6) {
                            singleModeFragment = PowerBoxSingleFragment.newInstance(functionTab);
                        } else {
                            singleModeFragment = CustomSingleFragment.newInstance(functionTab);
                        }
                    } else {
                        // An existing child is replaced only when its class no longer matches the
                        // module type; the resulting child, new or kept, then gets onTabUpdated.
                        if (functionTab.getModuleType() == 6) {
                            if (!(singleModeFragment instanceof PowerBoxSingleFragment)) {
                                singleModeFragment = PowerBoxSingleFragment.newInstance(functionTab);
                            }
                        } else if (!(singleModeFragment instanceof CustomSingleFragment)) {
                            singleModeFragment = CustomSingleFragment.newInstance(functionTab);
                        }
                        singleModeFragment.onTabUpdated(functionTab);
                    }
                    fragment = (Fragment) singleModeFragment;
                } else {
                    if (groupModeFragment == null) {
                        groupModeFragment = CustomGroupFragment.newInstance(functionTab);
                    } else {
                        // The group child is updated only through its field; no callback runs on
                        // it here.
                        groupModeFragment.functionTab = functionTab;
                    }
                    fragment = groupModeFragment;
                }
                // 执行Fragment切换
                getChildFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            }
        });
        // The listener is set first, so this check, when it changes the selection, builds and
        // shows the first single-mode child.
        radioGroup.check(R.id.mode_single);
        onTabSelected(functionTab);
    }


    @Override
    public void onTabSelected(FunctionTab functionTab) {
        this.functionTab = functionTab;
        if (radioGroup.getCheckedRadioButtonId() == R.id.mode_single) {
            if (singleModeFragment != null) {
                // f holds the child as it was before any replacement below, so the later
                // comparison tells whether it was kept.
                Fragment f = (Fragment) singleModeFragment;
                // A freshly created child already receives the tab through newInstance, so
                // onTabSelected is not called on it.
                if (functionTab.getModuleType() == 6) {
                    if (!(singleModeFragment instanceof PowerBoxSingleFragment)) {
                        singleModeFragment = PowerBoxSingleFragment.newInstance(functionTab);
                        getChildFragmentManager().beginTransaction().replace(R.id.content, (Fragment) singleModeFragment).commit();
                    }
                } else if (!(singleModeFragment instanceof CustomSingleFragment)) {
                    singleModeFragment = CustomSingleFragment.newInstance(functionTab);
                    getChildFragmentManager().beginTransaction().replace(R.id.content, (Fragment) singleModeFragment).commit();
                }
                if (f == singleModeFragment && f.isAdded()) {
                    singleModeFragment.onTabSelected(functionTab);
                }
            }
        } else {
            if (groupModeFragment != null) {
                if (groupModeFragment.isAdded()) {
                    groupModeFragment.onTabSelected(functionTab);
                }
            }
        }
        // For a type-6 tab that is not a batch, group mode is unavailable. The switch is hidden
        // but still takes space, and checking single mode fires the listener, which swaps the
        // group child for a single-mode one.
        if(functionTab.getModuleType() == 6 && !functionTab.isIsbatch()) {
            radioGroup.setVisibility(View.INVISIBLE);
            if(radioGroup.getCheckedRadioButtonId() != R.id.mode_single) radioGroup.check(R.id.mode_single);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabUpdated(FunctionTab functionTab) {
        TabBinder.applyTab(this, functionTab);
    }
}
