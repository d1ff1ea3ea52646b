/*
 * Binds the six MainHomeFragment home entries to their views in a given root, and clears them
 * again in unbind. No click listeners are set here, so click handling for these views lies outside
 * this binding.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;

public class MainHomeFragment_ViewBinding implements Unbinder {
  private MainHomeFragment target;

  public MainHomeFragment_ViewBinding(MainHomeFragment target, View source) {
    this.target = target;

    // Each view is required; the quoted field name appears in the failure raised when its id is
    // missing from source.
    target.homeKommander = Utils.findRequiredView(source, R.id.home_kommander, "field 'homeKommander'");
    target.homeIpCam = Utils.findRequiredView(source, R.id.home_ip_cam, "field 'homeIpCam'");
    target.homeKsServer = Utils.findRequiredView(source, R.id.home_ks_server, "field 'homeKsServer'");
    target.homeJalrotroBox = Utils.findRequiredView(source, R.id.home_jalrotro_box, "field 'homeJalrotroBox'");
    target.homePower = Utils.findRequiredView(source, R.id.home_power, "field 'homePower'");
    target.homeEnv = Utils.findRequiredView(source, R.id.home_env, "field 'homeEnv'");
  }

  @Override
  public void unbind() {
    MainHomeFragment target = this.target;
    // The null target marks a binding already cleared, so a repeat unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeKommander = null;
    target.homeIpCam = null;
    target.homeKsServer = null;
    target.homeJalrotroBox = null;
    target.homePower = null;
    target.homeEnv = null;
  }
}
