/*
 * Connects TempBoxSingleFragment's recyclerView field to the R.id.recycler_view view in the
 * inflated layout, and clears the field again on unbind.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class TempBoxSingleFragment_ViewBinding implements Unbinder {
  private TempBoxSingleFragment target;

  @UiThread
  public TempBoxSingleFragment_ViewBinding(TempBoxSingleFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TempBoxSingleFragment target = this.target;
    // Each binding can be unbound only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
