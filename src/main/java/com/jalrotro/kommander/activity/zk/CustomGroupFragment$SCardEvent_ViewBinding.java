/*
 * Binds the five SCardEvent buttons under source to the matching handlers: brightness up and down,
 * contrast up and down, and fixed. Each button gets a debouncing click listener. Every view is
 * looked up as required, so a layout missing any of the five ids makes construction fail before
 * the later buttons are wired. The stored view fields are kept only so that unbind can detach the
 * listeners again.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomGroupFragment$SCardEvent_ViewBinding implements Unbinder {
  private CustomGroupFragment.SCardEvent target;

  private View brightAddView;

  private View brightSubView;

  private View contrastAddView;

  private View contrastSubView;

  private View fixedView;

  public CustomGroupFragment$SCardEvent_ViewBinding(CustomGroupFragment.SCardEvent target,
      View source) {
    this.target = target;

    View view;
    // The listener calls the constructor's target parameter, which shadows the field. unbind
    // therefore removes the listener itself rather than relying on the nulled field.
    view = Utils.findRequiredView(source, R.id.btn_bright_add, "method 'brightAdd'");
    brightAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.brightAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bright_sub, "method 'brightSub'");
    brightSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.brightSub();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contrast_add, "method 'contrastAdd'");
    contrastAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.contrastAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contrast_sub, "method 'contrastSub'");
    contrastSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.contrastSub();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fixed, "method 'fixed'");
    fixedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.fixed();
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated call throws. The first call nulls target, and that marks the binding as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the handler.
    brightAddView.setOnClickListener(null);
    brightAddView = null;
    brightSubView.setOnClickListener(null);
    brightSubView = null;
    contrastAddView.setOnClickListener(null);
    contrastAddView = null;
    contrastSubView.setOnClickListener(null);
    contrastSubView = null;
    fixedView.setOnClickListener(null);
    fixedView = null;
  }
}
