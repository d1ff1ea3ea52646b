/*
 * Binds the splicer panel's RecyclerView on top of the base binding, which first sets the error
 * layout. unbind clears this field, then defers to the base so both targets end up cleared.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class MainHomeFragment$HomeKsServer_ViewBinding extends MainHomeFragment$HomeBase_ViewBinding {
  private MainHomeFragment.HomeKsServer target;

  public MainHomeFragment$HomeKsServer_ViewBinding(MainHomeFragment.HomeKsServer target,
      View source) {
    super(target, source);

    this.target = target;

    // Throws if R.id.recycler_view_ks_server is missing or not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_ks_server, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainHomeFragment.HomeKsServer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
