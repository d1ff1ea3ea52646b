/*
 * Binds the camera panel's RecyclerView on top of the base binding. The super constructor sets the
 * error layout first. unbind nulls this field before the base unbind clears the rest.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class MainHomeFragment$HomeIpCam_ViewBinding extends MainHomeFragment$HomeBase_ViewBinding {
  private MainHomeFragment.HomeIpCam target;

  public MainHomeFragment$HomeIpCam_ViewBinding(MainHomeFragment.HomeIpCam target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the view with this id is missing or is not a RecyclerView,
    // so the camera panel's layout must contain it.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_ip_cam, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainHomeFragment.HomeIpCam target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // Runs last, so the base clears its own target and the error layout after this class is done.
    super.unbind();
  }
}
