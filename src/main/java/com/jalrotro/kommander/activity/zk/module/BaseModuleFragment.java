/*
 * Base for the module fragments. A static factory picks the concrete subclass from the tab's
 * module type, then injects the command group at the given index and the tab itself. The title
 * view is filled from that group in initViews. Subclasses read both injected fields when they
 * build their lists, so instances must come from create and not from a bare constructor.
 */
package com.jalrotro.kommander.activity.zk.module;

import android.widget.TextView;

import butterknife.BindView;

import com.jalrotro.kapollo.R;

import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;

public abstract class BaseModuleFragment extends BaseFragment {

    /**
     * Module types 3, 4 and 5 map to the power, curtain and sender card fragments, and any other
     * type throws. The index must be valid for getCommandGroups(), or the list lookup throws after
     * the fragment is built.
     */
    public static BaseModuleFragment create(FunctionTab functionTab, int index) {
        BaseModuleFragment moduleFragment;
        switch (functionTab.getModuleType()) {
            case 3:
                moduleFragment = new PowerModuleFragment();
                break;
            case 4:
                moduleFragment = new CurtainModuleFragment();
                break;
            case 5:
                moduleFragment = new SenderCardModuleFragment();
                break;
            default:
                throw new RuntimeException("Unknow module type:"+functionTab.getModuleType());
        }
        moduleFragment.commandGroup = functionTab.getCommandGroups().get(index);
        moduleFragment.functionTab = functionTab;
        return moduleFragment;
    }

    @BindView(R.id.title)
    TextView groupName;

    protected CommonCommandGroup commandGroup;
    protected FunctionTab functionTab;

    @Override
    public void initViews() {
        super.initViews();
        // groupName must already be bound and commandGroup injected when this runs, or it throws a
        // NullPointerException.
        groupName.setText(commandGroup.getGroupName());
    }
}
