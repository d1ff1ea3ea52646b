/*
 * Butter Knife binder for KommandScheduleDialog2. The constructor fills the dialog's recycler and
 * date fields from the source view. It sends close-button clicks to dismiss() and both date
 * buttons to click() through debouncing listeners. Each lookup is required, so a layout missing
 * one of these ids makes construction fail. unbind() undoes all of this, once.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class KommandScheduleDialog2_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); a null value marks the bindings as already released.
   */
  private KommandScheduleDialog2 target;

  private View viewBtnClose;

  private View viewBtnPreDate;

  private View viewBtnNextDate;

  public KommandScheduleDialog2_ViewBinding(final KommandScheduleDialog2 target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.scheduleDate = Utils.findRequiredViewAsType(source, R.id.schedule_date, "field 'scheduleDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'dismiss'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pre_date, "method 'click'");
    viewBtnPreDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_date, "method 'click'");
    viewBtnNextDate = view;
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
    KommandScheduleDialog2 target = this.target;
    // A second unbind() fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.scheduleDate = null;

    // Removing the listeners stops the views from holding references back to the dialog.
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewBtnPreDate.setOnClickListener(null);
    viewBtnPreDate = null;
    viewBtnNextDate.setOnClickListener(null);
    viewBtnNextDate = null;
  }
}
