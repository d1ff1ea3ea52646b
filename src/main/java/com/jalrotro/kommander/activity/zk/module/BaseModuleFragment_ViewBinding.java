/*
 * Binds and releases the base fragment's title view. The constructor looks up R.id.title in the
 * source view and stores it as groupName, and unbind clears it.
 */
package com.jalrotro.kommander.activity.zk.module;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;

public class BaseModuleFragment_ViewBinding implements Unbinder {
  private BaseModuleFragment target;

  @UiThread
  public BaseModuleFragment_ViewBinding(BaseModuleFragment target, View source) {
    this.target = target;

    target.groupName = Utils.findRequiredViewAsType(source, R.id.title, "field 'groupName'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BaseModuleFragment target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupName = null;
  }
}
