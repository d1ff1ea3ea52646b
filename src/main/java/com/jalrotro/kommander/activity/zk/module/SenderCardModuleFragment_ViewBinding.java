/*
 * Extends the base binding with the sender card fragment's recycler view and its own title field.
 * Both are looked up from the same source view after the super constructor has bound the inherited
 * title.
 */
package com.jalrotro.kommander.activity.zk.module;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class SenderCardModuleFragment_ViewBinding extends BaseModuleFragment_ViewBinding {
  private SenderCardModuleFragment target;

  @UiThread
  public SenderCardModuleFragment_ViewBinding(SenderCardModuleFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.title, "field 'groupName'", TextView.class);
  }

  /**
   * Releases the subclass fields before super.unbind clears the inherited one. A repeated call
   * throws because target is set to null on the first.
   */
  @Override
  public void unbind() {
    SenderCardModuleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.groupName = null;

    super.unbind();
  }
}
