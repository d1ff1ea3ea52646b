package com.jalrotro.kommander.activity.zk;

import com.jalrotro.kommander.model.FunctionTab;

/**
 * A module fragment that can be pointed at a tab: onTabSelected shows the tab, onTabUpdated
 * takes a changed copy of it.
 */
public interface FunctionTabCallback {

    void onTabSelected(FunctionTab tab);

    void onTabUpdated(FunctionTab tab);
}
