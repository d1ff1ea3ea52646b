/*
 * Connects the layout's close button to BrowserActivity.onClose through a ButterKnife debouncing
 * listener, and unbind removes it again. Unbind may run once: a second call finds target null and
 * throws.
 */
package com.jalrotro.kommander.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;

public class BrowserActivity_ViewBinding implements Unbinder {
  private BrowserActivity target;

  private View viewClose;

  public BrowserActivity_ViewBinding(final BrowserActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no btn_close, so a missing button fails at bind
    // time.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
