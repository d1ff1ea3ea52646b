package com.jalrotro.kommander.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import x0.b_2;
import x0.c_2;

/**
 * Fills the activity's view fields and wires the refresh, about and disconnect clicks. unbind()
 * undoes all of it.
 */
public class MainKapolloActivity_ViewBinding implements Unbinder {
  private MainKapolloActivity target;

  private View viewBtnRefresh;

  private View viewImgLogo;

  private View viewBtnDisconnect;

  public MainKapolloActivity_ViewBinding(final MainKapolloActivity target, View source) {
    this.target = target;

    View view;
    view = c_2.d(source, R.id.btn_refresh, "field 'btnRefresh' and method 'refresh'");
    target.btnRefresh = c_2.c(view, R.id.btn_refresh, "field 'btnRefresh'", ImageButton.class);
    // Kept so unbind() can remove the click listener.
    viewBtnRefresh = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View view) {
        target.refresh();
      }
    });
    view = c_2.d(source, R.id.img_logo, "field 'imgLogo' and method 'about'");
    target.imgLogo = c_2.c(view, R.id.img_logo, "field 'imgLogo'", ImageView.class);
    viewImgLogo = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View view) {
        target.about();
      }
    });
    // These views get fields only. No click handler is attached to them here.
    target.imgName = c_2.e(source, R.id.img_name, "field 'imgName'", ImageView.class);
    target.deviceIp = c_2.e(source, R.id.text_ip, "field 'deviceIp'", TextView.class);
    target.infoStateOffline = c_2.d(source, R.id.info_state_offline, "field 'infoStateOffline'");
    target.infoDisplayMode = c_2.d(source, R.id.info_display_mode, "field 'infoDisplayMode'");
    target.btnActionToggle = c_2.e(source, R.id.btn_action_toggle, "field 'btnActionToggle'", TextView.class);
    target.recyclerViewAlert = c_2.e(source, R.id.recycler_view_alert, "field 'recyclerViewAlert'", RecyclerView.class);
    // The disconnect button gets a click handler but no field in the activity.
    view = c_2.d(source, R.id.btn_disconnect, "method 'btnDisconnect'");
    viewBtnDisconnect = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View view) {
        target.btnDisconnect();
      }
    });
  }

  @Override
  public void unbind() {
    MainKapolloActivity target = this.target;
    // A second unbind() call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call is detected by the check above.
    this.target = null;

    target.btnRefresh = null;
    target.imgLogo = null;
    target.imgName = null;
    target.deviceIp = null;
    target.infoStateOffline = null;
    target.infoDisplayMode = null;
    target.btnActionToggle = null;
    target.recyclerViewAlert = null;

    viewBtnRefresh.setOnClickListener(null);
    viewBtnRefresh = null;
    viewImgLogo.setOnClickListener(null);
    viewImgLogo = null;
    viewBtnDisconnect.setOnClickListener(null);
    viewBtnDisconnect = null;
  }
}
