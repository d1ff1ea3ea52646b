/*
 * Binds NumberInputView's edit text, title and add and sub buttons from the inflated view, and
 * routes the buttons' clicks to add() and sub(). Each lookup throws if its id is missing from
 * source, so the layout must contain all four ids.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NumberInputView_ViewBinding implements Unbinder {
  private NumberInputView target;

  private View addView;

  private View subView;

  public NumberInputView_ViewBinding(NumberInputView target, View source) {
    this.target = target;

    target.mTextView = Utils.findRequiredViewAsType(source, R.id.value, "field 'mTextView'", EditText.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.add, "field 'btnAdd' and method 'add'");
    target.btnAdd = view;
    addView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's reset has
    // run, so a fast double tap calls add() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
    view = Utils.findRequiredView(source, R.id.sub, "field 'btnSub' and method 'sub'");
    target.btnSub = view;
    subView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sub();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
