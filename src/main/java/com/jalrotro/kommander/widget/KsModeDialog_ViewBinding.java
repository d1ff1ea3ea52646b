/*
 * Butter Knife binder for KsModeDialog. It sends the close button to dismiss() and both mode
 * buttons to click() through debouncing listeners, and binds no fields. unbind() may run once; it
 * drops the target and detaches all three listeners.
 */
package com.jalrotro.kommander.widget;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class KsModeDialog_ViewBinding implements Unbinder {
  private KsModeDialog target;

  private View viewBtnClose;

  private View viewModeDefault;

  private View viewModeLite;

  public KsModeDialog_ViewBinding(final KsModeDialog target, View source) {
    this.target = target;

    View view;
    // Each view is required, so a layout without one of these ids makes construction fail.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'dismiss'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.kommander_mode_default, "method 'click'");
    viewModeDefault = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kommander_mode_lite, "method 'click'");
    viewModeLite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    KsModeDialog target = this.target;
    // Guards against a second unbind(), which would otherwise dereference views already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewModeDefault.setOnClickListener(null);
    viewModeDefault = null;
    viewModeLite.setOnClickListener(null);
    viewModeLite = null;
  }
}
