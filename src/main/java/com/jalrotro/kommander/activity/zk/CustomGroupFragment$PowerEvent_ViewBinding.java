/*
 * Wires the power_on and power_off views under source to the curtainUp and curtainDown handlers of
 * a CustomGroupFragment.PowerEvent with debouncing click listeners. PowerBoxEvent binds the same
 * two ids, because both handlers are bound against the same inflated power layout. unbind detaches
 * both listeners and throws on a second call.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomGroupFragment$PowerEvent_ViewBinding implements Unbinder {
  private CustomGroupFragment.PowerEvent target;

  private View upView;

  private View downView;

  public CustomGroupFragment$PowerEvent_ViewBinding(CustomGroupFragment.PowerEvent target,
      View source) {
    this.target = target;

    View view;
    // This is a required view: if the layout has no power_on, binding fails with an error quoting
    // this method description.
    view = Utils.findRequiredView(source, R.id.power_on, "method 'curtainUp'");
    upView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.curtainUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.power_off, "method 'curtainDown'");
    downView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.curtainDown();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    upView.setOnClickListener(null);
    upView = null;
    downView.setOnClickListener(null);
    downView = null;
  }
}
