package com.jalrotro.kommander.activity.zk;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import x0.b_2;
import x0.c_2;

/**
 * Uses the same button ids as PowerBoxEvent but calls PowerEvent, whose on and off handlers are
 * named curtainUp and curtainDown.
 */
public class CustomGroupFragment$PowerEvent_ViewBinding implements Unbinder {
  private CustomGroupFragment.PowerEvent target;

  private View upView;

  private View downView;

  public CustomGroupFragment$PowerEvent_ViewBinding(CustomGroupFragment.PowerEvent target,
      View source) {
    this.target = target;

    View view;
    view = c_2.d(source, R.id.power_on, "method 'curtainUp'");
    upView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.curtainUp();
      }
    });
    view = c_2.d(source, R.id.power_off, "method 'curtainDown'");
    downView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.curtainDown();
      }
    });
  }

  /**
   * A second call throws. Both listeners are cleared and the references dropped.
   */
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
