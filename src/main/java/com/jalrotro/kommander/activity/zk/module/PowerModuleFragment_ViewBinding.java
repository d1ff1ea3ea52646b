/*
 * Adds the power fragment's recycler view and its own title field to the base binding. The super
 * constructor binds the inherited title first, then both subclass fields are looked up from the
 * same source view, so both title fields point to one TextView.
 */
package com.jalrotro.kommander.activity.zk.module;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class PowerModuleFragment_ViewBinding extends BaseModuleFragment_ViewBinding {
  private PowerModuleFragment target;

  @UiThread
  public PowerModuleFragment_ViewBinding(PowerModuleFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.title, "field 'groupName'", TextView.class);
  }

  /**
   * Clears the subclass fields before super.unbind clears the inherited title. A second call
   * throws because target is nulled first.
   */
  @Override
  public void unbind() {
    PowerModuleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.groupName = null;

    super.unbind();
  }
}
