/*
 * Shows a single message in place of a module's content, choosing the text by module type and
 * filling in the module name.
 */
package com.jalrotro.kommander.activity.zk;

import android.widget.TextView;

import butterknife.BindView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.model.FunctionTab;

/**
 * 模块不存在
 */
public class EmptyFragment extends BaseFragment implements FunctionTabCallback {

    @BindView(R.id.message)
    TextView mTextView;
    FunctionTab tab;

    public static EmptyFragment newInstance(FunctionTab tab) {
        EmptyFragment fragment = new EmptyFragment();
        fragment.tab = tab;
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zk_empty;
    }

    @Override
    public void initViews() {
        // First render goes through the same path as later tab switches; mTextView must already be
        // bound, since onTabSelected does not check it.
        onTabSelected(tab);
    }

    @Override
    public void onTabSelected(FunctionTab tab) {
        this.tab = tab;
        // Module type 1 uses the tip_device_offline_s string; every other type uses
        // tip_zk_module_empty; both are formatted with the module name.
        mTextView.setText(tab.getModuleType() == 1 ? getString(R.string.tip_device_offline_s, tab.getModuleName()) : getString(R.string.tip_zk_module_empty, tab.getModuleName()));
    }

    @Override
    public void onTabUpdated(FunctionTab tab) {
        TabBinder.applyTab(this, tab);
    }
}
