/*
 * Wires the power_on and power_off views found under source to the powerOn and powerOff handlers
 * of a CustomGroupFragment.PowerBoxEvent, using debouncing click listeners. unbind removes both
 * listeners and nulls the stored views and target. Calling it twice throws IllegalStateException.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomGroupFragment$PowerBoxEvent_ViewBinding implements Unbinder {
  private CustomGroupFragment.PowerBoxEvent target;

  private View onView;

  private View offView;

  public CustomGroupFragment$PowerBoxEvent_ViewBinding(CustomGroupFragment.PowerBoxEvent target,
      View source) {
    this.target = target;

    View view;
    // Fails if source has no power_on view; the quoted text only names the handler in that error.
    view = Utils.findRequiredView(source, R.id.power_on, "method 'powerOn'");
    onView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.powerOn();
      }
    });
    view = Utils.findRequiredView(source, R.id.power_off, "method 'powerOff'");
    offView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.powerOff();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    onView.setOnClickListener(null);
    onView = null;
    offView.setOnClickListener(null);
    offView = null;
  }
}
