/*
 * Extends the base binding with the curtain fragment's recycler view. The super constructor binds
 * the title first, and then recycler_view is looked up in the same source view.
 */
package com.jalrotro.kommander.activity.zk.module;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class CurtainModuleFragment_ViewBinding extends BaseModuleFragment_ViewBinding {
  private CurtainModuleFragment target;

  @UiThread
  public CurtainModuleFragment_ViewBinding(CurtainModuleFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  /**
   * Clears its own field and then calls super.unbind, so the inherited title is released last.
   * Each level keeps its own target and throws on a second call.
   */
  @Override
  public void unbind() {
    CurtainModuleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
