/*
 * Connects WebBrowserActivity's layout views to its fields and routes their clicks to its handler
 * methods. The constructor looks up each required view by id, stores it on the target and wraps
 * its click in a DebouncingOnClickListener; unbind undoes all of this once.
 */
package com.jalrotro.kommander.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebBrowserActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind and checked to refuse a second unbind.
   */
  private WebBrowserActivity target;

  private View goBackView;

  private View goForwardView;

  private View btnClearView;

  /**
   * The history and close views have no field on the target, so they are kept here only so unbind
   * can detach their listeners.
   */
  private View btnHistoryView;

  private View btnCloseView;

  public WebBrowserActivity_ViewBinding(final WebBrowserActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.go_back, "field 'goBack' and method 'goBack'");
    target.goBack = view;
    goBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_next, "field 'goForward' and method 'goForward'");
    target.goForward = view;
    goForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goForward();
      }
    });
    // Looked up and cast to EditText; it has no click handler.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'clearText'");
    target.btnClear = view;
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearText();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_history, "method 'history'");
    btnHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on and used as the popup anchor.
        target.history(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    WebBrowserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goBack = null;
    target.goForward = null;
    target.mEditText = null;
    target.btnClear = null;

    // Listeners are detached so the views stop referencing the activity.
    goBackView.setOnClickListener(null);
    goBackView = null;
    goForwardView.setOnClickListener(null);
    goForwardView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnHistoryView.setOnClickListener(null);
    btnHistoryView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
