/*
 * Binds a home panel's error layout from its view and clears it in unbind. The other panel
 * bindings extend this class and chain to it for that shared field.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class MainHomeFragment$HomeBase_ViewBinding implements Unbinder {
  private MainHomeFragment.HomeBase target;

  public MainHomeFragment$HomeBase_ViewBinding(MainHomeFragment.HomeBase target, View source) {
    this.target = target;

    target.errorLayout = Utils.findRequiredView(source, R.id.layout_error, "field 'errorLayout'");
  }

  @Override
  public void unbind() {
    MainHomeFragment.HomeBase target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorLayout = null;
  }
}
