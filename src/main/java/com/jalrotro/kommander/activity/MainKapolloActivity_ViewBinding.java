/*
 * Connects MainKapolloActivity's view fields to the views found by id under a given root and wires
 * the refresh, logo and disconnect views to the activity's refresh(), about() and btnDisconnect().
 * The constructor does all lookups and listener setup; unbind() nulls those fields and removes the
 * listeners, and may run only once.
 */
package com.jalrotro.kommander.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainKapolloActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(); a null here marks the bindings as already cleared.
   */
  private MainKapolloActivity target;

  /**
   * The click views are kept so unbind() can remove their listeners.
   */
  private View viewBtnRefresh;

  private View viewImgLogo;

  private View viewBtnDisconnect;

  public MainKapolloActivity_ViewBinding(final MainKapolloActivity target, View source) {
    this.target = target;

    View view;
    // The text names the field and method for the failure report when the id is absent from the
    // layout.
    view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'btnRefresh' and method 'refresh'");
    target.btnRefresh = Utils.castView(view, R.id.btn_refresh, "field 'btnRefresh'", ImageButton.class);
    viewBtnRefresh = view;
    // The debouncing listener drops a repeat tap that arrives before the previous click has
    // finished dispatching.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_logo, "field 'imgLogo' and method 'about'");
    target.imgLogo = Utils.castView(view, R.id.img_logo, "field 'imgLogo'", ImageView.class);
    viewImgLogo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.about();
      }
    });
    target.imgName = Utils.findRequiredViewAsType(source, R.id.img_name, "field 'imgName'", ImageView.class);
    target.deviceIp = Utils.findRequiredViewAsType(source, R.id.text_ip, "field 'deviceIp'", TextView.class);
    target.infoStateOffline = Utils.findRequiredView(source, R.id.info_state_offline, "field 'infoStateOffline'");
    target.infoDisplayMode = Utils.findRequiredView(source, R.id.info_display_mode, "field 'infoDisplayMode'");
    target.btnActionToggle = Utils.findRequiredViewAsType(source, R.id.btn_action_toggle, "field 'btnActionToggle'", TextView.class);
    target.recyclerViewAlert = Utils.findRequiredViewAsType(source, R.id.recycler_view_alert, "field 'recyclerViewAlert'", RecyclerView.class);
    // The disconnect view gets a click method but no field.
    view = Utils.findRequiredView(source, R.id.btn_disconnect, "method 'btnDisconnect'");
    viewBtnDisconnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.btnDisconnect();
      }
    });
  }

  @Override
  public void unbind() {
    MainKapolloActivity target = this.target;
    // A second unbind() throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRefresh = null;
    target.imgLogo = null;
    target.imgName = null;
    target.deviceIp = null;
    target.infoStateOffline = null;
    target.infoDisplayMode = null;
    target.btnActionToggle = null;
    target.recyclerViewAlert = null;

    // Removing the listeners stops the views from keeping the activity reachable through them.
    viewBtnRefresh.setOnClickListener(null);
    viewBtnRefresh = null;
    viewImgLogo.setOnClickListener(null);
    viewImgLogo = null;
    viewBtnDisconnect.setOnClickListener(null);
    viewBtnDisconnect = null;
  }
}
