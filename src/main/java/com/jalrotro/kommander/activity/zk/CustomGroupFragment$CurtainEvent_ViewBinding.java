/*
 * Connects the curtain_up, curtain_down and curtain_stop views found under source to the
 * curtainUp, curtainDown and curtainStop handlers of a CustomGroupFragment.CurtainEvent through
 * ButterKnife debouncing click listeners. The constructor does all the wiring at once. unbind
 * detaches the listeners and drops every reference so the handler and the views can be released.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomGroupFragment$CurtainEvent_ViewBinding implements Unbinder {
  private CustomGroupFragment.CurtainEvent target;

  private View upView;

  private View downView;

  private View stopView;

  public CustomGroupFragment$CurtainEvent_ViewBinding(CustomGroupFragment.CurtainEvent target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error if the layout lacks this id; the quoted method name
    // only feeds that error message.
    view = Utils.findRequiredView(source, R.id.curtain_up, "method 'curtainUp'");
    upView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.curtainUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.curtain_down, "method 'curtainDown'");
    downView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.curtainDown();
      }
    });
    view = Utils.findRequiredView(source, R.id.curtain_stop, "method 'curtainStop'");
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.curtainStop();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    upView.setOnClickListener(null);
    upView = null;
    downView.setOnClickListener(null);
    downView = null;
    stopView.setOnClickListener(null);
    stopView = null;
  }
}
