/*
 * Binds IpcamFragment's video player, error layout and error text to their views in a given root.
 * It routes the six direction and zoom buttons to relativeMove through debouncing click listeners.
 * unbind reverses this once: it clears the fragment's view fields and removes every listener, so
 * the views no longer reach the fragment.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.media.CustomerVideoPlayer;

public class IpcamFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, which also marks the binding as cleared.
   */
  private IpcamFragment target;

  /**
   * The button views are kept only so unbind can remove their listeners.
   */
  private View viewBtnLeft;

  private View viewBtnRight;

  private View viewBtnTop;

  private View viewBtnBottom;

  private View viewBtnZoomIn;

  private View viewBtnZoomOut;

  public IpcamFragment_ViewBinding(final IpcamFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails when the id is missing from source; the quoted text names the field or
    // method in that failure.
    target.player = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'player'", CustomerVideoPlayer.class);
    target.layoutError = Utils.findRequiredView(source, R.id.layout_error, "field 'layoutError'");
    target.errorInfoView = Utils.findRequiredViewAsType(source, R.id.error_info, "field 'errorInfoView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'relativeMove'");
    viewBtnLeft = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach relativeMove.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativeMove(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'relativeMove'");
    viewBtnRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativeMove(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_top, "method 'relativeMove'");
    viewBtnTop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativeMove(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bottom, "method 'relativeMove'");
    viewBtnBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativeMove(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_zoom_in, "method 'relativeMove'");
    viewBtnZoomIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativeMove(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_zoom_out, "method 'relativeMove'");
    viewBtnZoomOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativeMove(v);
      }
    });
  }

  @Override
  public void unbind() {
    IpcamFragment target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.player = null;
    target.layoutError = null;
    target.errorInfoView = null;

    // Detaching the listeners ends the views' references to the fragment through the anonymous
    // listener classes.
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewBtnTop.setOnClickListener(null);
    viewBtnTop = null;
    viewBtnBottom.setOnClickListener(null);
    viewBtnBottom = null;
    viewBtnZoomIn.setOnClickListener(null);
    viewBtnZoomIn = null;
    viewBtnZoomOut.setOnClickListener(null);
    viewBtnZoomOut = null;
  }
}
